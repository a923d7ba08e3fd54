/*
 * Lists the schedules of the group whose id comes in the "GROUP_ID" argument. The list behaviour
 * is inherited from ScheduleListFragment, and this class supplies the layout, ad spot, navigation
 * bar, loader and header. The loader queries the schedule provider for that group, while
 * setDescriptionHeader separately looks up the group row to fill the header text and title and to
 * decide whether the create button appears. Pressing that button opens CreateScheduleActivity for
 * the same group.
 */
package jp.allania.android.fragment.schedule;

import android.content.AsyncQueryHandler;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.allania.android.R;
import jp.allania.android.activity.schedule.CreateScheduleActivity;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.view.AllaniaBannerView;
import jp.allania.android.view.NavigationBar;

/**
 * グループのスケジュールリストを表示するフラグメント
 *
 */
public class GroupScheduleListFragment extends ScheduleListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Request code for CreateScheduleActivity; onActivityResult only passes results on to the
	 * parent class.
	 */
	private static final int REQ_CREATE_SCHEDULE	= 10;
	
	@Override
    public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_list_schedule, container, false);

        return v;
    }

	@Override
	protected int getAdBannerSpot() {
		return AllaniaBannerView.SPOT_GROUP_SCHEDULE;
	}
	
	@Override
	protected void setNavigationBar() {
		NavigationBar navigationBar = (NavigationBar) getView().findViewById(R.id.navigationBar);
        navigationBar.setRightButtonOnClickListener(this);
        navigationBar.showBackButton(this);
	}
	
	@Override
	public Loader onCreateLoader(int id, Bundle bundle) {
		Loader<Cursor> loader = null;
		
		// With no bundle the method returns null instead of a loader.
		if (bundle != null) {
			
			int groupId = bundle.getInt("GROUP_ID");
			
			String selection = "group_id = ?";
			String[] selectionArgs = new String[] { String.valueOf(groupId) };
			// Yields "begin_datetime IS NULL, begin_datetime": the IS NULL term is 0 for rows with
			// a time and 1 for rows without, so timed schedules come first in ascending order and
			// undated ones last.
			String sortOrder = String.format("%s IS NULL, %s", "begin_datetime", "begin_datetime");
			
			loader = new CursorLoader(getActivity(),
					AllaniaProvider.Schedule.CONTENTS_URI, null, selection, selectionArgs, sortOrder);
		}
		
		return loader;
	}
	
	@Override
	protected void setDescriptionHeader() {
		if (getArguments() == null) {
			return;
		}
		
		final TextView headerTextView = (TextView) getView().findViewById(R.id.scheduleListHeader);
		final NavigationBar navigationBar = (NavigationBar) getView().findViewById(R.id.navigationBar);
		// 0 when no user id is stored.
		final int userId = ResourceUtil.getInstance(getActivity()).getPreferenceInteger("KEY_USER_ID", 0);
		
		// グループ情報を取得
		AsyncQueryHandler asyncQueryHandler = new AsyncQueryHandler(getActivity().getContentResolver() ){
			@Override
			protected void onQueryComplete(int token, Object cookie, final Cursor cursor) {
				super.onQueryComplete(token, cookie, cursor);

				if (cursor != null) {
					// isAdded keeps the getString and getActivity calls below from running once
					// the fragment has been detached.
					if (cursor.getCount() > 0 && isAdded()) {
						cursor.moveToFirst();
						
						final String groupName = cursor.getString(cursor.getColumnIndex("name"));
						int groupIsPromoIndex = cursor.getColumnIndex("is_promotion");
						int groupAdminUIDIndex = cursor.getColumnIndex("admin_user_id");
						
						final int adminUserId = cursor.getInt(groupAdminUIDIndex);
						final boolean isPromotion = (cursor.getInt(groupIsPromoIndex) == 1);
						
						final String desc = String.format(getString(R.string.str_schedule_list_desc), groupName);

						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								headerTextView.setText(desc);
								
								navigationBar.setTitleText(groupName);
								
								// The create button is withheld only for a promotion group whose
								// admin is unknown (0) or is another user; e.g. admin 7 with user
								// 7 shows it, admin 7 with user 3 hides it, and any non-promotion
								// group gets it.
								if (isPromotion) {
									if (adminUserId == 0 || userId != adminUserId) {
										return;
									}
								}
								
								// プロモーションじゃない場合 or プロモーションかつ自分が管理者の場合
								navigationBar.setRightButtonText(getString(R.string.str_create));
							}
						});
					}
					
					// Closed whether or not a row was read.
					cursor.close();
				}
			}
		};
		
		int groupId = getArguments().getInt("GROUP_ID");
		Uri queryUri = Uri.parse(AllaniaProvider.Group.CONTENT_URI.toString() + "/" + String.valueOf(groupId));
		
		asyncQueryHandler.startQuery(0, null, queryUri, null, null, null, null);
	}

	@Override
	protected void navigationBarRightButtonClicked() {
		// The group id is read from the arguments again, so they must still be set when the button
		// is tapped.
		int groupId = getArguments().getInt("GROUP_ID");
		
		Intent intent = new Intent(getActivity(), CreateScheduleActivity.class);
		intent.putExtra("GROUP_ID", groupId);
		
		startActivityForResult(intent, REQ_CREATE_SCHEDULE);
	}

	@Override
	protected void navigationBarLeftButtonClicked() {
		getActivity().onBackPressed();
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }
}
