/*
 * A tab indicator that inflates the tabwidget layout and shows a title with an icon above it. Only
 * the three-argument constructor adds the inflated child; the other two constructors leave the
 * frame empty.
 */
package jp.allania.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.allania.android.R;

/**
 * タブインターフェース用カスタムビュー
 */
public class CustomTabContentView extends FrameLayout {
	LayoutInflater inflater;

	public CustomTabContentView(Context context) {
		super(context);
		Context ctx = context.getApplicationContext();
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public CustomTabContentView(Context context, AttributeSet attr) {
		this(context);
	}

	public CustomTabContentView(Context context, String title, Drawable icon) {
		this(context);

		View childview = inflater.inflate(R.layout.tabwidget, null);
		TextView tv = (TextView) childview.findViewById(R.id.tabWidgetText);

		tv.setText(title);
		// The icon goes in the top slot, above the text, at its intrinsic size.
		tv.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);

		addView(childview);
	}
}
