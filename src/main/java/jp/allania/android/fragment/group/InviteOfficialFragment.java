/*
 * Screen for inviting people to the group given by the GROUP_ID argument. Its navigation bar
 * offers Back, which defers to the activity's back handling, and Invite, which reads the group id
 * and posts an InviteActionListRunnable for it to mHandler.
 */
package jp.allania.android.fragment.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import jp.allania.android.R;
import jp.allania.android.fragment.BaseFragment;
import jp.allania.android.runnable.InviteActionListRunnable;
import jp.allania.android.view.NavigationBar;

/*
 * Group Inviteで使用するフラグメントクラス
 * <p>
 * 	引数(GROUP_ID)で招待すべきグループのIDを受け取る
 * </p>
 * */
public class InviteOfficialFragment extends BaseFragment
									implements View.OnClickListener {
	
	private List<Integer> mGroupList = new ArrayList<Integer>();
	
	private ImageView mSpinner;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_invite_official, container, false);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		NavigationBar nav = (NavigationBar)
								getView()
									.findViewById(R.id.navigationBar);
		nav.setRightButtonText(getString(R.string.invite));
		nav.setRightButtonOnClickListener(this);
		nav.showBackButton(this);
		
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.navigationBarLeftButton: // Back
				getActivity().onBackPressed();
				break;
			case R.id.navigationBarRightButton: // Invite
				showInviteActionList();
				break;
		}
	}
	
	/**
	 * Inviteアクションリスト画面を表示する。
	 * 
	 * 引数 ( GROUP_ID ) で受け取ったグループを招待の対象とする。
	 * */
	private void showInviteActionList() {
		Bundle bundle = getArguments();
		// Read when Invite is pressed; Bundle.getInt gives 0 if the key is missing.
		int groupId = bundle.getInt("GROUP_ID");
		
		InviteActionListRunnable runnable = 
				new InviteActionListRunnable(getActivity(), groupId);
		// Posting runs the runnable later on the handler's thread instead of inside the click
		// callback.
		mHandler.post(runnable);
	}
	
}
