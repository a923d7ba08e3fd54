/*
 * Shows the messages of one message box, read through a CursorLoader over the message provider and
 * filtered by group and by the current user. When a group ID is given, onActivityCreated first
 * queries the group's name and only then starts the loader, so the adapter built in onLoadFinished
 * receives that name; with no group the loader starts at once. Tapping a row opens a text or voice
 * message fragment. The right navigation button opens a dialog whose choices launch the member
 * selection screen for a result, and an OK result pops the top back stack entry without animation.
 */
package jp.allania.android.fragment.mbox;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.allania.android.R;
import jp.allania.android.activity.message.SelectMemberListActivity;
import jp.allania.android.adapter.MessageBoxListAdapter;
import jp.allania.android.adapter.MessageListAdapter;
import jp.allania.android.constant.AllaniaConstant;
import jp.allania.android.fragment.BaseListFragment;
import jp.allania.android.fragment.dialog.ActionListDialogFragment;
import jp.allania.android.fragment.dialog.SendMessageActionListDialogFragment;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.util.FragmentUtils;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.view.AllaniaBannerView;
import jp.allania.android.view.NavigationBar;

/**
 * 受信トレイもしくは送信トレイのフラグメント
 */
public class MessageListFragment extends BaseListFragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, SendMessageActionListDialogFragment.OnSelectListener {

    /**
     * Built on the first load result and reused afterwards; later results only swap its cursor.
     */
    private MessageListAdapter mAdapter = null;

    /**
     * Request code for the member selection screen; onActivityResult acts only on this code
     * together with RESULT_OK.
     */
    private static final int REQUEST_SEND = 11;

    /** メッセージボックス種別 (0: 受信トレイ, 1: 送信トレイ) */
    private int msgBoxType;

    /** グループ名 */
    private String mGroupName;

    @Override
    public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_message, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments there is no box type or group to show, so the fragment backs out at
        // once.
        if (args == null) {
            getActivity().onBackPressed();
            return;
        }

        AllaniaBannerView banner = (AllaniaBannerView)getView().findViewById(R.id.bannerView);
        banner.reloadBanner();

        // Only RECEIVE_BOX shows the inbox title; any other value shows the sent box title. The
        // loader separately treats only SENT_BOX as the sent box.
        msgBoxType = args.getInt("MESSAGE_BOX_MODE");
        // A group ID of 0 means no group: the name query is skipped and the loader starts
        // directly.
        final int groupId = args.getInt("GROUP_ID");

        NavigationBar navigationBar = (NavigationBar)getView().findViewById(R.id.navigationBar);
        if (msgBoxType == MessageBoxListAdapter.RECEIVE_BOX) {
            navigationBar.setTitleText(getString(R.string.str_recieve_box));
        } else {
            navigationBar.setTitleText(getString(R.string.str_sent_box));
        }
        navigationBar.setRightButtonOnClickListener(this);
        navigationBar.setRightButtonText(getString(R.string.str_create));
        navigationBar.showBackButton(this);


        ListView listView = getListView();
        listView.setOnItemClickListener(this);

        // グループ名取得
        AsyncQueryHandler asyncQueryHandler = new AsyncQueryHandler(getActivity().getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                super.onQueryComplete(token, cookie, cursor);
                if (cursor != null) {

                    // isAdded guards against the fragment having been detached before the query
                    // returned. The loader for a group is only started here, after the name is
                    // stored, so a missing group row or a detached fragment leaves the list
                    // unloaded.
                    if (cursor.getCount() > 0 && isAdded()) {
                        cursor.moveToFirst();
                        int idx = cursor.getColumnIndex("name");
                        String groupName = cursor.getString(idx);

                        MessageListFragment.this.mGroupName = groupName;
                        // The fragment arguments double as the loader bundle, from which
                        // onCreateLoader reads GROUP_ID and MESSAGE_BOX_MODE.
                        MessageListFragment.this.getLoaderManager().restartLoader(0, args, MessageListFragment.this);
                    }
                    cursor.close();
                }
            }
        };

        if (groupId != 0) {
            final String selection = "id = ?";
            final String[] selectionArgs = {String.valueOf(groupId)};
            // Token 0 and a null cookie are passed; onQueryComplete reads neither.
            asyncQueryHandler.startQuery(0, null, AllaniaProvider.Group.CONTENT_URI, null, selection, selectionArgs, null);
        } else {
            getLoaderManager().restartLoader(0, args, this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Fragment fragment = null;
        // The adapter's row holder carries the message ID and category, so no cursor lookup is
        // needed.
        MessageListAdapter.ViewHolder holder = (MessageListAdapter.ViewHolder) view.getTag();

        // Any exception here, such as a null holder or missing arguments, is printed and the tap
        // does nothing.
        try {
            // This is the fragment's own arguments bundle, modified and handed on, so the child
            // also receives GROUP_ID and MESSAGE_BOX_MODE.
            Bundle args = getArguments();

            // テキストメッセージか音声メッセージ
            if (holder.messageCategoryId.intValue() == AllaniaConstant.Message.VALUE_MESSAGE_TEXT_INT)
            {
                fragment = new TextMessageFragment();
            } else {
                fragment = new VoiceMessageFragment();
            }

            // メッセージID
            args.putInt("MESSAGE_ID", holder.messageId);

            fragment.setArguments(args);

            pushFragment(fragment);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {

        // With a group, rows must match group_id and either have the user as sender (sent box) or
        // have a message_users row for the user whose message_id equals id (any other mode).
        // Without a group, only the sent box filters by sender; other modes load every message.
        // Example: group 5, user 12, sent box gives "group_id = ?  AND from_user_id = ?" bound to
        // "5" and "12". Rows come newest first.
        int groupId = bundle.getInt("GROUP_ID");
        int msgBoxType = bundle.getInt("MESSAGE_BOX_MODE");
        String selection = null;
        String[] selectionArgs = null;
        if (groupId != 0) {
            selection = "group_id" + " = ? ";
            // The user ID comes from preferences and defaults to 0 when unset.
            int userId = ResourceUtil.getInstance(getActivity()).getPreferenceInteger("KEY_USER_ID", 0);

            if (msgBoxType == MessageBoxListAdapter.SENT_BOX) {
                selection += " AND " + "from_user_id" + " = ?";
                selectionArgs = new String[]{String.valueOf(groupId), String.valueOf(userId)};
            } else {
                selection += " AND EXISTS(SELECT * FROM " + "message_users" + " WHERE " + "user_id" + " = ? " + " AND " + "message_id" + " = " + "id" + ")";
                selectionArgs = new String[]{String.valueOf(groupId), String.valueOf(userId)};
            }
        } else {
            if (msgBoxType == MessageBoxListAdapter.SENT_BOX) {
                int userId = ResourceUtil.getInstance(getActivity()).getPreferenceInteger("KEY_USER_ID", 0);
                selection = "from_user_id" + " = ?";
                selectionArgs = new String[]{String.valueOf(userId)};
            }
        }
        Loader<Cursor> loader = new CursorLoader(getActivity(), AllaniaProvider.Message.CONTENTS_URI, null, selection, selectionArgs, "created DESC");
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor cursor) {
        if (mAdapter == null) {
            // The group name and box type are read from fields only when the adapter is first
            // built, so mGroupName must already be set before the first load finishes.
            mAdapter = new MessageListAdapter(this.getActivity(), cursor, 0, mGroupName, msgBoxType);
            setListAdapter(mAdapter);
        } else {
            mAdapter.swapCursor(cursor);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onClick(View v) {
        // This fragment is the listener for both the back button and the right button of the
        // navigation bar.
        switch (v.getId()) {
            case R.id.navigationBarLeftButton:
                getActivity().onBackPressed();
                break;
            case R.id.navigationBarRightButton:
                showSendMessageActionList();
                break;
        }
    }

    /*
     * 選択したアクションメッセージダイアログを表示する。
     */

    private void showSendMessageActionList() {
        DialogFragment actionListDialog = new SendMessageActionListDialogFragment();
        // Setting this fragment as target gives the dialog a way to reach the OnSelectListener
        // methods below.
        actionListDialog.setTargetFragment(this, 0);
        showDialog(actionListDialog, ActionListDialogFragment.TAG);
    }

    /*
     * ダイアログを表示する。
     * @param dialogFragment ダイアログフラグメント
     * @param tag タグ
     */
    @Override
    protected void showDialog(DialogFragment dialogFragment, String tag) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Any fragment already under the tag is removed in the same transaction, so only one
        // dialog with that tag is shown.
        Fragment prev = getFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        dialogFragment.show(ft, tag);
    }

    @Override
    public void onSelectVoiceMessage(Bundle args) {
        // GROUP_ID comes from this fragment's arguments; the bundle passed in is not read.
        int selectedGroup = getArguments().getInt("GROUP_ID");
        Intent intent = new Intent(getActivity(), SelectMemberListActivity.class);
        intent.putExtra("GROUP_ID", selectedGroup);
        // MESSAGE_TYPE tells voice from text; the member list screen branches on the text type.
        intent.putExtra("MESSAGE_TYPE", AllaniaConstant.VALUE_MESSAGE_TYPE_VOICE);
        startActivityForResult(intent, REQUEST_SEND);

    }

    @Override
    public void onSelectTextMessage(Bundle args) {
        int selectedGroup = getArguments().getInt("GROUP_ID");
        Intent intent = new Intent(getActivity(), SelectMemberListActivity.class);
        intent.putExtra("GROUP_ID", selectedGroup);
        intent.putExtra("MESSAGE_TYPE", AllaniaConstant.VALUE_MESSAGE_TYPE_TEXT);
        startActivityForResult(intent, REQUEST_SEND);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SEND && resultCode == Activity.RESULT_OK) {
            FragmentManager fm = getFragmentManager();
            // The static flag is raised only around the immediate pop, so that pop runs without
            // animation while later transitions animate again.
            FragmentUtils.sDisableFragmentAnimations = true;
            fm.popBackStackImmediate();
            FragmentUtils.sDisableFragmentAnimations = false;
        }
    }
}
