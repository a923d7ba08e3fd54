/*
 * Shows every group from the group content provider, sorted by parent category id, and moves on
 * when a row is tapped. The loader callbacks feed each new cursor to the adapter. replaceFragment
 * writes the chosen group id into this fragment's own arguments, so arguments must be set before
 * any tap. When MESSAGE_SKIP_RECIPIENTS is set, the recipients are set to all and the group and
 * reply ids go into preferences. An async query then stores the group's name and promotion flag,
 * and the sound form activity starts without waiting for that query; otherwise the member
 * selection fragment is pushed with the same arguments.
 */
package jp.allania.android.fragment.mbox;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.allania.android.R;
import jp.allania.android.activity.sound.SoundFormActivity;
import jp.allania.android.adapter.MyGroupListAdapter;
import jp.allania.android.constant.AllaniaConstant;
import jp.allania.android.fragment.BaseListFragment;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.view.NavigationBar;

public class SelectMyGroupListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    private static final String TAG = SelectMyGroupListFragment.class.getSimpleName();
    /**
     * Loader id given to initLoader; onCreateLoader does not look at it.
     */
    private static int ID = 10;

    private MyGroupListAdapter mAdapter;

    @Override
    public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_message_mygroup_list, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(ID, null, this);

        NavigationBar navigationBar = (NavigationBar) getView().findViewById(R.id.navigationBar);
        navigationBar.setTitleText(getString(R.string.str_select_group));
        navigationBar.showBackButton(this);

        // The adapter starts with no cursor and is filled when the loader delivers one in
        // onLoadFinished; the last argument is the layout used for section headers.
        mAdapter = new MyGroupListAdapter(getActivity(), null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, R.layout.section_header_mygroup_list);

        ListView listView = getListView();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rows whose tag is not a body holder (null tag) are ignored, and so are rows
                // whose group id is -1, so only real groups lead on.
                MyGroupListAdapter.BodyViewHolder holder = (MyGroupListAdapter.BodyViewHolder) view.getTag();
                if (holder == null) return;
                if (holder.groupId.intValue() == -1) return;

                replaceFragment(holder.groupId);
            }
        });
    }

    /**
     * Requires non-null arguments and throws otherwise; the bundle is changed in place, so a later
     * tap overwrites GROUP_ID and the flags set here.
     */
    private void replaceFragment(int selectedGroupId) {
        final Bundle args = getArguments();
        if (args == null) {
            throw new RuntimeException("Arguments is null");
        }

        // Group ID on arguments
        args.putInt("GROUP_ID", selectedGroupId);

        // getBoolean yields false when the key is absent, so a bundle without this flag takes the
        // member selection branch.
        Boolean messageSkipRecipients = args.getBoolean("MESSAGE_SKIP_RECIPIENTS");
        if (messageSkipRecipients) {
            args.putBoolean("MESSAGE_RECIPIENT_ALL", true);

            // for Voice Message
            ResourceUtil mResource = ResourceUtil.getInstance(getActivity());
            // groupId reads back the selectedGroupId just stored; REPLY_ID reads as 0 when absent.
            int groupId = args.getInt("GROUP_ID");
            int replyId = args.getInt("REPLY_ID");
            mResource.putPreferenceString("voice_message_to_group_id", String.valueOf(groupId));
            mResource.putPreferenceString("voice_message_reply_id", String.valueOf(replyId));
            mResource.putPreferenceString("voice_message_to_user_names", "all");
            mResource.putPreferenceString("voice_message_to_user_ids", "all");

            // Group Name
            String groupSelection = "id = ?";
            String[] groupSelectionArgs = new String[]{String.valueOf(groupId)};

            final String[] groupQueryFields = {
                    "is_promotion",
                    "name",
            };

            // startQuery works off the main thread and hands the cursor to onQueryComplete; token
            // 0 and the null cookie are not used there.
            AsyncQueryHandler groupQueryHandler = new GetGroupAsyncQueryHandler(getActivity().getContentResolver());
            groupQueryHandler.startQuery(0, null, AllaniaProvider.Group.CONTENT_URI, groupQueryFields, groupSelection, groupSelectionArgs, null);

            // Started right after the query is queued, so the group name and promotion preferences
            // may be written after the form activity is already open.
            Intent intent = new Intent(getActivity(), SoundFormActivity.class);
            intent.putExtras(args);
            startActivityForResult(intent, AllaniaConstant.SOUND_FORM_REQUEST_CODE);

        } else {
            // The member list receives the same bundle, now carrying GROUP_ID.
            Fragment fragment = new SelectMemberListFragment();
            fragment.setArguments(args);
            pushFragment(fragment);

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.navigationBarLeftButton:
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * Inner class so the completion callback can reach getActivity for the preference store.
     */
    public class GetGroupAsyncQueryHandler extends AsyncQueryHandler {

        public GetGroupAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);

            // Only the first row is read, and the cursor is closed whether or not it had rows; an
            // is_promotion of 1 becomes true, any other value false.
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    int nameIndex = cursor.getColumnIndex("name");
                    int isPromotionIndex = cursor.getColumnIndex("is_promotion");

                    String groupName = cursor.getString(nameIndex);
                    Boolean isPromotion = cursor.getInt(isPromotionIndex) == 1 ? true : false;

                    ResourceUtil rs = ResourceUtil.getInstance(getActivity());
                    rs.putPreferenceString("voice_message_to_group_name", groupName);
                    rs.putPreferenceBoolean("voice_message_to_promotion", isPromotion);
                }
                cursor.close();
            }
        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A null projection and null selection load all columns of all groups, ordered by
        // group_parent_category_id.
        return new CursorLoader(getActivity(), AllaniaProvider.Group.CONTENT_URI, null, null, null, "group_parent_category_id");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
        // The swap runs on the UI thread; the old cursor is closed only when it differs from the
        // new one, since closing the cursor just handed to the adapter would leave it reading a
        // closed cursor.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Update cursor
                Cursor old = mAdapter.swapCursor(cursor);
                if  (old != null && old != cursor) {
                    old.close();
                }
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // On reset the adapter lets go of its cursor and the previous one is closed.
        Cursor old = mAdapter.swapCursor(null);
        if  (old != null) {
            old.close();
        }
    }

}
