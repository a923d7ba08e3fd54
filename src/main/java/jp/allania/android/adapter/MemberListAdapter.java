/*
 * Binds cursor rows with user_id and name columns to list items. The name goes in the layout's
 * text1 view, and the user ID is kept in a ViewHolder tag. newView inflates the item layout and
 * attaches the holder. bindView fills the holder and, when position backgrounds are configured,
 * picks the top, middle, bottom or single-row background from the row's position. get reads a user
 * ID straight from the cursor.
 */
package jp.allania.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MemberListAdapter extends CursorAdapter {

	private static final String TAG = MemberListAdapter.class.getSimpleName();

	private LayoutInflater mLayoutInflater;
	/**
	 * Any replacement layout must contain a TextView with id text1, because newView looks the name
	 * view up by that id.
	 */
	private int mItemLayout = android.R.layout.simple_list_item_1;
	private int mTopBackgroundRes = -1;;
	/**
	 * -1 means unset; bindView checks only this middle value to decide whether to apply any of the
	 * four backgrounds.
	 */
	private int mMiddleBackgroundRes = -1;
	private int mBottomBackgroundRes = -1;
	private int mOneBackgroundRes = -1;

	static public class ViewHolder {
		public TextView nameTextView;
		public Integer userId = -1; // ユーザーID
	}

	// カーソル内データと紐づくアイテムオブジェクトを返すメソッド
	public Integer get(int position) {

		Cursor c = getCursor();
		Integer userId = -1;
		// Returns -1 when the cursor cannot move to position, such as a position at or past the
		// row count.
		if (c.moveToPosition(position)) {
			userId = c.getInt(c.getColumnIndexOrThrow("user_id"));
		}
		return userId;
	}

	public MemberListAdapter(Context context, Cursor c, int flags,
			int itemLayout, int topBackgroundRes, int middleBackgroundRes,
			int bottomBackgroundRes, int oneBackgroundRes) {
		this(context, c, flags, itemLayout);
		mTopBackgroundRes = topBackgroundRes;
		mMiddleBackgroundRes = middleBackgroundRes;
		mBottomBackgroundRes = bottomBackgroundRes;
		mOneBackgroundRes = oneBackgroundRes;
	}

	public MemberListAdapter(Context context, Cursor c, int flags,
			int itemLayout) {
		this(context, c, flags);
		mItemLayout = itemLayout;
	}

	public MemberListAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final ViewHolder holder = (ViewHolder) view.getTag();

		Integer memberList_userId = cursor.getInt(cursor.getColumnIndexOrThrow("user_id"));
		String memberList_name = cursor.getString(cursor.getColumnIndexOrThrow("name"));

		holder.userId = memberList_userId;
		holder.nameTextView.setText(memberList_name);

		// 位置に応じて背景を切り替える（先頭・中間・末尾・1件のみ）
		int idx = cursor.getPosition();
		// With 3 rows, index 0 gets the top background, 1 the middle and 2 the bottom. A cursor
		// with a single row gets the one-row background instead.
		if (mMiddleBackgroundRes != -1) {
			if (getCount() != 1) {
				if (idx == 0) {
					view.setBackgroundResource(mTopBackgroundRes);
				} else if (idx == (this.getCount() - 1)) {
					view.setBackgroundResource(mBottomBackgroundRes);
				} else {
					view.setBackgroundResource(mMiddleBackgroundRes);
				}
			} else {
				view.setBackgroundResource(mOneBackgroundRes);
			}
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = mLayoutInflater.inflate(mItemLayout, null);

		final ViewHolder holder = new ViewHolder();
		holder.nameTextView = (TextView) view
				.findViewById(android.R.id.text1);
		// Both values are in pixels, not density-independent units, so rows keep the same pixel
		// height of 80 on every screen.
		holder.nameTextView.setHeight(80);
		holder.nameTextView.setMinimumHeight(80);

		// View タグに ViewHolder を設定
		view.setTag(holder);
		return view;
	}

}
