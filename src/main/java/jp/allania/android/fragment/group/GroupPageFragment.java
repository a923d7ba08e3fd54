/*
 * Shows one group's details, read from the content provider by the GROUP_ID argument, and keeps
 * them current. onActivityCreated registers a ContentObserver on the group's URI and calls
 * showGroupInformation, and the observer calls it again on each change until onDestroyView
 * unregisters it. showGroupInformation fills the text views, looks up the category title and
 * member count with further queries, loads the thumbnail and builds mGroup for the edit screen.
 * For promotion groups it also restarts GetOfficialGroupLoader, whose result reaches
 * onLoaderFinished and showOfficialGroupInfo to fill the promoter and profile text. onClick opens
 * the full image, goes back, or starts CreateGroupActivity with mGroup.
 */
package jp.allania.android.fragment.group;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.allania.android.R;
import jp.allania.android.activity.group.CreateGroupActivity;
import jp.allania.android.fragment.BaseFragment;
import jp.allania.android.fragment.dialog.DisplayImageDialogFragment;
import jp.allania.android.object.Group;
import jp.allania.android.object.OfficialGroup;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.task.AsyncResult;
import jp.allania.android.task.loader.GetOfficialGroupLoader;
import jp.allania.android.task.loader.AllaniaLoaderCallback;
import jp.allania.android.util.ImageLoader;
import jp.allania.android.util.Log;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.util.Utility;
import jp.allania.android.view.NavigationBar;
import jp.allania.android.view.RoundedCornerImageView;

/**
 * グループトップ(詳細確認)フラグメント
 */
public class GroupPageFragment extends BaseFragment
							   implements View.OnClickListener,
							   			  AllaniaLoaderCallback {
	
	private static final String TAG = GroupPageFragment.class.getSimpleName();
	
	private final static int REQUEST_CODE_EDIT_GROUP = 1;
	
	private ImageLoader imageLoader;
	
	/**
	 * Stays null until showGroupInformation finds the group row. The Edit button is wired only
	 * after this is assigned, so the intent at onClick always carries a built Group.
	 */
	private Group mGroup;
	
	/**
	 * Set from the is_promotion column on every refresh. It picks the layout, decides whether the
	 * member count is re-counted and whether Edit is offered.
	 */
	private boolean mGroupIsPromotion = false;
	
	/*
	 * グループ情報の変更を監視し、表示を更新する
	 * */
	private final	ContentObserver contentObserver = new ContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Re-reads the whole group row and redraws every view on each change, not just the
			// changed fields.
			showGroupInformation(getGroupId());
		}
	};
	
	/* (非 Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_group_page, container, false);
	}
	
	/* (非 Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Bundle args = getArguments();
		
		// Without arguments there is no group id to show, so the screen is left at once and
		// nothing below is set up.
		if (args == null) {
			getActivity().onBackPressed();
			
		} else {
			
			imageLoader = new ImageLoader(getActivity());
			imageLoader.setDefaultImageResource(R.drawable.ic_spinner, true);
			
			initializeOnClickListener();
			
			// The URI is the group table URI plus "/" and the id, e.g. id 12 gives ".../12".
			// Passing false means changes notified only on child URIs below this one do not
			// trigger the observer.
			String uri  = AllaniaProvider.Group.CONTENT_URI.toString()+"/"+getGroupId();
			getActivity().getContentResolver().registerContentObserver(Uri.parse(uri), false, contentObserver);
			
			showGroupInformation(getGroupId());
			
			// The back button is wired after the first display, so it exists even when the group
			// row was not found.
			NavigationBar navigationBar = (NavigationBar)getView().findViewById(R.id.navigationBar);
			navigationBar.showBackButton(this);
		}
	}

	/* (非 Javadoc)
	 * @see android.support.v4.app.Fragment#onDestroyView()
	 */
	@Override
	public void onDestroyView() {
		// Unregistering here stops later changes from calling showGroupInformation, which reads
		// getView() and would find no view once it is destroyed.
		getActivity().getContentResolver().unregisterContentObserver(contentObserver);
		super.onDestroyView();
	}

	private void initializeOnClickListener() {
		View button = getView().findViewById(R.id.groupThumbnailImageView);
		button.setOnClickListener(this);
	}

	/**
	 * Returns without touching the screen when the fragment has no activity or the provider
	 * returns no row.
	 */
	private void showGroupInformation(int groupId) {
		String uri = AllaniaProvider.Group.CONTENT_URI.toString() + "/" + groupId;
		Activity activity = getActivity();
		if (activity != null) {
			Cursor cursor = activity.getContentResolver().query(Uri.parse(uri), null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				int groupTitleIndex = cursor.getColumnIndex("name");
				int groupCreatedIndex = cursor.getColumnIndex("created");
				int groupPrefIndex = cursor.getColumnIndex("prefecture_id");
				int groupCategoryIndex = cursor.getColumnIndex("group_category_id");
				int groupIsPromoIndex = cursor.getColumnIndex("is_promotion");
				int groupIsVisibleIndex = cursor.getColumnIndex("visible");
				int groupProfileIndex = cursor.getColumnIndex("profile");
				int groupAdminUIDIndex = cursor.getColumnIndex("admin_user_id");
				int groupMemberCountIndex = cursor.getColumnIndex("member_count");
				
				String groupTitle = cursor.getString(groupTitleIndex);
				String groupCreated = cursor.getString(groupCreatedIndex);
				String groupProfile = cursor.getString(groupProfileIndex);
				// Example: prefecture_id 1 gives index 0. A stored 0 gives -1, which the range
				// check before the prefecture lookup skips.
				int groupPref = cursor.getInt(groupPrefIndex) - 1; // 0始まりにする
				int groupCategory = cursor.getInt(groupCategoryIndex);
				int adminUserId = cursor.getInt(groupAdminUIDIndex);
				int memberCount = cursor.getInt(groupMemberCountIndex);
				
				// Only the exact value 1 counts as promotion; any other number, including 2, is
				// treated as a normal group.
				mGroupIsPromotion = cursor.getInt(groupIsPromoIndex) == 1;
				boolean groupIsVisible;
				if (cursor.getInt(groupIsVisibleIndex) == 1) {
					groupIsVisible = true;
				} else {
					groupIsVisible = false;
				}
				
				// Turns the stored "year-month-day hour:minute:second" text into the Japanese
				// year/month/day form, dropping the time.
				groupCreated = Utility.convertDateFormat("yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日", groupCreated);
				
				String categoryTitle = "";
				// The category id is used twice, as the URI suffix and as the selection argument.
				// If no row comes back the title stays the empty string.
				Uri queryUri = Uri.parse(AllaniaProvider.SubCategory.CONTENT_URI.toString()+"/"+String.valueOf(groupCategory));
				String selection = "id = ?";
				String[] selectionArgs = new String[] {
										 	String.valueOf(groupCategory)
				};	
				String[] projection = new String[] {
									  	"title"
				};
				
				Cursor categoryCursor = activity.getContentResolver().query(queryUri, projection , selection, selectionArgs, "id");
				
				if (categoryCursor != null && categoryCursor.getCount() > 0) {
					categoryCursor.moveToFirst();
					int catTitleColumn = categoryCursor.getColumnIndex("title");
					categoryTitle = categoryCursor.getString(catTitleColumn);
				}
				if (categoryCursor != null) categoryCursor.close();
				
				// The prefecture index computed above addresses this array directly.
				String[] prefectures = getResources().getStringArray(R.array.prefectures);
				
				TextView groupTitleTextView      = (TextView)getView().findViewById(R.id.groupTitleTextView);
				TextView groupCreatedTextView    = (TextView)getView().findViewById(R.id.groupCreateDateTextView);
				TextView prefectureTextView      = (TextView)getView().findViewById(R.id.groupPrefectureTextView);
				TextView groupCategoryTextView   = (TextView)getView().findViewById(R.id.groupCategoryTextView);
				TextView groupMemberTextView     = (TextView)getView().findViewById(R.id.groupMemberCountTextView);
				TextView groupProfileTextView    = (TextView)getView().findViewById(R.id.groupProfileTextView);
				
				groupTitleTextView.setText(groupTitle);
				groupCreatedTextView.setText(groupCreated);
				groupCategoryTextView.setText(categoryTitle);
				groupProfileTextView.setText(groupProfile);
				
				// Promotion groups hide the prefecture row and show the official-group and
				// promoter rows, then fetch promoter details asynchronously. The prefecture text
				// is left untouched for them.
				if (mGroupIsPromotion) {
					View prefectureLayout = getView().findViewById(R.id.groupPrefectureLayout);
					View officialGroupLayout = getView().findViewById(R.id.groupOfficialGroupLayout);
					
					prefectureLayout.setVisibility(View.GONE);
					officialGroupLayout.setVisibility(View.VISIBLE);
					
					// プロモーター情報を更新する(無理矢理)
					View officialPromoterLayout = getView().findViewById(R.id.promoterLayout);
					officialPromoterLayout.setVisibility(View.VISIBLE);
					
					updateOfficialGroupInfo();
					
				} else if (groupPref >= 0 && prefectures.length > groupPref) {
					// Reached only for non-promotion groups whose index is in range; with N names,
					// index N-1 is the last one accepted and -1 or N leave the text as it was.
					String prefecture = prefectures[groupPref];
					prefectureTextView.setText(prefecture);
				} 
				
				// 公式グループでない場合、または、現在認証済のユーザーが管理者の場合は
				// メンバー数の取得処理を行う
				
				// ユーザーIDを取得
				int userId = ResourceUtil.getInstance(activity).getPreferenceInteger("KEY_USER_ID", 0);
				
				// The stored member_count is replaced by the number of local member rows for
				// normal groups, or for promotion groups when the signed-in user is the admin. A
				// missing user id preference reads as 0, and an admin id of 0 never matches. The
				// stored count is kept when the member query returns no rows.
				if ((mGroupIsPromotion && adminUserId != 0 && userId == adminUserId)
					|| !mGroupIsPromotion) {
					queryUri = Uri.parse(AllaniaProvider.Member.CONTENTS_URI.toString() + "/" + String.valueOf(groupId));
					Cursor memberListCursor = activity.getContentResolver().query(queryUri, null, null, null, null);
					if (memberListCursor != null && memberListCursor.getCount() > 0) {
						memberCount = memberListCursor.getCount();	
					}
					if (memberListCursor != null) memberListCursor.close();	
				}
				
				// Zero or a negative count shows "-" instead of a number.
				groupMemberTextView.setText(memberCount > 0 ? String.valueOf(memberCount) : "-");
				
				String baseUrl = Utility.getBaseUrl(activity);
				// The thumbnail path resource is a format string filled with the group id and
				// appended to the base URL. The same URL is stored in mGroup below.
				String thumbnailUrl = baseUrl + String.format(getString(R.string.api_path_group_thumbnail), groupId);
				RoundedCornerImageView groupThumbnailImageView = (RoundedCornerImageView) getView().findViewById(R.id.groupThumbnailImageView);
				imageLoader.DisplayImage(thumbnailUrl, groupThumbnailImageView);
				// The group cursor is closed only here, after every value has been read from it.
				cursor.close();
				
				//編集画面へ渡すグループ情報を保持する
				mGroup = new Group();
				// The prefecture id stored here is the 0-based array index, not the provider's
				// 1-based value.
				mGroup.setGroupId(groupId);
				mGroup.setName(groupTitle);
				mGroup.setGroupCategoryId(groupCategory);
				mGroup.setPrefectureId(groupPref);
				mGroup.setVisible(groupIsVisible);
				mGroup.setProfile(groupProfile);
				mGroup.setThumbnailUri(Uri.parse(thumbnailUrl));
				/*
				 * 公式グループでADMINじゃない場合は、Editボタンを表示しない
				 * */
				if (!mGroupIsPromotion ||
					(adminUserId != 0 && userId == adminUserId)){
					// Same admin rule as the member count: normal groups always get Edit,
					// promotion groups only for their admin.
					NavigationBar navigationBar = (NavigationBar)getView().findViewById(R.id.navigationBar);
					navigationBar.setRightButtonOnClickListener(this);
					navigationBar.setRightButtonText(getString(R.string.edit));
				}
			}
		}
	}
	
	/* (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		Log.d(TAG, "onClick: " + v);
		// The thumbnail tap uses the group image path rather than the thumbnail path, so the
		// dialog shows the full image.
		switch (v.getId()) {
		case R.id.groupThumbnailImageView: { //グループのサムネイル画像
				Activity activity = getActivity();
				String baseUrl = Utility.getBaseUrl(activity);
				String url = baseUrl + String.format(getString(R.string.api_path_group_image), getGroupId());
				Bundle bundle = new Bundle();
				bundle.putParcelable("URL", Uri.parse(url));
				DialogFragment dialogFragment = new DisplayImageDialogFragment();
				dialogFragment.setArguments(bundle);
				showDialog(dialogFragment, DisplayImageDialogFragment.TAG);
				break;
			}
			case R.id.navigationBarLeftButton: { //戻る
				getActivity().onBackPressed();
				break;
			}
			case R.id.navigationBarRightButton: { //Edit
				Intent intent = new Intent(getActivity(), CreateGroupActivity.class);
				// Hands over the Group built in the last showGroupInformation call, so edits start
				// from the values displayed.
				intent.putExtra("GROUP", mGroup);
				startActivityForResult(intent, REQUEST_CODE_EDIT_GROUP);
				break;
			}
		}
	}
	
	/*
	 * 公式グループの情報をアップデートする。
	 * */
	public void updateOfficialGroupInfo() {
		// The loading dialog is hidden again in onLoaderFinished or onLoaderReset.
		showLoadingDialog();
		int groupId = getGroupId();
		// The loader id must match the case in onLoaderFinished. restartLoader drops any pending load, so
		// only the newest result is delivered.
		getActivity().getSupportLoaderManager()
		.restartLoader(GetOfficialGroupLoader.LOADER_ID, 
				null, 
				new GetOfficialGroupLoader(getActivity(), this, groupId));
	}

	private int getGroupId() {
		// Read from the arguments on every call; Bundle.getInt yields 0 when the key is absent.
		return getArguments().getInt("GROUP_ID");
	}

	@Override
	public void onLoaderFinished(Loader<AsyncResult<?>> loader,
			AsyncResult<?> result) {
		// The dialog is hidden for any loader id, before the switch decides what to do with the
		// result.
		hideLoadingDialog();
		switch (loader.getId()) {
		case GetOfficialGroupLoader.LOADER_ID: {
			// The cast relies on this loader always yielding an OfficialGroup. Null data leaves the
			// screen unchanged.
			OfficialGroup officialGroup = (OfficialGroup)result.getData();
			if (officialGroup != null) {
				showOfficialGroupInfo(officialGroup);
			}
			break;
		}
		}
	}

	@Override
	public void onLoaderReset(Loader<AsyncResult<?>> loader) {
		hideLoadingDialog();
		
	}
	
	/*
	 * 非同期処理の結果を受けて、公式グループのUIへ渡すデータをセットする。
	 * */
	private void showOfficialGroupInfo(OfficialGroup group) {
		
		// A result arriving after the view is gone has nowhere to go and is dropped.
		View view = getView();
		
		if (view != null) {
			
			TextView promoterTextView = (TextView)view.findViewById(R.id.promoterTextView);
			TextView profileTextView  = (TextView)view.findViewById(R.id.groupProfileTextView);
			
			promoterTextView.setText(group.getPromoter());
			// This profile text replaces the one taken from the provider row in
			// showGroupInformation.
			profileTextView.setText(group.getProfile());
		}
	}

}
