/*
 * Shows one stored message, picked by the id in the fragment arguments, and offers reply,
 * reply-all and delete. Loading is a chain of asynchronous content-provider queries. The message
 * row fills the header views. The group query then sets the group name and starts the recipient
 * query, whose result builds a recipient list that opens and closes on tap. When the stored row
 * has no body, a background task fetches the message and the chain runs again on the main thread.
 * Group and sender ids kept from the row feed the reply arguments, which go through an action-list
 * dialog to a voice or text compose screen. Subclasses decide how attachments are shown.
 */
package jp.allania.android.fragment.mbox;

import android.app.NotificationManager;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import jp.allania.android.R;
import jp.allania.android.activity.message.ComposeMessageActivity;
import jp.allania.android.activity.sound.SoundFormActivity;
import jp.allania.android.adapter.MessageBoxListAdapter;
import jp.allania.android.broadcast.AuthenticateBroadcastReceiver;
import jp.allania.android.constant.AllaniaConstant;
import jp.allania.android.fragment.BaseFragment;
import jp.allania.android.fragment.dialog.ActionListDialogFragment;
import jp.allania.android.fragment.dialog.ConfirmDialogFragment;
import jp.allania.android.fragment.dialog.SendMessageActionListDialogFragment;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.task.message.DeleteMessageTask;
import jp.allania.android.task.message.GetMessageTask;
import jp.allania.android.task.message.ReadMessageTask;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.ImageLoader;
import jp.allania.android.util.Utility;
import jp.allania.android.view.MessageToolBar;
import jp.allania.android.view.NavigationBar;
import jp.allania.android.view.RoundedCornerImageView;

/**
 * メッセージ詳細画面
 *
 */
public abstract class MessageFragment extends BaseFragment implements View.OnClickListener,
        ConfirmDialogFragment.OnConfirmListener, SendMessageActionListDialogFragment.OnSelectListener {
    private static final String TAG = MessageFragment.class.getSimpleName();
    /**
     * Used both as the dialog's fragment tag and as the "TAG" argument, so onConfirmButtonClick
     * can tell that a confirmation came from the delete dialog.
     */
    private static final String TAG_DELETE_MESSAGE = "DELETE_MESSAGE";

    protected ImageLoader imageLoader;
    protected NavigationBar mNavigationBar;
    protected MessageToolBar mMessageToolBar;
    protected TextView mCreatedTextView;
    protected TextView mSubjectTextView;
    protected TextView mFromTextView;
    protected TextView mFromGroupTextView;
    protected TextView mRecipientTextView;
    protected TextView mBodyTextView;

    /**
     * Set by the group query and appended to the first recipient line, which is why the recipient
     * query is started only after the group row arrives.
     */
    private String mGroupName;
    /**
     * Collapsed height of the recipient list, read in setRecipientText and compared with the
     * current height in onClick to choose the toggle direction.
     */
    private int mRecipientTextViewHeight;
    /**
     * Full height of the recipient text, computed as line height times line count.
     */
    private int mRecipientTextViewMaxHeight;

    // groupIdは返信ボタン時に使うので、格納
    private int mGroupId;
    // fromUserIdは返信ボタン時、一人に返信する場合に使うので、格納
    private int mFromUserId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_text_message, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        imageLoader = new ImageLoader(getActivity());
        imageLoader.setDefaultImageResource(R.drawable.ic_spinner, true);

        mNavigationBar = (NavigationBar) getView().findViewById(R.id.navigationBar);
        mNavigationBar.showBackButton(this);

        mBodyTextView = (TextView) getView().findViewById(R.id.bodyTextView);
        mSubjectTextView = (TextView) getView().findViewById(R.id.subjectTextView);
        mRecipientTextView = (TextView) getView().findViewById(R.id.recipientsTextView);
        mCreatedTextView = (TextView) getView().findViewById(R.id.createdTextView);
        mFromTextView = (TextView) getView().findViewById(R.id.fromTextView);
        mFromGroupTextView = (TextView) getView().findViewById(R.id.fromGroupNameTextView);

        // Without arguments there is no message id to load, so the screen is left at once and
        // nothing is queried or wired.
        Bundle args = getArguments();
        if (args == null) {
            getActivity().onBackPressed();
            return;
        }

        // Starts the asynchronous load; the views are filled later, when the query callbacks run.
        int messageId = getMessageId();
        showMessage(messageId);

        mMessageToolBar = (MessageToolBar) getView().findViewById(R.id.messageToolBar);
        // All toolbar buttons share onClick, which dispatches by view id.
        mMessageToolBar.mReplyButton.setOnClickListener(this);
        mMessageToolBar.mReplyAllButton.setOnClickListener(this);
        mMessageToolBar.mTrashButton.setOnClickListener(this);
    }

    /**
     * 引数で渡されたmessageIdを取得
     */
    protected int getMessageId() {
        // Bundle.getInt returns 0 when "MESSAGE_ID" is absent.
        int messageId = getArguments().getInt("MESSAGE_ID");
        return messageId;
    }

    /**
     * GROUP_IDからgroup nameを取得して表示
     * @param groupId
     */
    protected void showGroupName(int groupId) {
        String groupIdStr = String.valueOf(groupId);

        String selection = "id = ?";
        String[] selectionArgs = new String[] { groupIdStr };
        String[] projection = new String[] {
                "id",
                "is_promotion",
                "name"
        };
        // The handler is built on the main thread, so onQueryComplete runs there and may update
        // views directly.
        AsyncQueryHandler asyncQueryHandler = new AsyncQueryHandler(getActivity().getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                super.onQueryComplete(token, cookie, cursor);

                // With no matching group, the group name stays unset and the recipient query is
                // not started from here.
                if (cursor == null || cursor.getCount() == 0) {
                    return;
                }
                cursor.moveToFirst();
                int groupNameIdx = cursor.getColumnIndex("name");

                mGroupName = cursor.getString(groupNameIdx);
                mFromGroupTextView.setText(mGroupName);
                // Recipients are queried only once mGroupName is known, because showRecipientUsers
                // appends it to the first name.
                showRecipientUsers(getMessageId());
                cursor.close();
            }
        };
        // Token 0 and a null cookie are enough because each handler instance serves exactly one
        // query.
        asyncQueryHandler.startQuery(0, null, AllaniaProvider.Group.CONTENT_URI, projection, selection, selectionArgs, null);

    }

    /**
     * 送信先ユーザ一覧を取得して表示
     * @param messageId
     */
    protected void showRecipientUsers(int messageId) {

        String selection = "message_id = ?";
        String[] selectionArgs = new String[] { String.valueOf(messageId) };

        AsyncQueryHandler asyncQueryHandler = new AsyncQueryHandler(getActivity().getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                super.onQueryComplete(token, cookie, cursor);

                if (cursor == null || cursor.getCount() == 0) {
                    return;
                }
                int userNameIdx = cursor.getColumnIndex("name");

                cursor.moveToFirst();
                // An empty string marks the first row. For example, users A and B in group G give
                // "A - G\nB\n".
                String userNames = "";
                do {
                    String userName = cursor.getString(userNameIdx);
                    if (userNames.equals("")){
                        userNames += userName + " - " + mGroupName + "\n";
                    } else {
                        userNames += userName + "\n" ;
                    }

                } while (cursor.moveToNext());

                // Also measures the list heights and enables tap-to-toggle.
                setRecipientText(userNames);
            }
        };
        asyncQueryHandler.startQuery(0, null, AllaniaProvider.MessageUsers.CONTENT_URI, null, selection, selectionArgs, null);
    }

    /**
     * 指定したメッセージをDBから取得して表示
     * @param messageId
     */
    protected void showMessage(int messageId) {

        // Clears the notification posted for this message; its id is the message offset plus the
        // message id, so message 42 cancels offset + 42.
        NotificationManager notificationManager = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(AllaniaConstant.NOTIFICATION_ID_OFFSET_MSG + messageId);

        String selection = "id = ?";
        String[] selectionArgs = new String[] { String.valueOf(messageId) };
        AsyncQueryHandler asyncQueryHandler = new AsyncQueryHandler(getActivity().getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                super.onQueryComplete(token, cookie, cursor);

                // A null cursor leaves the screen blank; an empty one is closed without touching
                // any view.
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        // Only the first row is used, since the query selects by a single id.
                        cursor.moveToFirst(); // 一番上のデータ
                        setMessageData(cursor);
                    }
                    cursor.close();
                }
            }
        };
        asyncQueryHandler.startQuery(0, null, AllaniaProvider.Message.CONTENTS_URI, null, selection, selectionArgs, null);
    }

    /**
     * 取得したメッセージをViewに表示
     * @param cursor
     */
    protected void setMessageData(Cursor cursor) {

        // Final so the background runnables below can capture it.
        final int messageId = getMessageId();

        int subjectIdx = cursor.getColumnIndex("title");
        int bodyIdx = cursor.getColumnIndex("body");
        int createdIdx = cursor.getColumnIndex("created");
        int fromNameIdx = cursor.getColumnIndex("from_user_name");
        int fromUserIdIdx = cursor.getColumnIndex("from_user_id");
        int groupIdIdx = cursor.getColumnIndex("group_id");
        int isAllMemberIdx = cursor.getColumnIndex("send_all_members");
        int hasAttachmentIdx = cursor.getColumnIndex("exists_attachment");
        int readMarkIdx = cursor.getColumnIndex("read");

        final String subject = cursor.getString(subjectIdx);
        final String body = cursor.getString(bodyIdx);
        String created = cursor.getString(createdIdx);
        final String fromName = cursor.getString(fromNameIdx);
        mGroupId = cursor.getInt(groupIdIdx);
        mFromUserId = cursor.getInt(fromUserIdIdx);
        boolean isAllMember = false;
        // Flags are stored as integers: only 1 counts as true, and any other value is false.
        if (cursor.getInt(isAllMemberIdx) == 1) {
            isAllMember = true;
        }
        boolean hasAttachment = false;
        if (cursor.getInt(hasAttachmentIdx) == 1) {
            hasAttachment = true;
        }
        boolean isRead = false;
        if (cursor.getInt(readMarkIdx) == 1) {
            isRead = true;
        }

        // The stored timestamp is parsed with the app's date format string, then shown in a fixed
        // pattern.
        final Date createdDate = Utility.parseDate(getString(R.string.dateformat), created);
        created = Utility.strftime(createdDate, "yyyy/MM/dd HH:mm:ss");

        // ボディをセット
        mSubjectTextView.setText(subject);
        // The body view is null-checked here and when building a reply; the other text views are
        // not.
        if (mBodyTextView != null) {
            mBodyTextView.setText(body);
        }
        mCreatedTextView.setText(created);
        mFromTextView.setText(fromName);

        // グループサムネイルの表示
        showGroupThumbnail(mGroupId);
        // グループ名の表示
        // 送信先名の表示　showGroupNameメソッド内でshowRecipientUsersが呼ばれる
        showGroupName(mGroupId);

        // 添付ファイルの表示
        if (hasAttachment) {
            // Delegated to the subclass, and called only when exists_attachment is 1.
            showAttachment(messageId);
        }

        // Readマークを更新
        if (!isRead) {
            // Marking as read runs on its own thread and does not wait for or report its result.
            setReadMark(messageId);
        }

        // body未取得の場合は、非同期処理でデータ取得
        if (body == null) {
            // A null body means only the header is stored locally, so the task fetches the full
            // message from the server.
            final GetMessageTask task = new GetMessageTask(getActivity(), messageId);
            showLoadingDialog();
            // When the task succeeds, the refresh is posted to mHandler so the views are updated
            // through the query callbacks again.
            enqueueRunnable(new Runnable() {
                @Override
                public void run() {

                    try {
                        task.execute();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Re-reading the row now shows the fetched body. showMessage also
                                // reaches showRecipientUsers through showGroupName, so recipients
                                // are queried on both paths.
                                showMessage(messageId);
                                showRecipientUsers(messageId);

                            }
                        });
                    } catch (IOException e) {
                        showToast(getString(R.string.error_network_connectivity));
                    } catch (HttpUtility.NeedAuthenticationException e) {
                        // An authentication failure is broadcast with NEED_AUTH for
                        // AuthenticateBroadcastReceiver to handle.
                        Intent intent = new Intent();
                        intent.setAction("ACTION_AUTHENTICATE");
                        intent.putExtra("AUTH_ACTION", AuthenticateBroadcastReceiver.NEED_AUTH);
                        getActivity().sendBroadcast(intent);
                        e.printStackTrace();
                    }
                    // Reached on success and after either caught exception, so the loading dialog
                    // is always dismissed.
                    hideLoadingDialog();
                }
            });
        }
    }

    /**
     * 送信元のグループサムネイルを表示
     */
    protected void showGroupThumbnail(int groupId) {
        String baseUrl = Utility.getBaseUrl(getActivity());
        // The group id fills the thumbnail API path format, which is then appended to the base
        // URL.
        String thumbnailUrl = baseUrl + String.format(getString(R.string.api_path_group_thumbnail), groupId);

        RoundedCornerImageView thumbnailView = (RoundedCornerImageView) getView().findViewById(R.id.groupThumbnailImageView);
        // The spinner set as the default image shows until the thumbnail loads.
        imageLoader.DisplayImage(thumbnailUrl, thumbnailView);
    }

    /**
     * Receives the message id so the subclass can load and show the attachments.
     */
    abstract protected void showAttachment(int messageId);

    /*
     * (非 Javadoc)
     * @see jp.allania.android.fragment.BaseFragment#showDialog(android.support.v4.app.DialogFragment,
     * java.lang.String)
     */
    @Override
    protected void showDialog(DialogFragment dialogFragment, String tag) {
        // Any fragment already under the same tag is removed in the same transaction, so repeated
        // taps do not stack copies of a dialog.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        dialogFragment.show(ft, tag);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // The back button was bound to this listener by showBackButton(this).
        case R.id.navigationBarLeftButton:
            getActivity().onBackPressed();
            break;
        case R.id.replySenderButton:
            showSendMessageActionList(false);
            break;
        case R.id.replyAllButton:
            showSendMessageActionList(true);
            break;
        case R.id.trashButton:
            showDeleteMessageDialog();
            break;
        case R.id.recipientsTextView:
            // The recipient list only receives clicks after setRecipientText has registered this
            // listener.
            int currentHeight = mRecipientTextView.getHeight();
            View recipientFrameLayout = getView().findViewById(R.id.recipientsFrameLayout);
            // Toggling happens only when the full text is taller than the collapsed height.
            if (mRecipientTextViewHeight < mRecipientTextViewMaxHeight) {
                // At collapsed height the list expands, otherwise it collapses. With collapsed 40
                // and max 120, a view at 40 animates 40 to 120, and any other height animates 120
                // to 40.
                if (currentHeight == mRecipientTextViewHeight) {
                    recipientFrameLayout.startAnimation(new ExpandAnimation(recipientFrameLayout, mRecipientTextViewHeight, mRecipientTextViewMaxHeight));
                } else {
                    recipientFrameLayout.startAnimation(new ExpandAnimation(recipientFrameLayout, mRecipientTextViewMaxHeight, mRecipientTextViewHeight));
                }
            }
            break;
        }
    }

    /**
     * 返信画面へ遷移させる際に渡す引数
     */
    protected Bundle getReplyParameters() {
        // GROUP_ID comes from the loaded message row, so it is 0 until setMessageData has run.
        Bundle args = new Bundle();
        args.putInt("GROUP_ID", mGroupId);
        args.putInt("REPLY_ID", getMessageId());

        return args;
    }

    /**
     * 返信用のダイアログ（ボイスメッセージかテキストメッセージを選択するダイアログ）表示
     */
    private void showSendMessageActionList(boolean replyAll) {

        final Bundle args = getReplyParameters();

        // The subject gets the reply prefix, followed by the original subject when there is one.
        String subject = getString(R.string.replyPrefix);
        String body = "\n\n";
        if (mSubjectTextView.length() > 0) {
            subject += mSubjectTextView.getText().toString();
        }

        if (mBodyTextView != null && mBodyTextView.length() > 0) {
            // Each body line is quoted after two blank lines: "Hi\nOK" becomes "\n\n> Hi\n> OK\n".
            // String.split drops trailing empty strings, so trailing newlines add no empty quote
            // lines.
            String lines[] = mBodyTextView.getText().toString().split("\n");
            for (int i = 0; i < lines.length; i++) {
                body += "> " + lines[i] + "\n";
            }
        }
        args.putString("MESSAGE_SUBJECT", subject);
        args.putString("MESSAGE_BODY", body);

        // 全員に返信の場合、送信先は元メッセージのグループ全員
        args.putBoolean("MESSAGE_RECIPIENT_ALL", replyAll);
        // 全員に返信ではない場合は、元メッセージの送信者のみ
        if (!replyAll) {
            // A plain reply goes only to the original sender, whose id was stored from
            // from_user_id.
            ArrayList<Integer> userIds = new ArrayList<Integer>();
            userIds.add(mFromUserId);
            args.putIntegerArrayList("MESSAGE_RECIPIENT", userIds);
        }

        DialogFragment dialogFragment = new SendMessageActionListDialogFragment();
        // The target fragment lets the dialog call back onSelectVoiceMessage or
        // onSelectTextMessage here.
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.setArguments(args);
        // Uses the shared ActionListDialogFragment tag, so showDialog replaces any action list
        // already open.
        showDialog(dialogFragment, ActionListDialogFragment.TAG);
    }

    @Override
    public void onSelectVoiceMessage(Bundle args) {
        // The voice form receives every reply argument plus the message type.
        Intent intent = new Intent(getActivity(), SoundFormActivity.class);

        // The voice type is paired with the voice form. onSelectTextMessage uses the text type.
        args.putInt("MESSAGE_TYPE", AllaniaConstant.VALUE_MESSAGE_TYPE_VOICE);

        intent.putExtras(args);

        startActivity(intent);
    }

    @Override
    public void onSelectTextMessage(Bundle args) {
        Intent intent = new Intent(getActivity(), ComposeMessageActivity.class);

        // Same reply arguments as the voice path, but marked as a text message for the compose
        // screen.
        args.putInt("MESSAGE_TYPE", AllaniaConstant.VALUE_MESSAGE_TYPE_TEXT);

        intent.putExtras(args);

        startActivity(intent);
    }

    private void showDeleteMessageDialog() {
        Bundle args = new Bundle();
        args.putString("TITLE", getString(R.string.str_delete_message_dialog_title));
        args.putString("MESSAGE", getString(R.string.str_delete_message));
        args.putString("POSITIVE_BUTTON", getString(R.string.str_delete));
        args.putString("NEGATIVE_BUTTON", getString(R.string.word_cancel));
        // ConfirmDialogFragment gets this tag in its arguments, and it comes back as the tag
        // argument of the confirm callback.
        args.putString("TAG", TAG_DELETE_MESSAGE);

        DialogFragment dialogFragment = new ConfirmDialogFragment();
        dialogFragment.setArguments(args);
        dialogFragment.setTargetFragment(this, 0);
        showDialog(dialogFragment, TAG_DELETE_MESSAGE);
    }

    @Override
    public void onConfirmButtonClick(String tag, Bundle data) {
        // Only the delete dialog's tag triggers an action; cancelling does nothing.
        if (tag.equals(TAG_DELETE_MESSAGE)) {
            deleteMessage();
        }
    }

    @Override
    public void onCancelButtonClick(String tag, Bundle data) {

    }

    private void deleteMessage() {
        showLoadingDialog();
        // The network delete runs on a new thread; the screen is closed only after it succeeds.
        Thread thread = new Thread (new Runnable() {
            @Override
            public void run() {
                DeleteMessageTask task = new DeleteMessageTask(getActivity());
                try {
                    // The second argument is true when the screen was opened from the sent box
                    // (MESSAGE_BOX_MODE equal to SENT_BOX).
                    task.execute(getMessageId(), getArguments().getInt("MESSAGE_BOX_MODE") == MessageBoxListAdapter.SENT_BOX);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Going back after deletion is posted to the main thread because it
                            // touches the activity's UI.
                            getActivity().onBackPressed();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    showToast(getString(R.string.error_unknown));
                } catch (HttpUtility.NeedAuthenticationException e) {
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

    /**
     * 送信先ユーザ一覧用のTextViewに送信先ユーザ一覧をセット
     * 一覧のタップで一覧の開閉を行うように、クリックイベントのセットも行う
     * @param recipientText
     */
    protected void setRecipientText(String recipientText) {
        mRecipientTextView.setOnClickListener(this);
        mRecipientTextView.setText(recipientText);
        // Reads the height from the current layout, which becomes the collapsed height used by the
        // toggle.
        mRecipientTextViewHeight = mRecipientTextView.getHeight();
        // For example, 5 lines at 30 px each give a full height of 150.
        mRecipientTextViewMaxHeight = mRecipientTextView.getLineHeight() * mRecipientTextView.getLineCount();

        View pullDownButtonImage = getView().findViewById(R.id.pullDownButtonImage);
        // Matches the pull-down image to the collapsed list height.
        pullDownButtonImage.getLayoutParams().height =  mRecipientTextViewHeight;
    }

    /**
     * Readマークをセット
     * @param messageId
     */
    protected void setReadMark(final int messageId) {
        // Marking as read is sent without waiting; both failures are only printed, and the screen
        // is not updated.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ReadMessageTask task = new ReadMessageTask(getActivity());
                try {
                    task.execute(messageId);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (HttpUtility.NeedAuthenticationException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Animates a view's layout height from a start value to a finish value, in either direction.
     */
    public class ExpandAnimation extends Animation {
        private final int startHeight;
        private final int finishHeight;
        private final View view;

        public ExpandAnimation(View view, int startHeight, int finishHeight) {
            this.view = view;
            this.startHeight = startHeight;
            this.finishHeight = finishHeight;
            // Every toggle takes 220 ms.
            this.setDuration(220);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {

            // Interpolates from start to finish: from 40 to 120 at time 0.5 gives 80, and from 120
            // to 40 at the same time also gives 80.
            int newHeight = (int) ((finishHeight - startHeight) * interpolatedTime + startHeight);

            view.getLayoutParams().height = newHeight;
            // Changing the layout params does nothing visible until a new layout pass is
            // requested.
            view.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            // Adds nothing to the base setup; the heights come from the constructor.
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            // Tells the framework that each frame changes the view's bounds, not just how it is
            // drawn.
            return true;
        }
    }
}
