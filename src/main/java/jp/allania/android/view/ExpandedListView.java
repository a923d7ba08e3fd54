/*
 * A list view that, on any draw where the item count has changed, sets its own height to hold
 * every row at once.
 */
package jp.allania.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * 拡張リストビュー
 * 
 * 
 */
public class ExpandedListView extends ListView {

	private int old_count = 0;
    private ViewGroup.LayoutParams params;

    public ExpandedListView(Context context,AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(getCount() != old_count) {
            // With no child row laid out yet, old_count becomes 0, so the next draw checks again.
            old_count = getChildAt(0) != null ? getCount() : 0;
            params = getLayoutParams();
            if (params != null) {
                // サイズを再設定
                params.height = old_count > 0 ? (getChildAt(0).getHeight() + getDividerHeight()) * getCount() : ViewGroup.LayoutParams.WRAP_CONTENT ;
                setLayoutParams(params);
            }
        }

        super.onDraw(canvas);
    }
}
