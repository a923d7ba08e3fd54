/*
 * Lets the user pick the group a new schedule belongs to. A CursorLoader reads the groups that are
 * not promotions or that the logged-in user administers, sorted by parent category, into a
 * MyGroupListAdapter that starts with a null cursor. Each load swaps the new cursor in and closes
 * the previous one. Tapping a group row pushes CreateScheduleFragment with that group's id, and
 * the back button leaves the screen.
 */
package jp.allania.android.fragment.schedule;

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
import jp.allania.android.adapter.MyGroupListAdapter;
import jp.allania.android.fragment.BaseListFragment;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.view.NavigationBar;

/**
 * スケジュールを作成するグループを選択する
 */
public class SelectMyGroupListFragment extends BaseListFragment
        implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener {

    @SuppressWarnings("unused")
    private static final String TAG = SelectMyGroupListFragment.class.getSimpleName();
    private MyGroupListAdapter mAdapter;
    /**
     * Loader id for this list; it is static and not final, so all instances share the same value.
     */
    private static int ID = 10;

    @Override
    public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 通常のリストフラグメントであるが、デザインがだいぶ違うのでそれようの画面を分ける.
        return inflater.inflate(R.layout.fragment_schedule_mygroup_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initLoader keeps an existing loader with this id instead of recreating it, so a
        // recreated view receives the data already loaded.
        getLoaderManager().initLoader(ID, null, this);

        NavigationBar navigationBar = (NavigationBar)getView().findViewById(R.id.navigationBar);
        navigationBar.setTitleText(getString(R.string.str_select_group));
        navigationBar.showBackButton(this);

        mAdapter = new MyGroupListAdapter(
                getActivity(),
                null,
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER,
                R.layout.section_header_mygroup_list);

        ListView listView = getListView();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MyGroupListAdapter.BodyViewHolder vh = (MyGroupListAdapter.BodyViewHolder)view.getTag();
                // Section header rows carry no BodyViewHolder, and a groupId of -1 is treated as
                // no group, so only body rows with a real id navigate.
                if (vh != null && vh.groupId != -1) {
                    // 通常、セクション名にViewHolderは設定されないが念の為.
                    replaceFragment(vh.groupId);
                }
            }
        });
    }

    /**
     * フラグメント遷移
     * @param groupId グループID
     */
    private void replaceFragment(final int groupId) {
        Bundle args = new Bundle();
        // The chosen group id is passed under the key GROUP_ID.
        args.putInt("GROUP_ID", groupId);

        Fragment f = new CreateScheduleFragment();
        f.setArguments(args);
        pushFragment(f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigationBarLeftButton:
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Falls back to user 0 when no KEY_USER_ID is stored.
        int userId = ResourceUtil.getInstance(getActivity()).getPreferenceInteger("KEY_USER_ID", 0);
        // For user 7 this keeps groups whose is_promotion is false, plus promotion groups whose
        // admin_user_id equals "7".
        String selection = "NOT is_promotion OR admin_user_id = ?";
        String whereArgs[] = {String.valueOf(userId)};
        CursorLoader cursorLoader = new CursorLoader(
                getActivity(),
                AllaniaProvider.Group.CONTENT_URI,
                null,
                selection,
                whereArgs,
                "group_parent_category_id"
        );
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
        // The swap into the adapter runs through runOnUiThread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cursor old = mAdapter.swapCursor(cursor);
                // The previous cursor is closed unless it is the same object, so a repeated
                // delivery of one cursor is not closed while the adapter still uses it.
                if (old != null && old != cursor) {
                    old.close();
                }
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // On reset the adapter is emptied before the old cursor is closed, so the list never reads
        // a closed cursor.
        Cursor old = mAdapter.swapCursor(null);
        if (old != null) {
            old.close();
        }
    }
}
