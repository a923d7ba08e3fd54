/*
 * Fixed, read-only list shown in place of the enquete list when there is nothing to list. It holds
 * an active header with a count of zero, its empty message, an expired header with a count of
 * zero, and that section's empty message. Each entry's key is its view type, so getItemViewType
 * reads it directly and getView picks either the header layout passed in or a plain text row. The
 * contents never change and no row is enabled, so observers are not kept.
 */
package jp.allania.android.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.allania.android.R;
import jp.allania.android.object.Entry;

/**
 * 要素に関係なくリストを見せる必要がある時に使う空のアダプター
 */
public class EnqueteEmptyListAdapter implements ListAdapter {

    private static final String TAG = EnqueteEmptyListAdapter.class.getSimpleName();

    private LayoutInflater mLayoutInflater;
    /**
     * The four entries are built in the constructor in display order. Each key is VIEW_TYPE_HEADER
     * or VIEW_TYPE_BODY, and each value is the text shown.
     */
    private ArrayList<Entry<Integer, String>> mList;
    private final int mHeaderRes;
    private final Context mContext;

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_BODY = 1;
    // ヘッダーと本文の2種類
    private static final int VIEW_TYPE_COUNT = 2;

    public EnqueteEmptyListAdapter(Context context, int headerLayout) {
        mList = new ArrayList<Entry<Integer, String>>();
        mLayoutInflater = LayoutInflater.from(context);
        mHeaderRes = headerLayout;
        mContext = context;

        // The header text is the active-list format string filled with a count of 0.
        Entry<Integer, String> activeHeaderValue = new Entry<Integer, String>(
            VIEW_TYPE_HEADER,
            String.format(context.getString(R.string.str_active_enquete_list), 0)
        );
        mList.add(activeHeaderValue);
        Entry<Integer, String> activeEmptyValue = new Entry<Integer, String>(
            VIEW_TYPE_BODY,
            context.getString(R.string.str_active_enquete_empty)
        );
        mList.add(activeEmptyValue);
        Entry<Integer, String> expiredHeaderValue = new Entry<Integer, String>(
            VIEW_TYPE_HEADER,
            String.format(context.getString(R.string.str_expired_enquete_list), 0)
        );
        mList.add(expiredHeaderValue);
        Entry<Integer, String> expiredEmptyValue = new Entry<Integer, String>(
            VIEW_TYPE_BODY,
            context.getString(R.string.str_expired_enquete_empty)
        );
        mList.add(expiredEmptyValue);
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public boolean isEmpty() {
        // 空リストでも表示させる
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        // Not implemented
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        // Not implemented
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Entry<Integer, String> getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids; the list is fixed, yet hasStableIds still reports false.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        final Entry<Integer, String> item = getItem(position);
        // Returns 0 for headers and 1 for message rows, matching a view type count of 2. A
        // recycled convertView therefore always comes from a row of the same type.
        return item.getKey();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int viewType = getItemViewType(position);

        if (viewType == VIEW_TYPE_BODY) {
            // A recycled view is reused as is; its text and styling are reapplied below.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(android.R.layout.simple_list_item_1, null);
            }
            if (convertView != null) {
                final TextView textView1 = (TextView)convertView.findViewById(android.R.id.text1);
                final Entry<Integer, String> titleValue = mList.get(position);
                textView1.setText(titleValue.getValue());

                // Message rows get a height of 100 px, 14 sp text (setTextSize's default unit) and
                // gray text color.
                textView1.setHeight(100);
                textView1.setMinimumHeight(100);
                textView1.setTextSize(14);
                textView1.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            }
        }
        else {
            if (convertView == null) {
                // Header rows use the layout given to the constructor, which must contain a
                // TextView with id sectionTitle.
                convertView = mLayoutInflater.inflate(mHeaderRes, null);
            }
            if (convertView != null) {
                final TextView textView = (TextView)convertView.findViewById(R.id.sectionTitle);
                final Entry<Integer, String> sectionTitle = mList.get(position);
                textView.setText(sectionTitle.getValue());
            }
        }

        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
