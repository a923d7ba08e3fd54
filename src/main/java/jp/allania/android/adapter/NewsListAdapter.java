/*
 * Binds News items to list rows that show only the title. getView reuses a recycled row when one
 * is passed, taking its title view from the ViewHolder kept in the row's tag. It inflates
 * item_news_list with a new holder only when no row is offered, which saves a findViewById on each
 * bind.
 */
package jp.allania.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.allania.android.R;
import jp.allania.android.object.News;

/**
 * ニュース一覧アダプタ。
 * Rows use item_news_list: the news icon (fixed in the layout) and the title.
 */
public class NewsListAdapter extends ArrayAdapter<News> {

	private final LayoutInflater mInflater;

	public NewsListAdapter(Context context, ArrayList<News> newsList) {
		super(context, R.layout.item_news_list, newsList);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated against parent without attaching, so the row gets the parent's layout
			// params and the list attaches it itself.
			convertView = mInflater.inflate(R.layout.item_news_list, parent, false);
			holder = new ViewHolder();
			holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		News news = getItem(position);
		holder.titleTextView.setText(news.getTitle());

		return convertView;
	}

	static class ViewHolder {
		TextView titleTextView;
	}
}
