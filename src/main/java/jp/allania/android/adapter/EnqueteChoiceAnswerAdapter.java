/*
 * Shows enquete choices with their answer counts, one framed row per cursor row, using top, middle
 * and bottom frames. newView sizes the title and caches both TextViews. bindView fills them from
 * the id, title and answered columns.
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

public class EnqueteChoiceAnswerAdapter extends CursorAdapter {

    private static final String TAG = EnqueteChoiceAnswerAdapter.class.getSimpleName();

    private int mItemLayout = R.layout.item_enquete_choice_answer_count;

    private LayoutInflater mLayoutInflater;


    private int mTopBackgroundRes = R.drawable.border_top_round_frame;
    private int mMiddleBackgroundRes = R.drawable.border_frame;
    private int mBottomBackgroundRes = R.drawable.border_bottom_round_frame;

    public EnqueteChoiceAnswerAdapter(Context context, Cursor c) {
        super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);

        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Returns the id at the given position, or -1 if the cursor cannot move there, and leaves the
     * cursor on that row.
     */
    public Integer get(final int position) {
        final Cursor cursor = getCursor();
        int value = -1;
        if (cursor.moveToPosition(position)) {
            value = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
        }
        return value;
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
        // answered is read as a string and shown unchanged.
        final String answered = cursor.getString(cursor.getColumnIndex("answered"));

        holder.id = id;
        holder.titleTextView.setText(title);
        holder.answerCountTextView.setText(answered);

        // 先頭・末尾・中間で枠の背景を切り替える
        final int pos = cursor.getPosition();
        // The first row gets the top frame, the last the bottom frame and the rest the middle
        // frame; a one-row list keeps the layout background. Example: with four rows, positions 1
        // and 2 get the middle frame.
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
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = mLayoutInflater.inflate(mItemLayout, null);

        ViewHolder holder = new ViewHolder();
        holder.titleTextView = (TextView) view.findViewById(android.R.id.text1);
        // setHeight and setMinimumHeight take pixels, so this 60 is not scaled for screen density.
        holder.titleTextView.setHeight(60);
        holder.titleTextView.setMinimumHeight(60);
        holder.answerCountTextView = (TextView) view.findViewById(R.id.answerCountTextView);

        view.setTag(holder);
        return view;
    }

    public static class ViewHolder {
        public Integer id = -1;
        public TextView titleTextView;
        public TextView answerCountTextView;
    }
}
