/*
 * Shows one schedule entry. The schedule id comes from the fragment arguments, the row is loaded
 * through a CursorLoader on the local provider, the detail views are filled from it, and then
 * ReadScheduleIntentService is started to fetch a newer copy of the same schedule and group. The
 * ids stored from the loaded row (mScheduleId, mGroupId) are the ones the edit and delete actions
 * send, and delete does nothing while no row has loaded. Deleting removes the local row first and
 * then runs DeleteScheduleTask inside a queued runnable, leaving the screen only on success. If
 * the row cannot be loaded, the fragment shows an error and pops itself through a Handler message.
 */
package jp.allania.android.fragment.schedule;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;

import jp.allania.android.R;
import jp.allania.android.broadcast.AuthenticateBroadcastReceiver;
import jp.allania.android.exception.AllaniaErrorException;
import jp.allania.android.fragment.BaseFragment;
import jp.allania.android.fragment.dialog.ActionListDialogFragment;
import jp.allania.android.fragment.dialog.ScheduleActionListDialogFragment;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.service.ReadScheduleIntentService;
import jp.allania.android.task.schedule.DeleteScheduleTask;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.ImageLoader;
import jp.allania.android.util.Utility;
import jp.allania.android.view.NavigationBar;
import jp.allania.android.view.RoundedCornerImageView;

/**
 * スケジュール画面 Fragment
 */
public class ScheduleFragment extends BaseFragment
        implements View.OnClickListener,
        ScheduleActionListDialogFragment.OnSelectListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = ScheduleFragment.class.getSimpleName();
    /**
     * Message code handled by dispatchHandler; it is the only value that pops the back stack.
     */
    private static final int HANDLE_WHAT_POP_STACK = 10;
    /**
     * Both ids stay -1 until onLoadFinished stores the ids of the loaded row;
     * onSelectDeleteSchedule reads a negative schedule id as nothing loaded.
     */
    private int mGroupId = -1;
    private int mScheduleId = -1;
    private NavigationBar mNavigationBar;
    private ImageLoader imageLoader;

    /**
     * A Handler built with no Looper argument uses the Looper of the thread that creates the
     * fragment. The pop is posted through it so the back press runs after the loader callback,
     * because fragment transactions are not allowed while onLoadFinished is running.
     */
    private Handler dispatchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLE_WHAT_POP_STACK) {
                getActivity().onBackPressed();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments there is no schedule id to load, so the fragment leaves at once and
        // sets up nothing else; imageLoader and mNavigationBar then stay null.
        if (args == null) {
            getActivity().onBackPressed();
        } else {
            imageLoader = new ImageLoader(getActivity());
            mNavigationBar = (NavigationBar) getView().findViewById(R.id.navigationBar);
            if (mNavigationBar != null) {
                mNavigationBar.showBackButton(this);
            }
            // restartLoader discards any earlier loader with id 0 and hands over args, so
            // onCreateLoader reads KEY_SCHEDULE_ID from this Bundle.
            getLoaderManager().restartLoader(0, args, this);
        }
    }

    // ****************************************************
    // [View.OnClickListener] イベントリスナー
    // ****************************************************

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            // showBackButton wires the left button in onActivityCreated; the right button gets
            // this listener only after a row loads in onLoadFinished.
            case R.id.navigationBarLeftButton:
                getActivity().onBackPressed();
                break;
            case R.id.navigationBarRightButton:
                ScheduleActionListDialogFragment dialogFragment = new ScheduleActionListDialogFragment();
                // Setting the target fragment lets the action dialog call onSelectEditSchedule or
                // onSelectDeleteSchedule back on this instance.
                dialogFragment.setTargetFragment(this, 0);
                showDialog(dialogFragment, ActionListDialogFragment.TAG);
                break;
            default:
                break;
        }
    }

    // ****************************************************
    // [ScheduleActionListDialogFragment.OnSelectListener] イベントリスナー
    // ****************************************************

    @Override
    public void onSelectEditSchedule() {
        Bundle args = new Bundle();
        // Sends the id stored by the last onLoadFinished, under the same key that onCreateLoader
        // reads.
        args.putInt("KEY_SCHEDULE_ID", mScheduleId);
        EditScheduleFragment fragment = new EditScheduleFragment();
        fragment.setArguments(args);
        pushFragment(fragment);
    }

    @Override
    public void onSelectDeleteSchedule() {

        // A negative id means no row has been loaded yet, so there is nothing to delete.
        if (mScheduleId < 0) {
            return;
        }

        // 削除したと見せかける
        String where = "id = ?";
        // For mScheduleId 42, whereArgs is {"42"}, and the local provider deletes rows where id =
        // 42 before the server request is made.
        String whereArgs[] = {String.valueOf(mScheduleId)};
        getActivity().getContentResolver().delete(AllaniaProvider.Schedule.CONTENTS_URI, where, whereArgs);

        // 本当に削除
        final DeleteScheduleTask task = new DeleteScheduleTask(getActivity());
        // The loading dialog stays up until hideLoadingDialog at the end of the runnable, which
        // runs after the success path and after each catch.
        showLoadingDialog();
        // task.execute is called synchronously inside this runnable, so the catches below receive
        // its IOException, AllaniaErrorException and NeedAuthenticationException.
        enqueueRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    task.execute(mGroupId, mScheduleId);

                    // Runs only after execute returns without throwing; the back press is posted
                    // to mHandler and skipped once the fragment is detached, because getActivity()
                    // then returns null.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                        }
                    });
                } catch (IOException e) {
                    // A network failure leaves the screen open and only shows a toast.
                    showToast(getString(R.string.error_network_connectivity));
                    e.printStackTrace();
                } catch (AllaniaErrorException e) {
                    showToast(e.getMessage());
                    e.printStackTrace();
                } catch (HttpUtility.NeedAuthenticationException e) {
                    // An authentication failure is announced by a broadcast with action
                    // ACTION_AUTHENTICATE and extra AUTH_ACTION set to NEED_AUTH.
                    Intent intent = new Intent();
                    intent.setAction("ACTION_AUTHENTICATE");
                    intent.putExtra("AUTH_ACTION", AuthenticateBroadcastReceiver.NEED_AUTH);
                    getActivity().sendBroadcast(intent);
                    e.printStackTrace();
                }
                hideLoadingDialog();
            }
        });
    }

    // ****************************************************
    // [LoaderCallbacks] ローダーインターフェース
    // ****************************************************

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Bundle.getInt returns 0 when the key is missing. For id 42 the URI becomes CONTENTS_URI
        // followed by "/42".
        int scheduleId = args.getInt("KEY_SCHEDULE_ID");
        String uri = AllaniaProvider.Schedule.CONTENTS_URI.toString() + "/" + scheduleId;
        // onLoadFinished reads only the first row, so the begin_datetime order decides which row
        // is used if several match.
        Loader<Cursor> loader =  new CursorLoader(
                getActivity(),
                Uri.parse(uri),
                null,
                null,
                null,
                "begin_datetime"
        );
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null or empty cursor means the schedule is not stored locally; the else branch reports
        // an error and pops.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            // カラムインデックス
            int scheduleIdIdx = cursor.getColumnIndex("id");
            // Columns are found by name; "name" holds the author, and getColumnIndex returns -1
            // for a column the query lacks.
            int titleIndex = cursor.getColumnIndex("title");
            int authorIndex = cursor.getColumnIndex("name");
            int groupIdIndex = cursor.getColumnIndex("group_id");
            int beginDateIndex = cursor.getColumnIndex("begin_datetime");
            int endDateIndex = cursor.getColumnIndex("end_datetime");
            int placeIndex = cursor.getColumnIndex("place");
            int bodyIndex = cursor.getColumnIndex("body");

            // カラム内容
            int scheduleId = cursor.getInt(scheduleIdIdx);
            String title = cursor.getString(titleIndex);
            String author = cursor.getString(authorIndex);
            int groupId = cursor.getInt(groupIdIndex);
            String beginDate = cursor.getString(beginDateIndex);
            String endDate = cursor.getString(endDateIndex);
            String place = cursor.getString(placeIndex);
            String body = cursor.getString(bodyIndex);

            // 画面
            TextView titleTextView = (TextView) getView().findViewById(R.id.scheduleTitleTextView);
            TextView bodyTextView = (TextView) getView().findViewById(R.id.scheduleBodyTextView);
            TextView authorTextView = (TextView) getView().findViewById(R.id.scheduleAuthorTextView);
            TextView beginDateTextView = (TextView) getView().findViewById(R.id.scheduleBeginDateTextView);
            TextView endDateTextView = (TextView) getView().findViewById(R.id.scheduleEndDateTextView);
            TextView placeTextView = (TextView) getView().findViewById(R.id.placeTextView);

            // コンテンツ
            titleTextView.setText(title);
            bodyTextView.setText(body);
            authorTextView.setText(author);
            beginDateTextView.setText(beginDate);
            endDateTextView.setText(endDate);
            placeTextView.setText(place);

            // ヘッダーの日付表示
            if (beginDate != null) {
                // 開始日時からyyyy年MM月dd日に変換
                String headerDate = Utility.convertDateFormat("yyyy-MM-dd HH:mm:ss", "yyyy\u5e74MM\u6708dd\u65e5", beginDate);
                // Only reached when beginDate is non-null. The header shows the converted
                // year-month-day form, while the body view keeps the full begin time.
                TextView headerDateTextView = (TextView) getView().findViewById(R.id.dateTextView);
                headerDateTextView.setText(headerDate);
            }

            // 画像
            String baseUrl = Utility.getBaseUrl(getActivity());
            // The thumbnail URL is the base URL plus api_path_group_thumbnail formatted with the
            // group id.
            String thumbnailUrl = baseUrl + String.format(getString(R.string.api_path_group_thumbnail), groupId);

            RoundedCornerImageView thumbnailView = (RoundedCornerImageView) getView().findViewById(R.id.thumbnailImageView);
            imageLoader.DisplayImage(thumbnailUrl, thumbnailView);

            String uri = AllaniaProvider.Group.CONTENT_URI.toString() + "/" + groupId;
            // The group name is queried synchronously on the calling thread. The title stays ""
            // when no row matches, and the cursor is closed here because no loader manages it.
            Cursor groupCursor = getActivity().getContentResolver().query(Uri.parse(uri), null, null, null, null);

            String groupTitle = "";
            if (groupCursor != null) {
                if(groupCursor.getCount() > 0){
                    groupCursor.moveToFirst();
                    int groupTitleIndex = groupCursor.getColumnIndex("name");
                    groupTitle = groupCursor.getString(groupTitleIndex);
                }
                groupCursor.close();
            }

            // 保存
            mScheduleId = scheduleId;
            // These stored ids are what edit, delete and the refresh service below use.
            mGroupId = groupId;

            // ナビゲーションバー
            if (mNavigationBar != null) {
                // The right button gets its listener only here, so the action dialog cannot open
                // before a schedule has loaded.
                mNavigationBar.setRightButtonOnClickListener(this);
                mNavigationBar.setRightButtonText(getString(R.string.edit));
                mNavigationBar.setTitleText(groupTitle);
            }

            // リモートから最新のスケジュールを取得
            Intent intent = new Intent(getActivity(), ReadScheduleIntentService.class);
            // The service receives the same KEY_SCHEDULE_ID plus GROUP_ID. Each delivery of data,
            // including repeat deliveries, starts it again.
            intent.putExtra("KEY_SCHEDULE_ID", mScheduleId);
            intent.putExtra("GROUP_ID", mGroupId);
            getActivity().startService(intent);

        } else {
            // 取得できなかったら一つ上に戻る.
            showToast(getString(R.string.error_unknown));
            // The pop is deferred through dispatchHandler instead of calling onBackPressed inside
            // the loader callback.
            dispatchHandler.sendEmptyMessage(HANDLE_WHAT_POP_STACK);
        }
    }

    /**
     * No adapter holds this cursor, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

}
