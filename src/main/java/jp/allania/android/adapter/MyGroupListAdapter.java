/*
 * Lists groups from a cursor and inserts a header row wherever the parent category title changes,
 * so the list has more positions than the cursor has rows. calculateSectionHeaders maps list
 * positions to header titles, and mCount caches cursor rows plus headers. The position methods use
 * that map to translate list positions into cursor rows. getView renders headers itself and passes
 * body positions, mapped to rows, to CursorAdapter, which calls newView and bindView. The map and
 * the count must be rebuilt together when the cursor changes.
 */
package jp.allania.android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedHashMap;

import jp.allania.android.R;
import jp.allania.android.util.ImageLoader;
import jp.allania.android.util.Log;
import jp.allania.android.util.Utility;

public class MyGroupListAdapter extends CursorAdapter {
    private static final String TAG = MyGroupListAdapter.class.getSimpleName();

    /**
     * Keys are the list positions of header rows, stored in ascending order, and values are their
     * titles. The position mapping depends on this insertion order.
     */
    private LinkedHashMap<Integer, String> sections = new LinkedHashMap<Integer, String>();

    private LayoutInflater mLayoutInflater;
    private int mHeaderRes;
    /**
     * Total list positions, cursor rows plus headers; getCount returns this instead of the
     * cursor's row count.
     */
    private int mCount = 0;
    private ImageLoader imageLoader;

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_BODY = 1;
    private static final int VIEW_TYPE_COUNT = 2;

    public MyGroupListAdapter(Context context, Cursor c, int flags, int headerLayout) {
        super(context, c, flags);

        // With a null cursor, no headers exist and the count stays 0 until a cursor is swapped in.
        if (c != null) {
            calculateSectionHeaders();
            mCount = c.getCount() + sections.size();
        }

        mLayoutInflater = LayoutInflater.from(context);
        mHeaderRes = headerLayout;

        imageLoader = new ImageLoader(context);
        imageLoader.setDefaultImageResource(R.drawable.group_empty_thumbnail);
    }

    @Override
    protected void onContentChanged() {
        calculateSectionHeaders();
        super.onContentChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        Log.trace();
        calculateSectionHeaders();
        mCount = getCursor().getCount() + sections.size();
        super.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == VIEW_TYPE_BODY;
    }

    /**
     * Takes a list position. It returns position + 1 when a header sits there and the position
     * itself otherwise, so getItemViewType treats a position as a body row only when no header key
     * equals it.
     */
    private int getPositionForSection(int section) {
        if (sections.containsKey(section)) {
            return section + 1;
        }
        return section;
    }

    private int getSectionForPosition(int position) {
        // Counts the headers placed before position, stopping at the first key at or past it. With
        // headers at 0 and 3, position 4 gives offset 2 and cursor row 2, and position 1 gives
        // offset 1 and row 0.
        int offset = 0;
        for (Integer i : sections.keySet()) {
            if (position <= i) {
                break;
            }
            offset++;
        }
        return position - offset;
    }

    @Override
    public Object getItem(int position) {
        // Body positions are mapped to their cursor row first; header positions pass through
        // unchanged.
        return (getItemViewType(position) == VIEW_TYPE_BODY) ? super.getItem(getSectionForPosition(position)) : super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return (getItemViewType(position) == VIEW_TYPE_BODY) ? super.getItemId(getSectionForPosition(position)) : super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return position == getPositionForSection(position) ? VIEW_TYPE_BODY : VIEW_TYPE_HEADER;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // Headers are rebuilt only after super.swapCursor, because calculateSectionHeaders reads
        // getCursor(). A null cursor clears the headers and count.
        Cursor oldCursor = super.swapCursor(newCursor);
        if (newCursor != null) {
            calculateSectionHeaders();
            mCount = newCursor.getCount() + sections.size();
        } else {
            calculateSectionHeaders();
            mCount = 0;
        }
        return oldCursor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == VIEW_TYPE_BODY) {
            // CursorAdapter.getItem moves the cursor to the mapped row and returns it, or returns
            // null when no valid cursor is set.
            final Cursor cursor = (Cursor) getItem(position);
            // TODO カーソルがnullとなるパターンを特定
            View v;
            if (cursor == null) {
                v = mLayoutInflater.inflate(mHeaderRes, null);
            } else {
                int mapCursorPos = getSectionForPosition(position);
                cursor.moveToPosition(mapCursorPos);
                // The row index, not the list position, is passed so that the super implementation
                // moves the cursor to the matching row before newView or bindView.
                v = super.getView(mapCursorPos, convertView, parent);
            }
            return v;
        }

        final HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mLayoutInflater.inflate(mHeaderRes, null);
            if (convertView != null) {
                holder.textView = (TextView) convertView.findViewById(R.id.sectionTitle);
                // View タグに ViewHolder を設定
                convertView.setTag(holder);
            }
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        TextView sectionText = holder.textView;
        // Header positions are exactly the map keys, so the title is looked up by list position.
        String sectionTitle = sections.get(position);
        sectionText.setText(sectionTitle);
        return convertView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Integer groupId = cursor.getInt(cursor.getColumnIndex("id"));

        final BodyViewHolder holder = (BodyViewHolder) view.getTag();

        // A recycled view may still show another group's thumbnail, so it is reset to the
        // placeholder before the new image is requested.
        if (holder.groupId.compareTo(groupId) != 0) {
            Log.d(TAG, "holder.groupId = " + holder.groupId + ", " + "currentGroupId = "
                    + groupId);
            holder.thumbnailView.setImageResource(R.drawable.group_empty_thumbnail);
        }
        String groupTitle = cursor.getString(cursor.getColumnIndex("name"));
        holder.titleTextView.setText(groupTitle);

        String baseUrl = Utility.getBaseUrl(mContext);
        // The group ID fills the API path format, which is appended to the server's base URL.
        String thumbnailUrl = baseUrl + String.format(context.getString(R.string.api_path_group_thumbnail), groupId);
        imageLoader.DisplayImage(thumbnailUrl, holder.thumbnailView);

        holder.groupId = groupId;

        // View タグに ViewHolder を設定
        view.setTag(holder);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = mLayoutInflater.inflate(R.layout.item_mygroup_list, parent, false);

        final BodyViewHolder holder = new BodyViewHolder();
        if (v != null) {
            holder.titleTextView = (TextView) v.findViewById(R.id.groupName);
            holder.thumbnailView = (ImageView) v.findViewById(R.id.groupThumbnailImageView);

            Resources resources = context.getResources();
            Drawable icon = resources.getDrawable(R.drawable.navigation_next_item);

            if (icon != null) {
                final int width = 32;
                final int height = 32;

                // setCompoundDrawables uses the drawable's bounds as given, so they are set to 32
                // by 32 pixels first; with empty bounds the arrow would draw nothing.
                icon.setBounds(0, 0, width, height);

                holder.titleTextView.setCompoundDrawables(null, null, icon, null);
            }

            // View タグに ViewHolder を設定
            v.setTag(holder);
        }
        return v;
    }

    public static class BodyViewHolder {
        public Integer groupId = -1; // グループID
        public TextView titleTextView; // グループ名
        public ImageView thumbnailView; // サムネイル画像
    }

    public static class HeaderViewHolder {
        public TextView textView;
    }

    // 親カテゴリが変わる位置にセクションヘッダーを挿入する
    private synchronized void calculateSectionHeaders() {
        String previous = "";
        int count = 0;
        int i = 0;

        Cursor cursor = getCursor();

        sections = new LinkedHashMap<Integer, String>();

        if (cursor != null) {
            // Rewinds before the scan, which leaves the cursor past its last row; later reads
            // reposition it explicitly.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                String category = cursor.getString(cursor
                        .getColumnIndex("group_parent_category_title"));
                if (previous != null && !previous.equals(category)) {
                    // A header's list position is the cursor row index plus the number of headers
                    // already inserted. For titles A, A, B with a header at row 0, row 2 puts one
                    // at 2 + 1 = 3. That gives five positions, with headers at 0 and 3.
                    sections.put(i + count, category);
                    previous = category;
                    count++;
                }
                i++;
            }
        }
    }
}
