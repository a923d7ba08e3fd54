/*
 * Binds board comment rows from a cursor to list rows showing body, author, creation time and, for
 * image attachments, a thumbnail. newView inflates a row once and caches its child views in a
 * ViewHolder tag. bindView then fills that holder from the cursor's current row each time the row
 * is shown or recycled. Thumbnails come through one ImageLoader shared by all rows, from a URL
 * built from the group and comment ids.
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

import java.util.Date;

import jp.allania.android.R;
import jp.allania.android.util.ImageLoader;
import jp.allania.android.util.Utility;

public class BoardCommentAdapter extends CursorAdapter {

    private static final String TAG = BoardCommentAdapter.class.getSimpleName();

    private int mItemLayout = R.layout.item_board_comment;
    private LayoutInflater mLayoutInflater;

    /**
     * One loader serves every row and shows the spinner drawable while an image is loading.
     */
    private final ImageLoader imageLoader;
    public BoardCommentAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mLayoutInflater = LayoutInflater.from(context);

        imageLoader = new ImageLoader(mContext);
        imageLoader.setDefaultImageResource(R.drawable.ic_spinner, true);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ViewHolder holder = (ViewHolder) view.getTag();

        // Columns are looked up by name on every bind, so the cursor must carry id, group_id,
        // body, user_name, created and mime.
        final int id = cursor.getInt(cursor.getColumnIndex("id"));
        final int groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
        final String body = cursor.getString(cursor.getColumnIndex("body"));
        final String author = cursor.getString(cursor.getColumnIndex("user_name"));
        String created = cursor.getString(cursor.getColumnIndex("created"));
        final String mime = cursor.getString(cursor.getColumnIndex("mime"));

        // The created string is parsed with the app's dateformat resource and then shown in
        // yyyy/MM/dd HH:mm form.
        final Date createdDate = Utility.parseDate(mContext.getString(R.string.dateformat), created);
        created = Utility.strftime(createdDate, "yyyy/MM/dd HH:mm");

        holder.boardId = id;
        holder.bodyTextView.setText(body);
        holder.authorTextView.setText(author);
        holder.createdTextView.setText(created);

        // Only a MIME type starting with image/ gets a thumbnail; a null mime is treated as no
        // attachment.
        if (mime != null && mime.startsWith("image/")) {
            String url = Utility.getBaseUrl(mContext);
            url += String.format(mContext.getString(R.string.api_path_board_attachment), groupId, id);
            holder.attachmentImageView.setVisibility(View.VISIBLE);
            // The requested image size is the comment attachment width dimension, in pixels.
            final int requireSize = mContext.getResources().getDimensionPixelSize(R.dimen.width_comment_attachment);
            imageLoader.DisplayImage(url, holder.attachmentImageView, requireSize);
        }
        else {
            // A recycled row may still hold an earlier comment's image, so the drawable is cleared
            // as well as hidden.
            holder.attachmentImageView.setImageResource(0);
            holder.attachmentImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = mLayoutInflater.inflate(mItemLayout, null);
        ViewHolder holder = new ViewHolder();
        holder.bodyTextView = (TextView) view.findViewById(R.id.bodyTextView);
        holder.authorTextView = (TextView) view.findViewById(R.id.authorTextView);
        holder.createdTextView = (TextView) view.findViewById(R.id.createdTextView);
        holder.attachmentImageView = (ImageView) view.findViewById(R.id.attachmentImageView);
        view.setTag(holder);
        return view;
    }

    /**
     * boardId holds the id of the comment last bound to this row, or -1 before any bind.
     */
    public static class ViewHolder {
        public Integer boardId = -1;
        public TextView bodyTextView;
        public TextView authorTextView;
        public TextView createdTextView;
        public ImageView attachmentImageView;
    }

}
