/*
 * Binds rows of a board list cursor to list items showing title, author and last reply time.
 * newView inflates each row and caches its three TextViews in a ViewHolder tag. bindView fills
 * them from the cursor's current row and stores the row id in the holder, so code holding the view
 * can read it.
 */
package jp.allania.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;

import jp.allania.android.R;
import jp.allania.android.util.Utility;

public class BoardListAdapter extends CursorAdapter {
    private static final String TAG = BoardListAdapter.class.getSimpleName();

    private int mItemLayout = R.layout.item_board;
    private LayoutInflater mLayoutInflater;

    public BoardListAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ViewHolder holder = (ViewHolder) view.getTag();

        // Each bind looks up id, title, user_name and last_replied by column name, so the cursor
        // must provide all four.
        final int id = cursor.getInt(cursor.getColumnIndex("id"));
        final String title = cursor.getString(cursor.getColumnIndex("title"));
        final String author = cursor.getString(cursor.getColumnIndex("user_name"));
        String lastReplied = cursor.getString(cursor.getColumnIndex("last_replied"));

        // last_replied is parsed with the dateformat resource and shown in yyyy/MM/dd HH:mm form.
        final Date lastRepliedDate = Utility.parseDate(mContext.getString(R.string.dateformat), lastReplied);
        lastReplied = Utility.strftime(lastRepliedDate, "yyyy/MM/dd HH:mm");

        holder.boardId = id;
        holder.titleTextView.setText(title);
        holder.authorTextView.setText(author);
        holder.lastRepliedTextView.setText(lastReplied);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // The row is inflated without a parent, so layout params on the XML root are not applied.
        View view = mLayoutInflater.inflate(mItemLayout, null);
        ViewHolder holder = new ViewHolder();
        holder.titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        holder.authorTextView = (TextView) view.findViewById(R.id.authorTextView);
        holder.lastRepliedTextView = (TextView) view.findViewById(R.id.lastRepliedTextView);
        view.setTag(holder);
        return view;
    }

    /**
     * boardId starts at -1 and then holds the id of the row last bound to this view.
     */
    public static class ViewHolder {
        public Integer boardId = -1;
        public TextView titleTextView;
        public TextView authorTextView;
        public TextView lastRepliedTextView;
    }
}
