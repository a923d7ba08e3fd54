/*
 * Shows enquete choices from a cursor as checkable rows, each with a title. Each row's frame is
 * chosen by its position so the rows read as one rounded box. The id and position lookups move the
 * same cursor that binding uses, so code that depends on the cursor's position must reposition it
 * after calling them.
 */
package jp.allania.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import jp.allania.android.R;

public class EnqueteChoiceAdapter extends CursorAdapter {

    private static final String TAG = EnqueteChoiceAdapter.class.getSimpleName();

    private int mItemLayout = R.layout.item_enquete_choice;

    private LayoutInflater mLayoutInflater;

    /**
     * Background drawables for the first, middle and last rows of a list with more than one row.
     */
    private int mTopBackgroundRes = R.drawable.border_top_round_frame;
    private int mMiddleBackgroundRes = R.drawable.border_frame;
    private int mBottomBackgroundRes = R.drawable.border_bottom_round_frame;

    public EnqueteChoiceAdapter(Context context, Cursor c) {
        super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);

        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Returns the id column at the given cursor position, or -1 when the cursor cannot move there.
     * The cursor is left on that row.
     */
    public Integer get(final int position) {
        final Cursor cursor = getCursor();
        int value = -1;
        if (cursor.moveToPosition(position)) {
            value = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
        }
        return value;
    }

    /**
     * Scans from the first row and returns the first position whose id matches. It returns -1 for
     * a null or empty cursor or when nothing matches. Example: ids 7, 9, 12 with target 9 give 1.
     */
    public Integer getPositionById(int targetId) {
        final Cursor cursor = getCursor();
        int position = -1;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            final int idIndex = cursor.getColumnIndex("id");
            do {
                int id = cursor.getInt(idIndex);
                if (id == targetId) {
                    position = cursor.getPosition();
                    break;
                }
            }
            while (cursor.moveToNext());
        }
        return position;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ViewHolder holder = (ViewHolder) view.getTag();

        final int id = cursor.getInt(cursor.getColumnIndex("id"));
        final String title = cursor.getString(cursor.getColumnIndex("title"));

        holder.id = id;
        holder.titleTextView.setText(title);

        // 先頭・末尾・中間で枠の背景を切り替える
        final int pos = cursor.getPosition();
        // A single row keeps the layout's own background. With three rows, position 0 gets the top
        // frame, 2 the bottom frame and 1 the middle frame.
        if (getCount() != 1 && view != null) {
            if (pos == 0) {
                holder.titleTextView.setBackgroundResource(mTopBackgroundRes);
            }
            else if (pos == getCount() - 1) {
                holder.titleTextView.setBackgroundResource(mBottomBackgroundRes);
            }
            else {
                holder.titleTextView.setBackgroundResource(mMiddleBackgroundRes);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = super.getView(position, convertView, parent);
        return view;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = mLayoutInflater.inflate(mItemLayout, null);

        ViewHolder holder = new ViewHolder();
        // The row layout must hold a CheckedTextView with id text1, or this cast throws.
        holder.titleTextView = (CheckedTextView) view.findViewById(android.R.id.text1);

        view.setTag(holder);
        return view;
    }

    public static class ViewHolder {
        public Integer id = -1;
        public CheckedTextView titleTextView;
    }
}
