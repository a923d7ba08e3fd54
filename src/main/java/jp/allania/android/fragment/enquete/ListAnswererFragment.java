/*
 * Lists the users who answered one enquete choice, named by the "ENQUETE_CHOICE_ID" argument. Two
 * independent reads run. Loader 0 queries the answerers-by-choice URI, passing the choice id as
 * its only selection argument, and feeds a private CursorAdapter that shows each "name". A
 * separate asynchronous query reads the choice row and puts its "title" into the navigation bar.
 * The only navigation offered is the back button.
 */
package jp.allania.android.fragment.enquete;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.allania.android.R;
import jp.allania.android.fragment.BaseListFragment;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.view.NavigationBar;

/**
 *
 * 選択肢の回答者リストを表示するFragment.
 *
 *
 */
public class ListAnswererFragment extends BaseListFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

	private static final String TAG = ListAnswererFragment.class.getSimpleName();

	/**
	 * Kept in a field so the asynchronous query callback can set the title later.
	 */
	private NavigationBar mNavigationBar;

	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_enquete_answerer, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mNavigationBar =
				(NavigationBar)getView().findViewById(R.id.navigationBar);

		mNavigationBar.showBackButton(this);

		// The fragment's arguments go in as loader args, where onCreateLoader reads the choice id.
		getLoaderManager().restartLoader(0, getArguments(), this);

		// 選択肢の取得
		showChoiceTitle(getChoiceId());
	}

	@Override
	public void onClick(View v) {

		// Only the left button is wired, through showBackButton.
		switch (v.getId()) {
			case R.id.navigationBarLeftButton:

				getActivity().onBackPressed();
				break;

			default:
				break;
		}
	}

	/**
	 * 選択肢IDを取得する.
	 *
	 * @return 選択肢ID
	 */
	private int getChoiceId() {
		// Gives 0 when the key is absent.
		return getArguments().getInt("ENQUETE_CHOICE_ID");
	}

	/**
	 * 選択タイトル.
	 * @param choiceId 選択肢ID
	 */
	private void showChoiceTitle(final int choiceId) {

		final String selection = "id = ?";
		final String[] selectionArg = {String.valueOf(choiceId)};

		AsyncQueryHandler asyncQueryHandler =
				new AsyncQueryHandler(getActivity().getContentResolver()) {

			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

				super.onQueryComplete(token, cookie, cursor);

				// When no row matches, the title is left unchanged; the cursor is closed in both
				// cases.
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();

						final int choiceTitleIdx =
								cursor.getColumnIndex("title");
						final String choiceTitle =
								cursor.getString(choiceTitleIdx);

						mNavigationBar.setTitleText(choiceTitle);
					}

					cursor.close();
				}
			}
		};

		asyncQueryHandler.startQuery(0, null,
				AllaniaProvider.EnqueteChoice.CONTENTS_URI,
				null, selection, selectionArg, null);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		final int choiceId = args.getInt
				("ENQUETE_CHOICE_ID");

		String[] selectionArgs = {String.valueOf(choiceId)};

		// The selection string is null, so how the single argument is applied depends on the
		// provider for this URI.
		return new CursorLoader(getActivity(),
				AllaniaProvider.EnqueteAnswerer.CONTENTS_BY_CHOICE_URI,
				null, null, selectionArgs, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		// A new adapter is built on each load and registered for content changes on its cursor.
		CursorAdapter adapter =
				new EnqueteChoiceAnswererAdapter(getActivity(), cursor,
						CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

		setListAdapter(adapter);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}


	/**
	 * Each row is a single text line from the platform's simple_list_item_1 layout, showing one
	 * answerer's name.
	 */
	private class EnqueteChoiceAnswererAdapter extends CursorAdapter {

		private LayoutInflater mLayoutInflater;
		private int mItemLayout = android.R.layout.simple_list_item_1;

		public EnqueteChoiceAnswererAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {

			// Inflated with no parent, so the row height is set explicitly below.
			View view = mLayoutInflater.inflate(mItemLayout, null);
			ViewHolder vh = new ViewHolder();

			vh.textView = (TextView)view.findViewById(android.R.id.text1);
			// Both calls take pixels, so the row is fixed at 80 pixels whatever the screen
			// density.
			vh.textView.setHeight(80);
			vh.textView.setMinimumHeight(80);

			view.setTag(vh);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			ViewHolder vh = (ViewHolder)view.getTag();

			// The "id" and "name" columns are looked up again on each bind; getColumnIndex returns
			// -1 for a missing column.
			final int id = cursor.getInt(cursor.getColumnIndex("id"));
			final String title = cursor.getString(cursor.getColumnIndex("name"));

			vh.id = id;
			vh.textView.setText(title);
		}

		private class ViewHolder {
			/** ID */
			public Integer id = -1;
			/** 回答者 */
			public TextView textView;
		}
	}
}
