/*
 * Lists the user's groups from the provider's Group table through a cursor loader, with a banner,
 * a footer and a navigation bar whose buttons start group creation or send a reload broadcast.
 * Tapping a group row opens a group menu for that group. Once the views are set up, a URL-scheme
 * parameter saved in shared preferences can open a deep link. The deep link pushes a group menu, a
 * feature list and an item screen in turn, so Back walks up through them. The loader callbacks and
 * the list share mAdapter: each finished load swaps its cursor in and closes the replaced one.
 */
package jp.allania.android.fragment.group;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.allania.android.R;
import jp.allania.android.activity.group.CreateGroupActivity;
import jp.allania.android.adapter.MyGroupListAdapter;
import jp.allania.android.fragment.BaseListFragment;
import jp.allania.android.fragment.board.BoardListFragment;
import jp.allania.android.fragment.board.BoardThreadFragment;
import jp.allania.android.fragment.enquete.EnqueteFragment;
import jp.allania.android.fragment.enquete.EnqueteListFragment;
import jp.allania.android.fragment.schedule.GroupScheduleListFragment;
import jp.allania.android.fragment.schedule.ScheduleFragment;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.util.Log;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.util.StringUtil;
import jp.allania.android.view.AllaniaBannerView;
import jp.allania.android.view.NavigationBar;

public class MyGroupListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

	private static final String TAG = "MyGroupListFragment";
	/**
	 * Loader id given to initLoader; the callbacks never check it, so this fragment serves a
	 * single loader.
	 */
	private static final int ID = 10;
	private MyGroupListAdapter mAdapter;

	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mygroup_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View footerView = getLayoutInflater(null).inflate(R.layout.footer_mygroup_list, null, false);

		AllaniaBannerView banner = (AllaniaBannerView)getView().findViewById(R.id.bannerView);
		banner.reloadBanner();

		NavigationBar navigationBar = (NavigationBar)getView().findViewById(R.id.navigationBar);
		navigationBar.showReloadLeftButton(this);
		navigationBar.setRightButtonText(getString(R.string.str_create));
		navigationBar.setRightButtonOnClickListener(this);

		// The null check limits loader setup and adapter creation to the first onActivityCreated
		// on this instance; a recreated view on the same instance reuses both.
		if(mAdapter == null) {
			initLoader();
			mAdapter = new MyGroupListAdapter(getActivity(), null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, R.layout.section_header_mygroup_list);
		}

		ListView listView = getListView();
		// Passing false makes the footer unselectable. It is added before setAdapter, which older
		// Android versions require for footer views.
		listView.addFooterView(footerView, null, false);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyGroupListAdapter.BodyViewHolder holder = (MyGroupListAdapter.BodyViewHolder)view.getTag();
				// Rows with no holder or with groupId -1 are ignored, so only rows that carry a
				// real group id open a menu.
				if(holder != null && holder.groupId != -1) {
					replaceFragment(holder.groupId);
				}
			}
		});

		// URL Scheme で起動されてる場合の処理
		processScheme();
	}

	/**
	 * Splits the saved parameter on "/" and needs at least five parts with "g" at index 1. For
	 * example, "app/g/12/schedules/7" gives group 12, feature "schedules" and item 7, which opens
	 * schedule 7 of group 12.
	 */
	private void processScheme() {
		ResourceUtil res = ResourceUtil.getInstance(getActivity());
		String param = res.getSharedPreference().getString("url_scheme_parameter", null);
		Log.d("TRACE", "URL Scheme Parameter = " + param);

		String[] paramArray;
		String groupIdStr;
		if(param != null) {
			paramArray = param.split("/");
			if(paramArray != null && paramArray.length >= 5 && paramArray[1].equals("g")) {
				groupIdStr = paramArray[2];
				// Both the group id and the item id at index 4 are checked as numeric before
				// Integer.parseInt.
				if(StringUtil.isInteger(groupIdStr) && StringUtil.isInteger(paramArray[4])) {
					// A feature name other than the three below opens nothing, though the stored
					// parameters are still cleared.
					String feature = paramArray[3];
					if(feature.equals("enquetes")) {
						String enqueteIdStr = paramArray[4];
						showEnquete(Integer.parseInt(groupIdStr), Integer.parseInt(enqueteIdStr));
					} else if(feature.equals("schedules")) {
						String scheduleIdStr = paramArray[4];
						showSchedule(Integer.parseInt(groupIdStr), Integer.parseInt(scheduleIdStr));
					} else if(feature.equals("boards")) {
						String boardIdStr = paramArray[4];
						showBoard(Integer.parseInt(groupIdStr), Integer.parseInt(boardIdStr));
					}
				}

				// Both keys are removed whenever the parameter has the "g" shape, even if an id is
				// not numeric, so a link is acted on at most once. A parameter of any other shape
				// stays stored.
				res.removePreference("url_scheme_parameter");
				res.removePreference("url_scheme_tab");
			}
		}
	}

	/**
	 * Runs three separate transactions, each replacing the content container and adding a
	 * back-stack entry. The user lands on the enquete, and Back returns to the enquete list and
	 * then to the group menu. All three fragments get the same Bundle instance, which holds
	 * GROUP_ID and ENQUETE_ID.
	 */
	private void showEnquete(int groupId, int enqueteId) {
		Bundle bundle = new Bundle();
		bundle.putInt("GROUP_ID", groupId);
		bundle.putInt("ENQUETE_ID", enqueteId);

		// GroupMenu
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment fragment = new GroupMenuFragment();
		fragment.setArguments(bundle);
		ft.replace(R.id.content, fragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commit();

		// EnqueteList
		ft = getFragmentManager().beginTransaction();
		fragment = new EnqueteListFragment();
		fragment.setArguments(bundle);
		ft.replace(R.id.content, fragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commit();

		// Enquete
		ft = getFragmentManager().beginTransaction();
		fragment = new EnqueteFragment();
		fragment.setArguments(bundle);
		ft.replace(R.id.content, fragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Same three-step stack as showEnquete, ending on the board thread; the bundle carries
	 * GROUP_ID and BOARD_ID.
	 */
	private void showBoard(int groupId, int boardId) {
		Bundle bundle = new Bundle();
		bundle.putInt("GROUP_ID", groupId);
		bundle.putInt("BOARD_ID", boardId);

		// GroupMenu
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment fragment = new GroupMenuFragment();
		fragment.setArguments(bundle);
		ft.replace(R.id.content, fragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commit();

		// BoardList
		ft = getFragmentManager().beginTransaction();
		fragment = new BoardListFragment();
		fragment.setArguments(bundle);
		ft.replace(R.id.content, fragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commit();

		// BoardThread
		ft = getFragmentManager().beginTransaction();
		fragment = new BoardThreadFragment();
		fragment.setArguments(bundle);
		ft.replace(R.id.content, fragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commit();
	}

	private void showSchedule(int groupId, int scheduleId) {
		Bundle bundle = new Bundle();
		bundle.putInt("GROUP_ID", groupId);
		// The schedule id goes under "KEY_SCHEDULE_ID", unlike the ENQUETE_ID and BOARD_ID keys
		// used by the other deep-link paths.
		bundle.putInt("KEY_SCHEDULE_ID", scheduleId);

		// GroupMenu
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment fragment = new GroupMenuFragment();
		fragment.setArguments(bundle);
		ft.replace(R.id.content, fragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commit();

		// ScheduleList
		ft = getFragmentManager().beginTransaction();
		fragment = new GroupScheduleListFragment();
		fragment.setArguments(bundle);
		ft.replace(R.id.content, fragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commit();

		// Schedule
		ft = getFragmentManager().beginTransaction();
		fragment = new ScheduleFragment();
		fragment.setArguments(bundle);
		ft.replace(R.id.content, fragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Opens the group menu for a tapped row with only GROUP_ID in its arguments, going through the
	 * base class's pushFragment rather than a direct transaction.
	 */
	private void replaceFragment(int groupId) {
		Log.d(TAG, "replaceFragment#groupId = " + groupId);
		Bundle bundle = new Bundle();
		bundle.putInt("GROUP_ID", groupId);

		Fragment fragment = new GroupMenuFragment();
		fragment.setArguments(bundle);
		pushFragment(fragment);
	}

	@Override
	public void onClick(View v) {
		// Any other view id falls through the switch and does nothing.
		switch(v.getId()) {
		case R.id.navigationBarRightButton:
			Intent i = new Intent(getActivity(), CreateGroupActivity.class);
			startActivity(i);
			break;
		// Reload does not restart the loader here; it only sends the broadcast, and the refresh is
		// left to whoever receives it.
		case R.id.navigationBarLeftReloadButton:
			reloadData();
			break;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Log.trace();
		CursorLoader loader = new CursorLoader(
				getActivity(),
				AllaniaProvider.Group.CONTENT_URI,
				null,
				null,
				null,
				"group_parent_category_id");
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		Log.d(TAG, "onLoadFinished#cursor count = " + cursor.getCount());
		// swapCursor hands back the previous cursor without closing it. It is closed here unless
		// it is the same object as the new one, which keeps the cursor now on screen open.
		Cursor oldCursor = mAdapter.swapCursor(cursor);
		mAdapter.notifyDataSetChanged();
		if(oldCursor != null && oldCursor != cursor) {
			oldCursor.close();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Detaches the cursor so the adapter stops referring to it, then closes the detached
		// cursor.
		Cursor cursor = mAdapter.swapCursor(null);
		if(cursor != null) {
			cursor.close();
		}
	}

	private void initLoader() {
		Log.trace();
		// initLoader reuses an existing loader with this id if there is one, so a repeat call does
		// not start a fresh query.
		getLoaderManager().initLoader(ID, null, this);
	}

	private void reloadData() {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("ACTION_GROUP_LIST_NEED_UPDATE");
		getActivity().sendBroadcast(broadcastIntent);
	}

}
