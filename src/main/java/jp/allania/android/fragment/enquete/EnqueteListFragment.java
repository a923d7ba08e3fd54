/*
 * Shows the enquetes of one group, chosen by the "GROUP_ID" argument. When the activity is
 * created, it starts EnqueteIntentService for that group and queries the group row on a background
 * thread. When that row arrives, it sets the title and list header, decides whether to show the
 * create button, and only then restarts loader 0. Loader 0 reads the group's enquetes, and that
 * cursor feeds either EnqueteListAdapter or the empty-list adapter. Tapping a row pushes a result
 * or answer fragment. The right button opens CreateEnqueteActivity, and an OK result from it
 * restarts the service.
 */
package jp.allania.android.fragment.enquete;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import jp.allania.android.R;
import jp.allania.android.activity.enquete.CreateEnqueteActivity;
import jp.allania.android.adapter.EnqueteEmptyListAdapter;
import jp.allania.android.adapter.EnqueteListAdapter;
import jp.allania.android.fragment.BaseListFragment;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.service.EnqueteIntentService;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.view.AllaniaBannerView;
import jp.allania.android.view.NavigationBar;

/**
 *
 * アンケートリストのFragment.
 *
 */
public class EnqueteListFragment extends BaseListFragment
								implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

	/**
	 * Request code that onActivityResult matches to recognise the return from
	 * CreateEnqueteActivity.
	 */
	private final int REQ_CREATE_ENQUETE = 3;

	/**
	 * Filled from the group row's "name" column inside the query callback and used for both the
	 * title and the header text.
	 */
	private String mGroupName;

	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_list_enquete, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		final Bundle args = getArguments();
		// With no arguments there is no group id to query, so the screen is left at once.
		if (args == null) {
			getActivity().onBackPressed();
			return;
		}

		// Bundle.getInt gives 0 when the key is absent, so a missing id queries group 0.
		final int groupId = args.getInt("GROUP_ID");

		Intent intent = new Intent(getActivity(), EnqueteIntentService.class);
		intent.putExtra("GROUP_ID", groupId);
		getActivity().startService(intent);

		((AllaniaBannerView)getView().findViewById(R.id.bannerView)).reloadBanner();

		final NavigationBar navigationBar =
				(NavigationBar)getView().findViewById(R.id.navigationBar);

		navigationBar.setRightButtonOnClickListener(this);
		navigationBar.showBackButton(this);

		TextView listHeader = (TextView)getView().findViewById(R.id.listHeader);
		// The header stays blank until the group query below returns and writes the group name
		// into it.
		listHeader.setText(null);

		getListView().setOnItemClickListener(this);

		// Defaults to 0 when no user id is stored; the admin test below also requires a non-zero
		// admin id, so user 0 never counts as admin.
		final int userId = ResourceUtil.getInstance(getActivity())
									   .getPreferenceInteger("KEY_USER_ID", 0);

		AsyncQueryHandler asyncQueryHandler = new AsyncQueryHandler(getActivity().getContentResolver()) {

			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

				super.onQueryComplete(token, cookie, cursor);

				if (cursor != null) {

					// The query returns asynchronously, possibly after the fragment is detached;
					// isAdded guards getLoaderManager and getString, which need an attached
					// fragment.
					if (cursor.getCount() > 0 && isAdded()) {
						cursor.moveToFirst();

						// The enquete list loads only after the group row is found, so if the
						// group is missing the list is never filled; the same args Bundle carries
						// GROUP_ID to onCreateLoader.
						getLoaderManager()
							.restartLoader(0, args, EnqueteListFragment.this);

						final int nameIndex = cursor.getColumnIndex("name");
						mGroupName = cursor.getString(nameIndex);

						navigationBar.setTitleText(mGroupName);

						final int groupIsPromoIndex = cursor.getColumnIndex("is_promotion");
						final int groupAdminUIDIndex = cursor.getColumnIndex("admin_user_id");

						final int adminUserId = cursor.getInt(groupAdminUIDIndex);

						boolean isPromo = cursor.getInt(groupIsPromoIndex) == 1;

						// For example, a promotion group (is_promotion 1) with admin_user_id 42
						// shows the button only to user 42, while a group with is_promotion 0
						// shows it to everyone.
						if (!isPromo || (adminUserId != 0 && userId == adminUserId)) {
							// イベントグループではないもしくは、管理人の場合のみ表示

							navigationBar.setRightButtonText(getString(R.string.str_create));
						}

						View view = getView();
						// The view may already be destroyed by the time the callback runs.
						if (view != null) {
							TextView listHeader = (TextView)view.findViewById(R.id.listHeader);
							listHeader.setText(String.format(getString(R.string.str_enquete_list_header), mGroupName));
						}
					}

					// Closed whether or not it held a row.
					cursor.close();
				}
			}
		};

		final String groupSelection = "id = ?";
		final String[] groupSelectionArg = { String.valueOf(groupId) };

		// Token 0 and the null cookie are not read by the callback.
		asyncQueryHandler.startQuery(0, null, AllaniaProvider.Group.CONTENT_URI,
						null, groupSelection, groupSelectionArg, null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The holder set by EnqueteListAdapter carries the enquete id and expiry flag that choose
		// the target fragment.
		final EnqueteListAdapter.ViewHolder vh = (EnqueteListAdapter.ViewHolder)view.getTag();

		try {

			final Bundle args = getArguments();

			Fragment fragment;

			if (vh.enqueteIsExpired) {
				// アンケートが終了済みの場合、結果表示Fragmentへ遷移する.
				fragment = new EnqueteResultFragment();
			} else {
				// アンケートが終了していない場合、回答Fragmentへ遷移する.
				fragment = new EnqueteFragment();
			}

			// This writes into this fragment's own argument Bundle, which the pushed fragment then
			// shares, so GROUP_ID comes along and each tap overwrites ENQUETE_ID.
			args.putInt("ENQUETE_ID", vh.enqueteId);
			fragment.setArguments(args);

			pushFragment(fragment);

		} catch (Exception e) {
			// Any failure, such as null arguments, is only printed, and no fragment is pushed.
			e.printStackTrace();
		}

	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {

		final int groupId = args.getInt("GROUP_ID");

		final String selection = "group_id = ? ";
		final String[] selectionArg = { String.valueOf(groupId) };

		// Rows are limited to the group, with the latest deadline first and ties broken by newest
		// creation time.
		CursorLoader cursorLoader = new CursorLoader(getActivity(),
									AllaniaProvider.Enquete.CONTENTS_URI,
									null,
									selection,
									selectionArg,
									"deadline DESC, created DESC");

		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader loader, Cursor cursor) {

		// An empty result gets a placeholder adapter, so the list shows the empty-list adapter's
		// content rather than nothing.
		if (cursor.getCount() > 0) {

			EnqueteListAdapter adapter =
					new EnqueteListAdapter(getActivity(), cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER,
						R.layout.section_header_mygroup_list);

			setListAdapter(adapter);

		} else {

			EnqueteEmptyListAdapter adapter =
					new EnqueteEmptyListAdapter(getActivity(), R.layout.section_header_mygroup_list);

			setListAdapter(adapter);
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	@Override
	public void onClick(View v) {

		// The left id comes from showBackButton and the right id from
		// setRightButtonOnClickListener, both registered in onActivityCreated.
		switch (v.getId()) {
			case R.id.navigationBarLeftButton:

				getActivity().onBackPressed();

				break;

			case R.id.navigationBarRightButton:
				createEnquete();
				break;

			default:
				break;
		}
	}

	/**
	 * アンケートを作成する.
	 * {@link NavigationBar} の右ボタンを押下した際に呼び出される.
	 */
	private void createEnquete() {

		final int groupId = getArguments().getInt("GROUP_ID");

		Intent intent = new Intent(getActivity(), CreateEnqueteActivity.class);
		intent.putExtra("GROUP_ID", groupId);
		startActivityForResult(intent, REQ_CREATE_ENQUETE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful return from the create screen restarts the service, using the same
		// arguments, which include GROUP_ID.
		if (requestCode == REQ_CREATE_ENQUETE && resultCode == Activity.RESULT_OK) {

			Bundle args = getArguments();

			// アンケート更新
			Intent intent = new Intent(getActivity(), EnqueteIntentService.class);
			intent.putExtras(args);
			getActivity().startService(intent);
		}
	}
}
