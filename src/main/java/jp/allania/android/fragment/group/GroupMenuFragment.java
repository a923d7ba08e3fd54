/*
 * Builds the group menu from the group's row in the local provider and routes each button to a
 * group screen, a dialog or an activity. onActivityCreated wires the buttons, starts one member
 * fetch, and watches the group's URI. On each change, showGroupInformation refreshes the header,
 * the cached Group, the admin id and the promotion flag, and these decide what the member and
 * settings buttons do. Choices come back through the dialog listener callbacks: sending starts
 * SelectMemberListActivity and editing starts CreateGroupActivity. A confirmed leave runs
 * LeaveGroupTask in a queued runnable and then returns to the top fragment.
 */
package jp.allania.android.fragment.group;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import jp.allania.android.R;
import jp.allania.android.activity.group.CreateGroupActivity;
import jp.allania.android.activity.message.SelectMemberListActivity;
import jp.allania.android.broadcast.AuthenticateBroadcastReceiver;
import jp.allania.android.constant.AllaniaConstant;
import jp.allania.android.fragment.BaseFragment;
import jp.allania.android.fragment.board.BoardListFragment;
import jp.allania.android.fragment.dialog.ActionListDialogFragment;
import jp.allania.android.fragment.dialog.ConfirmDialogFragment;
import jp.allania.android.fragment.dialog.EditGroupActionListDialogFragment;
import jp.allania.android.fragment.dialog.EditOfficialGroupActionListDialogFragment;
import jp.allania.android.fragment.dialog.SendMessageActionListDialogFragment;
import jp.allania.android.fragment.enquete.EnqueteListFragment;
import jp.allania.android.fragment.mbox.MessageListFragment;
import jp.allania.android.fragment.schedule.GroupScheduleListFragment;
import jp.allania.android.object.Group;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.service.MessageIntentService;
import jp.allania.android.task.group.LeaveGroupTask;
import jp.allania.android.task.member.GetMemberListTask;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.ImageLoader;
import jp.allania.android.util.Log;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.util.Utility;
import jp.allania.android.view.AllaniaBannerView;
import jp.allania.android.view.NavigationBar;

/**
 * グループメニューフラグメント
 * 
 * Top menu of the group named by the GROUP_ID argument: a header with the group's name and
 * thumbnail (tap: group page) and buttons for its boards, enquetes, schedules, members, message
 * boxes, sending a message and the group settings (edit or leave).
 */
public class GroupMenuFragment extends BaseFragment
							   implements View.OnClickListener,
							   			  SendMessageActionListDialogFragment.OnSelectListener,
							   			  EditGroupActionListDialogFragment.OnSelectListener,
							   			  ConfirmDialogFragment.OnConfirmListener {

	private static final String TAG = GroupMenuFragment.class.getSimpleName();

	/** グループ退会時に使う ConfirmDialog のTAG */
	private static final String TAG_DO_LEAVE_GROUP = "LEAVE_GROUP";

	/** Buttons that only need this fragment as click listener. */
	private static final int[] BUTTON_IDS = {
			R.id.groupInfoLayout,
			R.id.boardButton,
			R.id.enqueteButton,
			R.id.scheduleButton,
			R.id.memberButton,
			R.id.messageBoxButton,
			R.id.receiveBoxButton,
			R.id.sendBoxButton,
			R.id.sendMessageButton,
			R.id.groupSettingButton
	};

	/**
	 * Set in onActivityCreated before the observer is registered, so every showGroupInformation
	 * call finds it.
	 */
	private ImageLoader imageLoader;

	/** The group as read from the provider; null until its row exists. */
	private Group mGroup;

	/**
	 * Copied from is_promotion on each refresh and false while the row is missing; it picks the
	 * settings dialog and the leave wording.
	 */
	private boolean mGroupIsPromotion = false;

	/**
	 * admin_user_id from the row, and 0 until it is read; showGroupSettingActionList never counts
	 * 0 as a match.
	 */
	private int mAdminUserId = 0;

	/** The group's members are fetched once while this menu lives, not again on Back. */
	private boolean mMembersRequested = false;

	/*
	 * グループ情報の変更を監視し、表示を更新する
	 * */
	private final ContentObserver contentObserver = new ContentObserver(mHandler) {
		// Called for each change notified on the group URI while the observer is registered, from
		// onActivityCreated to onDestroyView.
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			showGroupInformation();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_group_menu, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Without arguments there is no GROUP_ID, so the screen is left at once.
		if (getArguments() == null) {
			getActivity().onBackPressed();
			return;
		}

		imageLoader = new ImageLoader(getActivity());
		imageLoader.setDefaultImageResource(R.drawable.group_empty_thumbnail);

		AllaniaBannerView banner = (AllaniaBannerView)getView().findViewById(R.id.bannerView);
		banner.reloadBanner();

		NavigationBar navigationBar = (NavigationBar)getView().findViewById(R.id.navigationBar);
		navigationBar.showBackButton(this);

		// A layout may leave out one of the message box buttons, so missing views are skipped.
		for (int id : BUTTON_IDS) {
			View button = getView().findViewById(id);
			if (button != null) {
				button.setOnClickListener(this);
			}
		}

		// The group row can arrive later (e.g. opened from a link before the group list was
		// loaded), so the header is refreshed whenever the row changes.
		getActivity().getContentResolver().registerContentObserver(getGroupUri(), false, contentObserver);

		// Called right after registering because the observer reports only later changes; a row
		// that already exists is shown now.
		showGroupInformation();

		// The page's member count and the message screens' recipients read the local member rows.
		if (!mMembersRequested) {
			// Set before queuing, whatever the fetch's outcome. The flag lives on the fragment
			// instance, which keeps it while its view is rebuilt after a pushed screen is popped.
			mMembersRequested = true;
			requestMembers();
		}
	}

	/**
	 * Fetches the group's members into the app's tables, with MemberListFragment's error handling.
	 */
	private void requestMembers() {
		// Captured now, so the queued runnable does not call getActivity or getArguments later,
		// when the fragment may already be detached.
		final Activity activity = getActivity();
		final int groupId = getGroupId();
		enqueueRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					new GetMemberListTask(activity, groupId).execute();
				} catch (IOException e) {
					showToast(activity.getString(R.string.error_network_connectivity));
				} catch (HttpUtility.NeedAuthenticationException e) {
					// An authentication failure is reported as an ACTION_AUTHENTICATE broadcast
					// with NEED_AUTH, for whatever receiver listens for it.
					Intent intent = new Intent();
					intent.setAction("ACTION_AUTHENTICATE");
					intent.putExtra("AUTH_ACTION", AuthenticateBroadcastReceiver.NEED_AUTH);
					activity.sendBroadcast(intent);
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		// Paired with the registration in onActivityCreated, so a view rebuilt after Back
		// registers once again rather than twice.
		if (getActivity() != null) {
			getActivity().getContentResolver().unregisterContentObserver(contentObserver);
		}
		super.onDestroyView();
	}

	private int getGroupId() {
		// getInt returns 0 when GROUP_ID is absent from the arguments.
		return getArguments().getInt("GROUP_ID");
	}

	private Uri getGroupUri() {
		// For GROUP_ID 12 this is CONTENT_URI followed by "/12", the one row that the observer
		// watches and showGroupInformation reads.
		return Uri.parse(AllaniaProvider.Group.CONTENT_URI.toString() + "/" + getGroupId());
	}

	/**
	 * Reads the group row and shows its name and thumbnail. With no row nothing is shown and the
	 * member and settings buttons do nothing.
	 */
	private void showGroupInformation() {
		Activity activity = getActivity();
		View view = getView();
		// The observer can fire after the view is gone or the fragment is detached, so both are
		// checked first.
		if (activity == null || view == null) {
			return;
		}

		int groupId = getGroupId();
		Cursor cursor = activity.getContentResolver().query(getGroupUri(), null, null, null, null);
		// A null or empty cursor leaves the header, mGroup and the cached flags as they were.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			String groupName = cursor.getString(cursor.getColumnIndex("name"));
			String groupProfile = cursor.getString(cursor.getColumnIndex("profile"));
			// 0始まりにする (GroupPageFragment hands the same 0-based value to the edit screen)
			int groupPref = cursor.getInt(cursor.getColumnIndex("prefecture_id")) - 1;
			int groupCategory = cursor.getInt(cursor.getColumnIndex("group_category_id"));
			// visible and is_promotion are integer columns; only 1 counts as true.
			boolean groupIsVisible = cursor.getInt(cursor.getColumnIndex("visible")) == 1;
			mGroupIsPromotion = cursor.getInt(cursor.getColumnIndex("is_promotion")) == 1;
			mAdminUserId = cursor.getInt(cursor.getColumnIndex("admin_user_id"));

			String baseUrl = Utility.getBaseUrl(activity);
			// The thumbnail path is a format string filled with the group id and appended to the
			// base URL.
			String thumbnailUrl = baseUrl + String.format(getString(R.string.api_path_group_thumbnail), groupId);

			// A new Group is built on every refresh, so the member and edit screens receive the
			// latest values.
			mGroup = new Group();
			mGroup.setGroupId(groupId);
			mGroup.setName(groupName);
			mGroup.setProfile(groupProfile);
			mGroup.setPrefectureId(groupPref);
			mGroup.setGroupCategoryId(groupCategory);
			mGroup.setVisible(groupIsVisible);
			mGroup.setThumbnailUri(Uri.parse(thumbnailUrl));
			mGroup.setAdminUserId(mAdminUserId);
			mGroup.setLoginUserId(getMyUserId());

			NavigationBar navigationBar = (NavigationBar)view.findViewById(R.id.navigationBar);
			navigationBar.setTitleText(groupName);

			TextView groupNameTextView = (TextView)view.findViewById(R.id.groupName);
			groupNameTextView.setText(groupName);

			ImageView thumbnailView = (ImageView)view.findViewById(R.id.group_thumbnail);
			imageLoader.DisplayImage(thumbnailUrl, thumbnailView);
		}
		if (cursor != null) {
			// Closed on both paths, the empty cursor included.
			cursor.close();
		}
	}

	private int getMyUserId() {
		return ResourceUtil.getInstance(getActivity()).getPreferenceInteger("KEY_USER_ID", 0);
	}

	/**
	 * Each screen gets its own Bundle, because some of them add keys to their arguments.
	 */
	private Bundle createGroupArgs() {
		Bundle bundle = new Bundle();
		bundle.putInt("GROUP_ID", getGroupId());
		return bundle;
	}

	private void pushGroupFragment(Fragment fragment, Bundle args) {
		fragment.setArguments(args);
		pushFragment(fragment);
	}

	private void showMessageBox(int messageBoxMode) {
		Bundle args = createGroupArgs();
		// 0 is the receive box and 1 the sent box.
		args.putInt("MESSAGE_BOX_MODE", messageBoxMode);
		pushGroupFragment(new MessageListFragment(), args);

		// The box lists the app's table: the group's received and sent lists are fetched into it.
		Intent intent = new Intent(getActivity(), MessageIntentService.class);
		intent.putExtra("GROUP_ID", getGroupId());
		getActivity().startService(intent);
	}

	// ****************************************************
	// [View.OnClickListener] イベントリスナー
	// ****************************************************

	@Override
	public void onClick(View v) {
		Log.d(TAG, "onClick: " + v);
		switch (v.getId()) {
		case R.id.navigationBarLeftButton: //戻る
			getActivity().onBackPressed();
			break;
		case R.id.groupInfoLayout: //グループトップ
			pushGroupFragment(new GroupPageFragment(), createGroupArgs());
			break;
		case R.id.boardButton:
			pushGroupFragment(new BoardListFragment(), createGroupArgs());
			break;
		case R.id.enqueteButton:
			pushGroupFragment(new EnqueteListFragment(), createGroupArgs());
			break;
		case R.id.scheduleButton:
			pushGroupFragment(new GroupScheduleListFragment(), createGroupArgs());
			break;
		case R.id.memberButton:
			// MemberListFragment needs the Group itself (name and admin for its checks).
			if (mGroup != null) {
				Bundle args = createGroupArgs();
				args.putParcelable("GROUP", mGroup);
				pushGroupFragment(new MemberListFragment(), args);
			}
			break;
		case R.id.messageBoxButton:
		case R.id.receiveBoxButton:
			showMessageBox(0);
			break;
		case R.id.sendBoxButton:
			showMessageBox(1);
			break;
		case R.id.sendMessageButton: {
			DialogFragment dialogFragment = new SendMessageActionListDialogFragment();
			// This fragment implements the dialog's OnSelectListener; the dialog's
			// setTargetFragment throws for any target that does not.
			dialogFragment.setTargetFragment(this, 0);
			showDialog(dialogFragment, ActionListDialogFragment.TAG);
			break;
		}
		case R.id.groupSettingButton:
			showGroupSettingActionList();
			break;
		default:
			break;
		}
	}

	/**
	 * Admins, and everyone in an ordinary group, may edit or leave. In a promotion (official)
	 * group that the user does not administer, only leaving is offered.
	 */
	private void showGroupSettingActionList() {
		if (mGroup == null) {
			return;
		}
		int userId = getMyUserId();
		DialogFragment dialogFragment;
		// Example: in a promotion group with admin 7, user 7 gets
		// EditGroupActionListDialogFragment and user 9 gets the official one. With admin_user_id 0
		// nobody matches, so every user gets the official dialog. A non-promotion group always
		// gets the full one.
		if (mGroupIsPromotion && !(mAdminUserId != 0 && userId == mAdminUserId)) {
			dialogFragment = new EditOfficialGroupActionListDialogFragment();
		} else {
			dialogFragment = new EditGroupActionListDialogFragment();
		}
		dialogFragment.setTargetFragment(this, 0);
		showDialog(dialogFragment, ActionListDialogFragment.TAG);
	}

	// ****************************************************
	// [SendMessageActionListDialogFragment.OnSelectListener] イベントリスナー
	// ****************************************************

	@Override
	public void onSelectVoiceMessage(Bundle args) {
		Intent intent = new Intent(getActivity(), SelectMemberListActivity.class);
		intent.putExtra("GROUP_ID", getGroupId());
		// MESSAGE_TYPE 0 means voice and 1 means text.
		intent.putExtra("MESSAGE_TYPE", AllaniaConstant.VALUE_MESSAGE_TYPE_VOICE);
		startActivity(intent);
	}

	@Override
	public void onSelectTextMessage(Bundle args) {
		Intent intent = new Intent(getActivity(), SelectMemberListActivity.class);
		intent.putExtra("GROUP_ID", getGroupId());
		intent.putExtra("MESSAGE_TYPE", AllaniaConstant.VALUE_MESSAGE_TYPE_TEXT);
		startActivity(intent);
	}

	// ****************************************************
	// [EditGroupActionListDialogFragment.OnSelectListener] イベントリスナー
	// ****************************************************

	@Override
	public void onSelectEditGroup() {
		Intent intent = new Intent(getActivity(), CreateGroupActivity.class);
		// mGroup is non-null here, because the settings dialog only opens after the null check in
		// showGroupSettingActionList and mGroup is never reset to null.
		intent.putExtra("GROUP", mGroup);
		startActivity(intent);
	}

	@Override
	public void onSelectLeaveGroup() {
		// Promotion groups get the official wording; both strings take the group name as their
		// format argument.
		int messageId = mGroupIsPromotion ? R.string.str_msg_official_group_leave : R.string.str_msg_group_leave;

		Bundle bundle = new Bundle();
		// onConfirmButtonClick reads the group id from the bundle it receives, not from this
		// fragment's arguments.
		bundle.putInt("GROUP_ID", getGroupId());
		bundle.putString("TITLE", getString(R.string.str_group_leave));
		bundle.putString("MESSAGE", String.format(getString(messageId), mGroup.getName()));
		bundle.putString("POSITIVE_BUTTON", getString(R.string.word_yes));
		bundle.putString("NEGATIVE_BUTTON", getString(R.string.word_no));
		// Must match the tag tested in onConfirmButtonClick.
		bundle.putString("TAG", TAG_DO_LEAVE_GROUP);

		ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment();
		dialogFragment.setArguments(bundle);
		dialogFragment.setTargetFragment(this, 0);
		showDialog(dialogFragment, TAG_DO_LEAVE_GROUP);
	}

	// ****************************************************
	// [ConfirmDialogFragment.OnConfirmListener] イベントリスナー
	// ****************************************************

	@Override
	public void onConfirmButtonClick(String tag, Bundle bundle) {
		// Any other tag is ignored; the user id, group id and activity are captured before the
		// runnable is queued.
		if (TAG_DO_LEAVE_GROUP.equals(tag)) {
			final int myUserId = getMyUserId();
			final int groupId = bundle.getInt("GROUP_ID");
			final Activity activity = getActivity();

			enqueueRunnable(new Runnable() {
				@Override
				public void run() {
					LeaveGroupTask task = new LeaveGroupTask(activity);
					try {
						// true: the signed-in user leaves, so the group's local rows are removed.
						task.execute(groupId, myUserId, true);

						// Sent only when execute returns without an exception, so the group list
						// is refreshed only after a completed leave.
						Intent intent = new Intent();
						intent.setAction("ACTION_GROUP_LIST_NEED_UPDATE");
						activity.sendBroadcast(intent);

						// This group's menu no longer applies; back to the group list.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// isAdded skips the return when the fragment is no longer attached
								// by the time the posted runnable runs.
								if (isAdded()) {
									showTopFragment();
								}
							}
						});
					} catch (IOException e) {
						// On failure the user stays on this menu with a toast, and no broadcast is
						// sent.
						showToast(R.string.error_network_connectivity);
					} catch (HttpUtility.HttpPostException e) {
						// The exception's message is shown to the user as it is.
						showToast(e.getMessage());
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Declining the leave needs no action.
	 */
	@Override
	public void onCancelButtonClick(String tag, Bundle bundle) {
	}
}
