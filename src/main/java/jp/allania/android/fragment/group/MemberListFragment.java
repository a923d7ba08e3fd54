/*
 * Lists the members of the group passed as the GROUP argument. onActivityCreated sets up the
 * navigation bar and adapter, starts a CursorLoader over the group's member URI, and enqueues
 * GetMemberListTask to refresh the provider from the server; the list changes through the loader,
 * not through the task. A long press, when mGroup.canEditByUser allows it, opens
 * MemberActionListDialogFragment, whose removal choice reaches onSelectRemoveMember and opens
 * ConfirmDialogFragment. Confirming runs LeaveGroupTask, broadcasts that the group list needs
 * updating, and goes to the top screen when the removed user is the current user.
 */
package jp.allania.android.fragment.group;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;

import java.io.IOException;

import jp.allania.android.R;
import jp.allania.android.adapter.MemberListAdapter;
import jp.allania.android.broadcast.AuthenticateBroadcastReceiver;
import jp.allania.android.fragment.BaseListFragment;
import jp.allania.android.fragment.dialog.ActionListDialogFragment;
import jp.allania.android.fragment.dialog.ConfirmDialogFragment;
import jp.allania.android.fragment.dialog.MemberActionListDialogFragment;
import jp.allania.android.object.Group;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.runnable.InviteActionListRunnable;
import jp.allania.android.task.group.LeaveGroupTask;
import jp.allania.android.task.member.GetMemberListTask;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.view.AllaniaBannerView;
import jp.allania.android.view.NavigationBar;

/**
 * メンバー一覧フラグメント
 */
public class MemberListFragment extends BaseListFragment 
								implements LoaderManager.LoaderCallbacks<Cursor>,
									       View.OnClickListener,
									       AdapterView.OnItemLongClickListener,
									       MemberActionListDialogFragment.OnSelectListener,
									       ConfirmDialogFragment.OnConfirmListener {
	
	/** ログに使う識別子 */
	private static final String TAG = "MemberListFragment";
	
	/** メンバーを脱退させる時に使う ConfirmDialog のTAG */
	private static final String TAG_DO_REMOVE_MEMBER = "REMOVE_MEMBER";
	
	/**
	 * Handler() binds to the Looper of the thread constructing the fragment; it runs the invite
	 * runnable and the switch to the top screen after a removal.
	 */
	private Handler mHandler = new Handler();
	
	/** ListViewに表示させるためのアダプター */
	private MemberListAdapter mAdapter;
	
	/** 対象のグループ */
	private Group mGroup;
	
	
	/* (非 Javadoc)
	 * @see jp.allania.android.fragment.BaseListFragment#onCreateViewSafe(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_member_list, container, false);
	}
	
	/* (非 Javadoc)
	 * @see jp.allania.android.fragment.BaseListFragment#onActivityCreated(android.os.Bundle)
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Bundle args = this.getArguments();
		
		// Leaving here also skips setting mGroup, which every later method dereferences.
		if (args == null) {
			this.getActivity().onBackPressed();
		}
		else {
			// From here on mGroup must be non-null: the title, getGroupId and canEditByUser all
			// read it.
			this.mGroup = (Group)args.getParcelable("GROUP");
			
			//バナー更新
			AllaniaBannerView bannerView = (AllaniaBannerView) this.getView().findViewById(R.id.bannerView);
			bannerView.reloadBanner();
			
			//ナビゲーションバーの設定
			NavigationBar bar = (NavigationBar)this.getView().findViewById(R.id.navigationBar);
			bar.showReloadLeftButton(this);
			bar.setRightButtonText(this.getString(R.string.invite));
			bar.setRightButtonOnClickListener(this);
			bar.showBackButton(this);
			
			bar.setTitleText(this.mGroup.getName());
			
			//リストビューのアダプターを設定
			this.mAdapter = new MemberListAdapter(this.getActivity(), null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, R.layout.item_member);
			this.setListAdapter(this.mAdapter);
			
			ListView listView = this.getListView();
			
			//非同期でDBからリスト情報を取得しながらリストを更新する
			this.getLoaderManager().initLoader(1, this.getArguments(), this);
			listView.setOnItemLongClickListener(this);
			
			//サーバーからメンバー一覧を取得してDBを更新する(リストはローダーが更新する)
			final Context context = this.getActivity();
			final int groupId = this.getGroupId();
			// Errors are reported, not thrown: an IOException shows a network toast, and
			// NeedAuthenticationException broadcasts ACTION_AUTHENTICATE with NEED_AUTH.
			this.enqueueRunnable(new Runnable(){
				@Override
				public void run() {
					try {
						new GetMemberListTask(context, groupId).execute();
					}
					catch (IOException e) {
						MemberListFragment.this.showToast(context.getString(R.string.error_network_connectivity));
					}
					catch (HttpUtility.NeedAuthenticationException e) {
						Intent intent = new Intent();
						intent.setAction("ACTION_AUTHENTICATE");
						intent.putExtra("AUTH_ACTION", AuthenticateBroadcastReceiver.NEED_AUTH);
						context.sendBroadcast(intent);
					}
				}
			});
		}
	}
	
	//*************************************
	//	Listener実装
	//*************************************
	
	/* (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.navigationBarLeftButton: { //戻る
				this.getActivity().onBackPressed();
				break;
			}
			case R.id.navigationBarRightButton: { //Invite
				InviteActionListRunnable runnable = 
						new InviteActionListRunnable(getActivity(), this.getGroupId());
				this.mHandler.post(runnable);
				break;
			}
		}
	}
	
	/* (非 Javadoc)
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri queryUri = Uri.parse(AllaniaProvider.Member.CONTENTS_URI.toString() + "/" + String.valueOf(this.getGroupId()));
		// Rows are ordered by the created column.
		return new CursorLoader(this.getActivity(), queryUri, null, null, null, "created");
	}
	
	/* (非 Javadoc)
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.support.v4.content.Loader, java.lang.Object)
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
		// The swap is run through runOnUiThread. The old cursor is closed only when it is a
		// different instance, so the cursor just installed is never closed.
		this.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Cursor oldCursor = MemberListFragment.this.mAdapter.swapCursor(cursor);
				if(oldCursor!=null&&oldCursor!=cursor) {
					oldCursor.close();
				}
			}
		});
	}
	
	/* (非 Javadoc)
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.support.v4.content.Loader)
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Detaching first means the adapter no longer reads the cursor being closed.
		Cursor cursor = this.mAdapter.swapCursor(null);
		if(cursor!=null) {
			cursor.close();
		}
	}
	
	private int getGroupId() {
		return this.mGroup.getGroupId();
	}

	/* (非 Javadoc)
	 * @see android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Relies on each row view carrying a MemberListAdapter.ViewHolder as its tag.
		MemberListAdapter.ViewHolder holder = (MemberListAdapter.ViewHolder)view.getTag();
		this.showMemberRemoveActionList(holder.userId);
		// False reports the long press as not consumed.
		return false;
	}
	
	private void showMemberRemoveActionList(int userId)
	{
		// The action list opens only when mGroup.canEditByUser(userId) returns true. Otherwise the
		// long press does nothing.
		if( this.mGroup.canEditByUser(userId) )
		{
			Bundle bundle = new Bundle();
			bundle.putInt("KEY_USER_ID", userId);
			bundle.putInt("GROUP_ID", this.mGroup.getGroupId());
			DialogFragment dialogFragment = new MemberActionListDialogFragment();
			dialogFragment.setTargetFragment(this, 0);
			dialogFragment.setArguments(bundle);
			this.showDialog(dialogFragment, ActionListDialogFragment.TAG);
		}
	}

	/* (非 Javadoc)
	 * @see jp.allania.android.fragment.dialog.MemberActionListDialogFragment.OnSelectListener#onSelectRemoveMember(android.os.Bundle)
	 */
	@Override
	public void onSelectRemoveMember(Bundle bundle) {
		
		// onConfirmButtonClick reads KEY_USER_ID and GROUP_ID from the bundle it gets back, so the
		// bundle from the action list is extended with the message, buttons and tag rather than
		// replaced.
		bundle.putString("MESSAGE", String.format( this.getString(R.string.str_realy_remove_from_group), this.mGroup.getName() ) );
		bundle.putString("POSITIVE_BUTTON", this.getString(R.string.word_yes));
		bundle.putString("NEGATIVE_BUTTON", this.getString(R.string.word_no));
		bundle.putString("TAG", TAG_DO_REMOVE_MEMBER);
		
		ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment();
		dialogFragment.setArguments(bundle);
		dialogFragment.setTargetFragment(this, 0);
		
		// The same string is the fragment tag and the TAG argument that onConfirmButtonClick
		// checks.
		this.showDialog(dialogFragment, TAG_DO_REMOVE_MEMBER);
		
	}
	
	//*************************************
	//	Listener - Dialog - 
	//*************************************
	
	/* (非 Javadoc)
	 * @see jp.allania.android.fragment.dialog.ConfirmDialogFragment.OnConfirmListener#onConfirmButtonClick(java.lang.String, android.os.Bundle)
	 */
	@Override
	public void onConfirmButtonClick(String tag, final Bundle bundle) {
		if( tag.equals(TAG_DO_REMOVE_MEMBER) )
		{
			// A missing preference reads as 0.
			final int myUserId = ResourceUtil.getInstance(this.getActivity()).getPreferenceInteger("KEY_USER_ID", 0);
			final int userId   = bundle.getInt("KEY_USER_ID");
			final int groupId  = bundle.getInt("GROUP_ID");
			
			this.enqueueRunnable(new Runnable(){
				@Override
				public void run() 
				{
					LeaveGroupTask task = new LeaveGroupTask(MemberListFragment.this.getActivity());
					
					try {
						// The third argument is true when the user removes themself, i.e. leaves
						// the group.
						task.execute(groupId, userId, myUserId==userId);
						
						Intent intent = new Intent();
						// Sent only after the task returns; either exception skips both the
						// broadcast and the move to the top screen.
						intent.setAction("ACTION_GROUP_LIST_NEED_UPDATE");
						MemberListFragment.this.getActivity().sendBroadcast(intent);
						
						// Having left the group, the user cannot stay on its member list, so the
						// top screen is shown through mHandler.
						if(myUserId==userId) {
							MemberListFragment.this.mHandler.post(new Runnable(){
								@Override
								public void run() {
									MemberListFragment.this.showTopFragment();
								}
							});
						}
						
					}
					catch (IOException e) {
						MemberListFragment.this.showToast(MemberListFragment.this.getString(R.string.error_network_connectivity));
					}
					catch (HttpUtility.HttpPostException e) {
						// The exception's own message is shown to the user as the toast text.
						MemberListFragment.this.showToast(e.getMessage());
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/* (非 Javadoc)
	 * @see jp.allania.android.fragment.dialog.ConfirmDialogFragment.OnConfirmListener#onCancelButtonClick(java.lang.String, android.os.Bundle)
	 */
	@Override
	public void onCancelButtonClick(String tag, Bundle bundle) {
		
	}
	
}
