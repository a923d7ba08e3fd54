/*
 * Lets the user pick recipients within one group before composing a text message or recording a
 * voice message. On creation it queries the group's name, promotion flag and admin, and that
 * result chooses the layout: in a promotion group a non-admin user only gets a button to send to
 * the admin, otherwise a member list backed by a CursorLoader and a send-all button are shown. An
 * empty local member list starts a background fetch from the server. The chosen recipients or the
 * send-all flag are written into the fragment arguments and passed on to the text compose fragment
 * or the voice form activity.
 */
package jp.allania.android.fragment.mbox;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.IOException;
import java.util.ArrayList;

import jp.allania.android.R;
import jp.allania.android.activity.sound.SoundFormActivity;
import jp.allania.android.adapter.MemberListAdapter;
import jp.allania.android.broadcast.AuthenticateBroadcastReceiver;
import jp.allania.android.constant.AllaniaConstant;
import jp.allania.android.fragment.BaseListFragment;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.task.member.GetMemberListTask;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.view.NavigationBar;

/**
 * テキストメッセージ・ボイスメッセージ送信時の受信者選択画面。
 */
public class SelectMemberListFragment extends BaseListFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    private final static String TAG = SelectMemberListFragment.class
            .getSimpleName();

    /**
     * Created only in setAllMemberListView; it stays null on the promotion layout, where no loader
     * is started either.
     */
    private MemberListAdapter mAdapter;

    /**
     * 選択したグループのID
     */
    private int mGroupId;

    /**
     * タイトルを設定するナビゲーションバー。
     */
    private NavigationBar mNavigationBar;

    @Override
    public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_member_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments there is no group to show, so the screen backs out.
        if (args == null) {
            getActivity().onBackPressed();
        } else {
            // グループID
            mGroupId = args.getInt("GROUP_ID");


            mNavigationBar = (NavigationBar) getView().findViewById(R.id.navigationBar);
            mNavigationBar.showReloadLeftButton(this);

            mNavigationBar.setRightButtonText(getString(R.string.word_decide));
            mNavigationBar.setRightButtonOnClickListener(this);

            mNavigationBar.showBackButton(this);

            AsyncQueryHandler asyncQueryHandler = new GetGroupAsyncQueryHandler(
                    getActivity().getContentResolver());

            final String selection = "id = ?";
            final String[] selectionArgs = {String.valueOf(mGroupId)};

            // ナビゲーションバーにグループ名を設定
            String[] projection = new String[]{"name",
                    "is_promotion", "admin_user_id"};

            // Only these three columns are read in GetGroupAsyncQueryHandler, and the layout is
            // not set up until this query returns.
            asyncQueryHandler.startQuery(0, null, AllaniaProvider.Group.CONTENT_URI,
                    projection, selection, selectionArgs, null);

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sendAllMemberList:
                Bundle args = getArguments();
                // The flag goes into the fragment's own arguments bundle, so whatever it already
                // holds, such as the MESSAGE_TYPE read by sendMessage, goes along.
                args.putBoolean("MESSAGE_RECIPIENT_ALL", true);
                sendMessage(args);
                break;
            case R.id.navigationBarLeftButton:
                getActivity().onBackPressed();
                break;
            case R.id.navigationBarRightButton:
                sendSelectedRecipients();
                break;
        }
    }

    private void sendSelectedRecipients() {
        // The checked positions can include rows that were unchecked again, so only true entries
        // are kept and each position is turned into a user ID by the adapter; positions 0 true, 3
        // false, 5 true give the IDs of rows 0 and 5.
        SparseBooleanArray checkedList = getListView().getCheckedItemPositions();
        MemberListAdapter adapter = (MemberListAdapter) getListAdapter();
        ArrayList<Integer> checkedUserIds = new ArrayList<Integer>();
        for (int i = 0; i < checkedList.size(); i++) {
            if (checkedList.valueAt(i)) {
                int userId = adapter.get(checkedList.keyAt(i));
                checkedUserIds.add(userId);
            }
        }
        // With nothing checked, the decide button does nothing.
        if (checkedUserIds.size() > 0) {
            Bundle args = getArguments();
            args.putIntegerArrayList("MESSAGE_RECIPIENT", checkedUserIds);
            // Set to false explicitly so a send-all flag left in the same bundle by an earlier tap
            // does not carry over.
            args.putBoolean("MESSAGE_RECIPIENT_ALL", false);
            sendMessage(args);
        }
    }

    private void sendMessage(Bundle args) {
        // テキストメッセージ送信
        if (args.getInt("MESSAGE_TYPE") == AllaniaConstant.VALUE_MESSAGE_TYPE_TEXT) {

            Fragment fragment = new ComposeTextMessageFragment();
            fragment.setArguments(args);
            pushFragment(fragment);
        }

        // 音声メッセージ送信
        else {

            // 音声メッセージフォーム
            Intent intent = new Intent(getActivity(), SoundFormActivity.class);
            intent.putExtras(args);
            startActivityForResult(intent, AllaniaConstant.SOUND_FORM_REQUEST_CODE);
        }
    }

    public void getMemberList() {
        showLoadingDialog(false);
        // The fetch runs off the UI thread. A network error shows a toast, and an authentication
        // error broadcasts ACTION_AUTHENTICATE with AUTH_ACTION NEED_AUTH. The loading dialog is
        // hidden after either of these outcomes.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                GetMemberListTask task = new GetMemberListTask(getActivity(),
                        mGroupId);
                try {
                    task.execute();

                } catch (IOException e) {
                    showToast(getString(R.string.error_network_connectivity));

                } catch (HttpUtility.NeedAuthenticationException e) {
                    // 認証要求
                    Intent intent = new Intent();
                    intent.setAction("ACTION_AUTHENTICATE");
                    intent.putExtra("AUTH_ACTION", AuthenticateBroadcastReceiver.NEED_AUTH);
                    getActivity().sendBroadcast(intent);
                    e.printStackTrace();
                }
                hideLoadingDialog();
            }
        });
        thread.start();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        // The group ID is appended as a path segment to the member URI, so group 7 adds "/7"; rows
        // are ordered by created, and the loader bundle is not read.
        StringBuilder builder = new StringBuilder();
        builder.append(AllaniaProvider.Member.CONTENTS_URI.toString());
        builder.append("/");
        builder.append(String.valueOf(mGroupId));
        Uri queryUri = Uri.parse(builder.toString());
        Loader<Cursor> loader = new CursorLoader(getActivity(), queryUri, null,
                null, null, "created");
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> arg0, final Cursor cursor) {
        // メンバーが0件の場合はメンバー一覧が取得されていない状態なので
        // サーバーから取得する。
        if (cursor != null && cursor.getCount() == 0) {

            // Zero local rows is taken to mean the members were never fetched, so the server fetch
            // runs while the empty cursor is still shown.
            getMemberList();
        }
        // The swap is posted to the UI thread; the old cursor is closed unless it is the very
        // cursor just delivered.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Cursor old = mAdapter.swapCursor(cursor);
                if (old != null && old != cursor) {
                    old.close();
                }
            }
        });

    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        // On reset the adapter drops its cursor and the one it held is closed.
        Cursor old = mAdapter.swapCursor(null);
        if (old != null) {
            old.close();
        }
    }

    /**
     * Promotion layout: the shared button becomes send-to-admin and both the member list and its
     * label are hidden, leaving that button as the only way to send.
     */
    private void setPromotionListView() {
        View view = getView();
        // The view can be gone when the group query returns, in which case no layout change is
        // made.
        if (view != null) {
            Button sendAllMemberButton = (Button) view
                    .findViewById(R.id.sendAllMemberList);
            sendAllMemberButton.setOnClickListener(this);
            sendAllMemberButton.setText(R.string.messageSendAdmin);
            View selectMemberTextView = getView().findViewById(
                    R.id.selectMemberTextView);
            selectMemberTextView.setVisibility(View.GONE);
            View memberListView = getListView();
            memberListView.setVisibility(View.GONE);
        }
    }

    private void setAllMemberListView() {
        View view = getView();
        if (view != null) {
            Button sendAllMemberButton = (Button) view
                    .findViewById(R.id.sendAllMemberList);
            sendAllMemberButton.setOnClickListener(this);
            sendAllMemberButton.setText(R.string.messageSendAll);

            // The adapter gets a content observer flag, the row layout and four frame drawables.
            mAdapter = new MemberListAdapter(getActivity(), null,
                    CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER,
                    R.layout.item_select_member,
                    R.drawable.no_border_top_round_frame,
                    R.drawable.no_border_frame,
                    R.drawable.no_border_bottom_round_frame,
                    R.drawable.no_border_round_frame);
            setListAdapter(mAdapter);
            // initLoader with ID 1 reuses an existing loader for that ID rather than restarting
            // it.
            getLoaderManager().initLoader(1, getArguments(), this);
        }
    }

    /**
     * Applies the group query started in onActivityCreated to the title and the layout choice.
     */
    public class GetGroupAsyncQueryHandler extends AsyncQueryHandler {

        public GetGroupAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            // With no matching group the title stays unset and neither layout is wired, so the
            // send buttons do nothing.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                int groupTitleIndex = cursor
                        .getColumnIndex("name");
                int groupPromoIndex = cursor
                        .getColumnIndex("is_promotion");
                int groupAdminIndex = cursor
                        .getColumnIndex("admin_user_id");

                String groupTitle = cursor.getString(groupTitleIndex);
                // is_promotion is stored as an integer, and only 1 counts as a promotion group.
                boolean isPromotion = (cursor.getInt(groupPromoIndex) == 1);
                int adminUserId = cursor.getInt(groupAdminIndex);

                if (mNavigationBar != null) {
                    mNavigationBar.setTitleText(groupTitle);
                }

                // A user ID of 0 is used when none is stored, which then differs from any nonzero
                // admin ID.
                int userId = ResourceUtil.getInstance(getActivity())
                        .getPreferenceInteger("KEY_USER_ID", 0);

                // プロモーショングループでは管理者以外は管理者宛てにのみ送信できる
                if (isPromotion && adminUserId != userId) {
                    setPromotionListView();
                } else {
                    setAllMemberListView();
                }
            }
            cursor.close();
        }
    }
}
