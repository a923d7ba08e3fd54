/*
 * Screen shown after registration succeeds: it sets the navigation title and offers two buttons,
 * one that opens TabLayoutActivity and finishes the host activity, and one that shows the how-to
 * dialog.
 */
package jp.allania.android.fragment.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.allania.android.R;
import jp.allania.android.activity.TabLayoutActivity;
import jp.allania.android.fragment.BaseFragment;
import jp.allania.android.fragment.dialog.HowToDialogFragment;
import jp.allania.android.view.NavigationBar;

public class RegisteredFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_registered, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		NavigationBar navigationBar = (NavigationBar) getView().findViewById(R.id.navigationBar1);
		navigationBar.setTitleText(getString(R.string.title_registered));

		Button myGroupButton = (Button) getView().findViewById(R.id.mygroupButton);
		Button howtoButton = (Button) getView().findViewById(R.id.howtoButton);
		
		myGroupButton.setOnClickListener(this);
		howtoButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mygroupButton:
			showTabLayoutActivity();
			break;
		case R.id.howtoButton:
			showHowToDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * REORDER_TO_FRONT reuses an existing TabLayoutActivity, and finishing the host activity keeps
	 * Back from returning here.
	 */
	protected void showTabLayoutActivity() {
		Intent intent = new Intent(getActivity(), TabLayoutActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		getActivity().finish();
	}

	private void showHowToDialog() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Removing an earlier dialog with the same tag in this transaction keeps at most one
		// how-to dialog; show() adds the new one and commits.
		Fragment prev = getFragmentManager().findFragmentByTag(HowToDialogFragment.TAG);
		if (prev != null) {
			ft.remove(prev);
		}

		HowToDialogFragment dialogFragment = new HowToDialogFragment();
		dialogFragment.show(ft, HowToDialogFragment.TAG);
	}
}
