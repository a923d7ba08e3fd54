/*
 * Shows the results of an ended enquete on the screen inherited from EnqueteFragment. The choice
 * loader is pointed at a provider URI that gives answer counts per choice, and its cursor fills
 * EnqueteChoiceAnswerAdapter, while other loader ids are handled by the parent. Tapping a choice
 * pushes ListAnswererFragment with "ENQUETE_CHOICE_ID" added to the shared arguments. After a
 * deletion, the back stack is popped down to its second entry.
 */
package jp.allania.android.fragment.enquete;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.allania.android.R;
import jp.allania.android.adapter.EnqueteChoiceAnswerAdapter;
import jp.allania.android.fragment.dialog.ConfirmDialogFragment;
import jp.allania.android.fragment.dialog.EnqueteActionListDialogFragment;

/**
 *
 * アンケート結果を表示するFragmentクラス.
 *
 */
public class EnqueteResultFragment extends EnqueteFragment
				implements View.OnClickListener, ConfirmDialogFragment.OnConfirmListener,
						   EnqueteActionListDialogFragment.OnSelectListener, LoaderManager.LoaderCallbacks<Cursor>,
						   AdapterView.OnItemClickListener {

	private static final String TAG = EnqueteResultFragment.class.getSimpleName();

	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_enquete, container, false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// Set after the parent's setup so this fragment's row listener is the one in place.
		getListView().setOnItemClickListener(this);
	}

	@Override
	protected void addListViewHeaderAndFooter() {

		// Inflated without a parent and stored in the parent's mHeaderView field.
		mHeaderView = getLayoutInflater(null)
				.inflate(R.layout.header_enquete, null, false);

		ListView listView = getListView();

		// A header is added only while no adapter is set yet, since the list's adapter has not
		// been assigned at that point.
		if (listView != null && listView.getAdapter() == null) {
			listView.addHeaderView(mHeaderView, null, false);
		}
	}

	@Override
	protected void setEnqueteData(Cursor cursor) {
		super.setEnqueteData(cursor);
		// A single-choice enquete gets EnqueteFragment's own row listener there; here a tap opens the answerers.
		getListView().setOnItemClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected Loader<Cursor> createEnqueteChoiceLoader(Bundle args) {

		final int enqueteId = args.getInt("ENQUETE_ID");

		final String uriString = String.format("content://jp.allania.android.provider/enquete_choice_answer/%d/answer_count", enqueteId);

		// 選択肢を取得する.
		final Uri uri = Uri.parse(uriString);

		// No projection, selection or sort order is given, so the URI path alone decides which
		// rows come back.
		return new CursorLoader(getActivity(), uri, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		switch (loader.getId()) {
			// The choice loader gets the answer-count adapter. Every other id is left to
			// EnqueteFragment.
			case TAG_LOADER_ENQUETE_CHOICE:
				// 選択肢の表示.
				EnqueteChoiceAnswerAdapter adapter =
						new EnqueteChoiceAnswerAdapter(getActivity(), cursor);

				setListAdapter(adapter);

				break;
			default:
				super.onLoadFinished(loader, cursor);
		}


	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The holder from EnqueteChoiceAnswerAdapter supplies the choice id of the tapped row.
		final EnqueteChoiceAnswerAdapter.ViewHolder vh = (EnqueteChoiceAnswerAdapter.ViewHolder)view.getTag();

		try {

			final Bundle args = getArguments();
			Fragment fragment = new ListAnswererFragment();

			// These are the shared arguments, so ENQUETE_ID and GROUP_ID travel on to the answerer
			// list with the new choice id.
			args.putInt("ENQUETE_CHOICE_ID", vh.id);
			fragment.setArguments(args);

			pushFragment(fragment);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void deletedEnquete() {
		// 戻る
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Posted through the handler so the back stack changes on a later turn of that
				// handler's thread rather than inside the delete callback.
				FragmentManager fm = getFragmentManager();

				fm.getBackStackEntryCount();

				// Index 1 needs at least two stack entries; with flag 0 the pop is not inclusive,
				// so with four entries, indexes 2 and 3 are removed and index 1 is left on top.
				FragmentManager.BackStackEntry backStackEntry =
						fm.getBackStackEntryAt(1);

				fm.popBackStack(backStackEntry.getId(), 0);
			}
		});
	}
}
