/*
 * Lists every locally stored schedule and leads to the detail screen. On start it asks
 * ScheduleIntentService for fresh data, sets up the banner, header and navigation bar, and starts
 * a CursorLoader over the whole schedule table. Each load result replaces the list adapter, and
 * tapping a row pushes ScheduleFragment with that row's schedule id. The left reload button runs
 * the service again, and the right button opens SelectMyGroupListActivity so a group can be picked
 * for a new schedule. The header text is filled asynchronously from the logged-in user's name.
 */
package jp.allania.android.fragment.schedule;

import android.content.AsyncQueryHandler;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import jp.allania.android.R;
import jp.allania.android.activity.schedule.SelectMyGroupListActivity;
import jp.allania.android.adapter.ScheduleListAdapter;
import jp.allania.android.fragment.BaseListFragment;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.service.ScheduleIntentService;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.view.AllaniaBannerView;
import jp.allania.android.view.NavigationBar;

/**
 * スケジュール一覧画面  Fragment
 */
public class ScheduleListFragment extends BaseListFragment
        implements AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener {

    /**
     * Protected hook that onActivityCreated reads to choose the banner spot.
     */
    protected int getAdBannerSpot() {
        return AllaniaBannerView.SPOT_SCHEDULE_TAB;
    }

    /**
     * Routes both navigation buttons to this fragment's onClick: the right one creates a schedule
     * and the left one reloads.
     */
    protected void setNavigationBar() {
        NavigationBar navigationBar = (NavigationBar)getView().findViewById(R.id.navigationBar);
        navigationBar.setRightButtonOnClickListener(this);
        navigationBar.setRightButtonText(getString(R.string.str_create));
        navigationBar.showReloadLeftButton(this);
        navigationBar.setTitleText(getString(R.string.str_all_schedule));
    }

    @Override
    public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_schedule, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A remote refresh is requested each time the activity is created, independent of the
        // local loader started below.
        reloadData();

        /* 広告 */
        AllaniaBannerView bannerView = (AllaniaBannerView)getView().findViewById(R.id.bannerView);
        bannerView.setSpotId(getAdBannerSpot());
        bannerView.reloadBanner();

        setDescriptionHeader();
        setNavigationBar();
        getListView().setOnItemClickListener(this);
        // onCreateLoader ignores the bundle, so null arguments are fine here.
        getLoaderManager().restartLoader(0, getArguments(), this);
    }

    // ****************************************************
    // [onClick] ナビゲーションバー
    // ****************************************************

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            // Both left-button ids fall through to the same reload.
            case R.id.navigationBarLeftButton:
            case R.id.navigationBarLeftReloadButton:
                navigationBarLeftButtonClicked();
                break;
            case R.id.navigationBarRightButton:
                navigationBarRightButtonClicked();
                break;
            default:
                break;
        }
    }

    /**
     * 右上ボタンクリック
     */
    protected void navigationBarRightButtonClicked() {
        Intent intent = new Intent(getActivity(), SelectMyGroupListActivity.class);
        startActivity(intent);
    }

    /**
     * 左上ボタンクリック
     */
    protected void navigationBarLeftButtonClicked() {
        reloadData();
    }

    /**
     * データの再取得
     */
    private void reloadData() {
        Intent intent = new Intent(getActivity(), ScheduleIntentService.class);
        getActivity().startService(intent);
    }

    // ****************************************************
    // [OnItemClickListener] アイテムクリックリスナー
    // ****************************************************

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The schedule id comes from the row's ViewHolder tag, not from the position or row id
        // arguments. A null tag raises a NullPointerException inside the try, which is printed,
        // and the click is ignored.
        ScheduleListAdapter.ViewHolder viewHolder = (ScheduleListAdapter.ViewHolder) view.getTag();
        try {
            Bundle args = new Bundle();
            args.putInt("KEY_SCHEDULE_ID", viewHolder.scheduleId);

            ScheduleFragment f = new ScheduleFragment();
            f.setArguments(args);
            pushFragment(f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ****************************************************
    // [LoaderCallbacks] ローダーインターフェース
    // ****************************************************

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {

        // Produces "begin_datetime IS NULL, begin_datetime". In SQLite, IS NULL gives 0 for dated
        // rows and 1 for undated ones, so rows with a begin time come first in ascending order and
        // rows without one go last.
        String sortOrder = String.format("%s IS NULL, %s",
                "begin_datetime",
                "begin_datetime");

        Loader<Cursor> loader = new CursorLoader(
                getActivity(),
                AllaniaProvider.Schedule.CONTENTS_URI,
                null,
                null,
                null,
                sortOrder);

        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor cursor) {

        // A new adapter is built for each delivery. Flags 0 register no content observer on the
        // adapter itself, and the section header layout is shared with the group list.
        ScheduleListAdapter adapter = new ScheduleListAdapter(
                getActivity(),
                cursor,
                0,
                R.layout.section_header_mygroup_list);
        setListAdapter(adapter);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    // ****************************************************
    // [ScheduleListFragment] ヘッダー表示
    // ****************************************************
    /**
     * 説明文のヘッダを設定する:
     * AsyncQueryHandler
     */
    protected void setDescriptionHeader() {

        final TextView headerTextView = (TextView)getView().findViewById(R.id.scheduleListHeader);

        // ログイン済みユーザのID
        int userId = ResourceUtil.getInstance(getActivity()).getPreferenceInteger("KEY_USER_ID", 0);

        // The user row is looked up by the stored KEY_USER_ID, or 0 if none is stored.
        // AsyncQueryHandler runs the query off the calling thread and then calls onQueryComplete.
        AsyncQueryHandler asyncQueryHandler = new AsyncQueryHandler(getActivity().getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                super.onQueryComplete(token, cookie, cursor);

                // With a null or empty result the name stays "", and the description is still
                // shown with an empty name.
                String username = "";

                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        username = cursor.getString(cursor.getColumnIndex("name"));
                    }

                    // 使い終わったら閉じる
                    cursor.close();
                }

                // The user name is inserted into the str_all_schedule_list_desc format string.
                final String desc = String.format(getString(R.string.str_all_schedule_list_desc), username);
                // UIスレッドでテキストを設定する
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        headerTextView.setText(desc);
                    }
                });
            }
        };

        String uri = AllaniaProvider.User.CONTENTS_URI.toString() + "/" + String.valueOf(userId);
        // Token 0 and the null cookie are passed through but onQueryComplete does not read them.
        asyncQueryHandler.startQuery(0, null, Uri.parse(uri), null, null, null, null);

    }




}
