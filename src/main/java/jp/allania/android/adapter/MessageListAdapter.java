/*
 * Binds message rows to list items. Each item shows the subject, the author (optionally followed
 * by a group name), the body, a time or date, a read mark and a text-or-sound icon. newView caches
 * the item's views in a ViewHolder tag; bindView reads the row's columns, formats them and fills
 * the holder. When a row's body is null, bindView queues a GetMessageTask for that message ID on a
 * private single-thread executor, so fetches run one at a time off the UI thread. The box mode
 * only decides whether the read mark can appear.
 */
package jp.allania.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jp.allania.android.R;
import jp.allania.android.constant.AllaniaConstant;
import jp.allania.android.task.message.GetMessageTask;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.Utility;

public class MessageListAdapter extends CursorAdapter {

    private static final String TAG = MessageListAdapter.class.getSimpleName();

    private LayoutInflater mLayoutInflater;
    // TODO enumに変更
    private int mBoxMode = MessageBoxListAdapter.RECEIVE_BOX;
    private int mItemLayout = R.layout.item_message;
    private String mGroupName = null;
    /**
     * A single worker thread, so body fetches never run in parallel.
     * The thread ends once it is idle, so a discarded adapter holds no thread.
     */
    private ExecutorService executorService = newWorker();

    /**
     * Core and maximum size are both 1 with an unbounded queue, so submitted fetches wait and run
     * in order. An idle thread is kept for 1 second before it exits.
     */
    private static ExecutorService newWorker() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public MessageListAdapter(Context context, Cursor c, int flags, String groupName) {
        super(context, c, flags);
        mLayoutInflater = LayoutInflater.from(context);
        mGroupName = groupName;
    }

    public MessageListAdapter(Context context, Cursor c, int flags, String groupName, int boxMode) {
        this(context, c, flags, groupName);
        mBoxMode = boxMode;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ViewHolder holder = (ViewHolder) view.getTag();

        final int id = cursor.getInt(cursor.getColumnIndex("id"));
        final String subject = cursor.getString(cursor.getColumnIndex("title"));
        String author = cursor.getString(cursor.getColumnIndex("from_user_name"));
        final String body = cursor.getString(cursor.getColumnIndex("body"));
        String created = cursor.getString(cursor.getColumnIndex("created"));
        // This value must be a numeric string, since Integer.valueOf parses it below and throws
        // NumberFormatException otherwise.
        final String messageCategory = cursor.getString(cursor.getColumnIndexOrThrow("message_category_id"));
        int read = cursor.getInt(cursor.getColumnIndex("read"));

        // created must match the app's dateformat string. The parsed date is compared with the
        // start of today below.
        Date createdDate = Utility.parseDate(mContext.getString(R.string.dateformat), created);
        // Builds the start of today in the default time zone by zeroing hour, minute and second of
        // the current time.
        Calendar today = new GregorianCalendar();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        Date todayDate = today.getTime();

        // 今日のメッセージは時刻、それ以前のメッセージは日付を表示する
        if (createdDate.compareTo(todayDate) > 0) {
            created = Utility.strftime(createdDate, "HH:mm");
        } else {
            created = Utility.strftime(createdDate, "yyyy/MM/dd");
        }

        if (mGroupName != null) {
            // For author "A" and group "G", this gives "A - G".
            author = author + " - " + mGroupName; 
        }

        holder.messageId = id;
        holder.subjectTextView.setText(subject);
        holder.authorTextView.setText(author);
        holder.bodyTextView.setText(body);
        holder.createdTextView.setText(created);

        // Only a read value of exactly 1 counts as read; any other value shows the mark in the
        // received box.
        if (read == 1 || mBoxMode == MessageBoxListAdapter.SENT_BOX) {
            // 既読の場合と、SENT_BOXの場合は既読マークを消す
            holder.readMarkImageView.setVisibility(View.INVISIBLE);
        } else {
            holder.readMarkImageView.setVisibility(View.VISIBLE);
        }

        holder.messageCategoryId = Integer.valueOf(messageCategory);
        // Only the text category constant gets the text icon; every other category gets the sound
        // icon.
        if (messageCategory.equals(AllaniaConstant.Message.VALUE_MESSAGE_TEXT)) {
            holder.typeImageView.setImageResource(R.drawable.text_msg);
        } else {
            holder.typeImageView.setImageResource(R.drawable.sound_msg);
        }

        // 本文が未取得の場合はバックグラウンドで取得する
        if (body == null) {
            // IOException and authentication failures are only printed, so the row keeps its null
            // body and a later bind queues another fetch.
            executorService.submit(new Runnable() {
                public void run() {
                    GetMessageTask task = new GetMessageTask(mContext, id);
                    try {
                        task.execute();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (HttpUtility.NeedAuthenticationException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = mLayoutInflater.inflate(mItemLayout, null);

        // bindView relies on the tag set here and on every listed id existing in item_message.
        final ViewHolder holder = new ViewHolder();

        holder.subjectTextView = (TextView) view.findViewById(R.id.titleTextView);
        holder.authorTextView = (TextView) view.findViewById(R.id.authorTextView);
        holder.bodyTextView = (TextView) view.findViewById(R.id.bodyTextView);
        holder.createdTextView = (TextView) view.findViewById(R.id.createdTextView);
        holder.typeImageView = (ImageView) view.findViewById(R.id.messageTypeImageView);
        holder.readMarkImageView = (ImageView) view.findViewById(R.id.readImageView);

        // View タグに ViewHolder を設定
        view.setTag(holder);
        return view;
    }

    static public class ViewHolder {
        public Integer messageId = -1; // メッセージID
        public TextView subjectTextView; // タイトル
        public TextView authorTextView; // 送信元ユーザーの名前
        public TextView bodyTextView; // 本文
        public TextView createdTextView; // 投稿日時
        public ImageView typeImageView; // 種別（音声メッセージまたはテキストメッセージ）
        public ImageView readMarkImageView; // 既読マーク
        public Integer messageCategoryId; // 種別（音声メッセージまたはテキストメッセージ）
    }
}
