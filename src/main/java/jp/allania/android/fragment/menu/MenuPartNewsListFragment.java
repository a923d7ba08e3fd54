package jp.allania.android.fragment.menu;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import jp.allania.android.R;
import jp.allania.android.adapter.NewsListAdapter;
import jp.allania.android.fragment.BaseListFragment;
import jp.allania.android.object.News;
import jp.allania.android.task.AsyncResult;
import jp.allania.android.task.loader.GetNewsListLoader;
import jp.allania.android.task.loader.AllaniaLoaderCallback;

/**
 * ニュース一覧Fragment.
 */
public class MenuPartNewsListFragment extends BaseListFragment
		implements AllaniaLoaderCallback, AdapterView.OnItemClickListener {
	/*
	 * Class Static Variables.
	 */
	private static final String TAG = MenuPartNewsListFragment.class.getSimpleName();
	
	/* (Non Javadoc)
	 * @see jp.allania.android.fragment.BaseFragment#onCreateViewSafe(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_menu_part_news, container, false);
	}
	
	/* (Non Javadoc)
	 * @see jp.allania.android.fragment.BaseFragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The loader id is scoped to the activity's LoaderManager, so it must not clash with other
		// loaders there. Restarting discards any earlier load, so each onActivityCreated fetches
		// the list again.
		getActivity().getSupportLoaderManager().restartLoader(GetNewsListLoader.LOADER_ID, null,
				new GetNewsListLoader(getActivity(), this));
		
		ListView listView = getListView();
		
		if (listView != null) {
			listView.setOnItemClickListener(this);
		}
	}

	/* (Non Javadoc)
	 * @see jp.allania.android.task.loader.AllaniaLoaderCallback#onLoaderFinished(android.support.v4.content.Loader, jp.allania.android.task.AsyncResult)
	 */
	@Override
	public void onLoaderFinished(Loader<AsyncResult<?>> loader, AsyncResult<?> result) {
		// On an error or null data the adapter is left as it was, so the list keeps any previous
		// content.
		if (result.getException() == null) {
			// Assumes GetNewsListLoader delivers an ArrayList of News; any other type fails here
			// with ClassCastException.
			@SuppressWarnings("unchecked")
			ArrayList<News> newsList = (ArrayList<News>)result.getData();

			if (newsList != null) {
				NewsListAdapter adapter = new NewsListAdapter(getActivity(), newsList);
				setListAdapter(adapter);
			}
		}
	}
	
	/* (Non Javadoc)
	 * @see jp.allania.android.task.loader.AllaniaLoaderCallback#onLoaderReset(android.support.v4.content.Loader)
	 */
	@Override
	public void onLoaderReset(Loader<AsyncResult<?>> loader) {
		// Do nothing.
	}

	/* (Non Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NewsListAdapter adapter = (NewsListAdapter)getListAdapter();
		
		// The adapter is null until the first successful load, so clicks before then do nothing.
		if (adapter != null) {
			News item = adapter.getItem(position);
			
			if (item != null) {
				showWebViewActivity(item.getNewsUrl().toString(), item.getTitle());
			}
		}
	}

}
