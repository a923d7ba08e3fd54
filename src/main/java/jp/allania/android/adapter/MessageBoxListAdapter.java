/*
 * Shows message boxes from a cursor, either as a received box with unread counts or as a sent box.
 * The constructor chooses the item layout once from the box mode. newView inflates that layout and
 * caches its views in a ViewHolder. bindView fills the name, the group ID and, only for the
 * received layout, the unread count. changeCursor swaps in a new cursor and closes the previous
 * one.
 */
package jp.allania.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.allania.android.R;

public class MessageBoxListAdapter extends CursorAdapter {
    private static final String TAG = MessageBoxListAdapter.class.getSimpleName();

    public static final int RECEIVE_BOX = 0;
    public static final int SENT_BOX = 1;

    private LayoutInflater mLayoutInflater;
    private int itemLayoutResourceId;

    public MessageBoxListAdapter(Context context, Cursor c, int flags, int boxMode) {
        super(context, c, flags);

        // boxMode is expected to be RECEIVE_BOX or SENT_BOX. The layout id chosen here is compared
        // again in bindView to decide whether the unread count is filled.
        switch (boxMode) {
        case RECEIVE_BOX:
            itemLayoutResourceId = R.layout.item_receive_message_box;
            break;
        case SENT_BOX:
            itemLayoutResourceId = R.layout.item_sent_message_box;
            break;
        }
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        // The previous cursor is closed here, so callers must not keep using it after passing its
        // replacement.
        if (old != null) {
            old.close();
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Integer groupId = cursor.getInt(cursor.getColumnIndex("id"));

        final ViewHolder holder = (ViewHolder) view.getTag();

        String groupTitle = cursor.getString(cursor.getColumnIndex("name"));
        holder.titleTextView.setText(groupTitle);

        holder.groupId = groupId;

        // The unread count is read only for the received layout; in sent mode the holder's unread
        // view is never touched.
        if (itemLayoutResourceId == R.layout.item_receive_message_box) {
            Integer unreadMsgCountIdx = cursor.getColumnIndex("unread_message_count");
            Integer unreadMsgCount = cursor.getInt(unreadMsgCountIdx);
            holder.unreadCountTextView.setText(String.valueOf(unreadMsgCount));
        }

        // View タグに ViewHolder を設定
        view.setTag(holder);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing parent with attachToRoot false applies the parent's layout params without adding
        // the view, which the list does itself.
        View v = mLayoutInflater.inflate(itemLayoutResourceId, parent, false);

        final ViewHolder holder = new ViewHolder();
        if (v != null) {
            holder.titleTextView = (TextView) v.findViewById(R.id.groupName);
            holder.unreadCountTextView = (TextView) v.findViewById(R.id.unreadCountTextView);

            // View タグに ViewHolder を設定
            v.setTag(holder);
        }
        return v;
    }

    public static class ViewHolder {
        public Integer groupId = -1; // グループID
        public TextView titleTextView; // グループ名
        public TextView unreadCountTextView; // 未読数
    }
}
