/*
 * Lists enquetes from a cursor with up to two section headers placed among the rows: one above
 * active enquetes and one above those whose deadline has passed, each with a count.
 * calculateSectionHeaders scans deadlines and records header positions in mSections, and getCount
 * adds those headers to the cursor's rows. getItemViewType treats any position that is a key of
 * mSections as a header, and getSectionForPosition subtracts earlier headers to reach the cursor
 * row. Headers are rebuilt when the cursor is swapped or the data set changes, and bindView colors
 * each row by its deadline.
 */
package jp.allania.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.TimeZone;

import jp.allania.android.R;
import jp.allania.android.util.Utility;

public class EnqueteListAdapter extends CursorAdapter {
    private static final String TAG = EnqueteListAdapter.class.getSimpleName();
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_BODY = 1;
    private static final int SECTION_ACTIVE = 0;
    private static final int SECTION_EXPIRED = 1;
    // ヘッダーと本文の2種類
    private static final int VIEW_TYPE_COUNT = 2;

    private int mItemLayout = R.layout.item_enquete;
    private LayoutInflater mLayoutInflater;
    private final int mHeaderRes;

    /**
     * Cursor rows plus header rows; this, not the cursor's count, bounds the positions the list
     * asks for.
     */
    private int mCount;
    /**
     * Maps the list positions of header rows to their titles. Insertion order keeps the active
     * header at 0 ahead of the expired one when iterating.
     */
    private LinkedHashMap<Integer, String> mSections;

    /**
     * Deadlines and the current time are both read in this zone.
     */
    private TimeZone mTimeZone;

    public EnqueteListAdapter(Context context, Cursor c, int flags, int headerLayout) {
        super(context, c, flags);

        mSections = new LinkedHashMap<Integer, String>();
        mTimeZone = TimeZone.getTimeZone("Asia/Tokyo");

        // With a null cursor the sections stay empty and mCount stays 0 until a cursor is swapped
        // in.
        if (c != null) {
            calculateSectionHeaders();
            updateCount(c);
        }

        mLayoutInflater = LayoutInflater.from(context);
        mHeaderRes = headerLayout;
    }

    @Override
    protected void onContentChanged() {
        // Rebuilds headers from the current cursor before the base class handles the content
        // change.
        calculateSectionHeaders();
        super.onContentChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Keeps the headers and mCount in step with the cursor before observers are notified.
        calculateSectionHeaders();
        updateCount(getCursor());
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
        // ヘッダーはクリック不可
        return getItemViewType(position) != VIEW_TYPE_HEADER;
    }

    /**
     * Takes a list position. It returns position + 1 if a header sits there, else the position
     * unchanged, so comparing the result with the input tells whether the position is a header.
     */
    private int getPositionForSection(int section) {
        if (mSections.containsKey(section)) {
            return section + 1;
        }
        else {
            return section;
        }
    }

    /**
     * Maps a list position to a cursor row by subtracting the headers before it. Example: with
     * keys 0 and 3 (two active rows), position 1 passes key 0 only and gives row 0. Position 4
     * passes both keys and gives row 2, the first expired row.
     */
    private int getSectionForPosition(int position) {
        int section = 0;
        for (Integer pos : mSections.keySet()) {
            if (position <= pos) {
                break;
            }
            ++section;
        }
        return position - section;
    }

    @Override
    public Object getItem(int position) {
        if (getItemViewType(position) == VIEW_TYPE_BODY) {
            // Body rows are looked up at their cursor row, not at their list position.
            return super.getItem(getSectionForPosition(position));
        }
        else {
            return super.getItem(position);
        }
    }

    @Override
    public long getItemId(int position) {
        if (getItemViewType(position) == VIEW_TYPE_BODY) {
            return super.getItemId(getSectionForPosition(position));
        }
        else {
            return super.getItemId(position);
        }
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // Closes the replaced cursor, whereas swapCursor hands it back to the caller.
        final Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        final Cursor oldCursor = super.swapCursor(newCursor);
        // A null cursor clears the headers and count.
        if (newCursor != null) {
            calculateSectionHeaders();
            updateCount(newCursor);
        }
        else {
            mSections = new LinkedHashMap<Integer, String>();
            mCount = 0;
        }
        return oldCursor;
    }

    @Override
    public int getItemViewType(int position) {
        // A position is a header only when it is a key of mSections.
        if (position == getPositionForSection(position)) {
            return VIEW_TYPE_BODY;
        }
        else {
            return VIEW_TYPE_HEADER;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        if (getItemViewType(position) == VIEW_TYPE_BODY) {
            // CursorAdapter.getItem returns null when it holds no valid cursor; the header layout
            // is then inflated as a placeholder row.
            final Cursor cursor = (Cursor)getItem(position);
            if (cursor == null) {
                view = mLayoutInflater.inflate(mHeaderRes, null);
            }
            else {
                final int mapCursorPos = getSectionForPosition(position);
                // The base getView works in cursor rows, so it gets the mapped position, not the
                // list position.
                cursor.moveToPosition(mapCursorPos);

                view = super.getView(mapCursorPos, convertView, parent);
            }
        }
        else {
            final HeaderViewHolder holder;
            // With two view types, a recycled header view always carries a HeaderViewHolder tag.
            if (convertView == null) {
                holder = new HeaderViewHolder();

                convertView = mLayoutInflater.inflate(mHeaderRes, null);
                if (convertView != null) {
                    holder.textView = (TextView)convertView.findViewById(R.id.sectionTitle);
                    convertView.setTag(holder);
                }
            }
            else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            final TextView sectionText = holder.textView;
            // The title is found by list position, the key under which calculateSectionHeaders
            // stored it.
            final String sectionTitle = mSections.get(position);

            sectionText.setText(sectionTitle);

            view = convertView;
        }

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ViewHolder holder = (ViewHolder) view.getTag();

        final int id = cursor.getInt(cursor.getColumnIndex("id"));
        final String title = cursor.getString(cursor.getColumnIndex("title"));
        final String author = cursor.getString(cursor.getColumnIndex("name"));
        String deadline = cursor.getString(cursor.getColumnIndex("deadline"));

        // The deadline is parsed with the dateformat resource and shown in yyyy/MM/dd HH:mm form.
        // It is also kept as a calendar for the color test below.
        final Date deadlineDate = Utility.parseDate(mContext.getString(R.string.dateformat), deadline);
        deadline = Utility.strftime(deadlineDate, "yyyy/MM/dd HH:mm");
        final Calendar deadlineCal = GregorianCalendar.getInstance(mTimeZone);
        deadlineCal.setTime(deadlineDate);

        final Calendar now = GregorianCalendar.getInstance(mTimeZone);

        holder.enqueteId = id;
        // A recycled row may come from an expired enquete.
        holder.enqueteIsExpired = false;
        holder.titleTextView.setText(title);
        holder.authorTextView.setText(author);
        holder.deadlineTextView.setText(deadline);
        // A deadline before now marks the poll expired. Otherwise a deadline less than
        // DateUtils.DAY_IN_MILLIS = 86,400,000 ms (24 hours) away turns red.
        if (deadlineCal.compareTo(now) < 0) {
            // 期限が過ぎている
            holder.enqueteIsExpired = true;
            holder.titleTextView.setTextColor(mContext.getResources().getColor(R.color.text_black));
            holder.deadlineTextView.setTextColor(mContext.getResources().getColor(R.color.text_black));
        }
        else if (deadlineCal.getTimeInMillis() - now.getTimeInMillis() < DateUtils.DAY_IN_MILLIS) {
            // 24h以内に締め切られるものは赤色表示
            holder.titleTextView.setTextColor(mContext.getResources().getColor(R.color.text_red));
            holder.deadlineTextView.setTextColor(mContext.getResources().getColor(R.color.text_red));
        }
        else {
            // それ以外は黒色
            holder.titleTextView.setTextColor(mContext.getResources().getColor(R.color.text_black));
            holder.deadlineTextView.setTextColor(mContext.getResources().getColor(R.color.text_black));
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = mLayoutInflater.inflate(mItemLayout, null);

        ViewHolder holder = new ViewHolder();
        holder.titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        holder.authorTextView = (TextView) view.findViewById(R.id.authorTextView);
        holder.deadlineTextView = (TextView) view.findViewById(R.id.deadlineTextView);

        view.setTag(holder);
        return view;
    }

    /**
     * Calculates the section headers based on cursor data
     */
    private synchronized void calculateSectionHeaders() {
        // A null or closed cursor leaves the previous headers in place.
        final Cursor cursor = getCursor();
        if (cursor == null || cursor.isClosed()) {
            return;
        }

        // Resetting to -1 makes the first moveToNext land on row 0.
        cursor.moveToPosition(-1);
        mSections = new LinkedHashMap<Integer, String>();

        int i = 0;
        final Calendar now = GregorianCalendar.getInstance(mTimeZone);
        // Stops at the first row whose deadline is before now. If none has passed, no headers are
        // added and list positions map straight to cursor rows.
        while (cursor.moveToNext()) {
            String deadline = cursor.getString(cursor.getColumnIndex("deadline"));
            Date deadlineDate = Utility.parseDate(mContext.getString(R.string.dateformat), deadline);

            Calendar deadlineCal = GregorianCalendar.getInstance(mTimeZone);
            deadlineCal.setTime(deadlineDate);

            // Rows before this one count as active and the rest as expired, so the counts match
            // only when the cursor lists every active row before any expired one. Example: five
            // rows with the third expired give i = 2, headers at 0 (two active) and 3 (three
            // expired), and seven list positions.
            if (deadlineCal.compareTo(now) < 0) {
                mSections.put(SECTION_ACTIVE, String.format(mContext.getString(R.string.str_active_enquete_list), i));
                mSections.put(i + 1, String.format(mContext.getString(R.string.str_expired_enquete_list), cursor.getCount() - i));
                break;
            }
            ++i;
        }
    }

    private void updateCount(Cursor c) {
        // Adds two headers when any deadline has passed, otherwise none.
        mCount = c.getCount() + mSections.size();
    }

    public static class ViewHolder {
        /**
         * enqueteId is -1 until bound; enqueteIsExpired is set again on each bind from the
         * deadline.
         */
        public Integer enqueteId = -1;
        public boolean enqueteIsExpired = false;
        public TextView titleTextView;
        public TextView authorTextView;
        public TextView deadlineTextView;
    }

    public static class HeaderViewHolder {
        public TextView textView;
    }
}
