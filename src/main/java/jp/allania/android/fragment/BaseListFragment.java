/*
 * List-fragment counterpart of the base fragment, with the same executor, loading dialog, toast,
 * navigation and animation helpers. It adds its own saved-state handling. If the fragment stops
 * without the framework saving its state, onStop saves into a private bundle. When the framework
 * later passes no bundle, onCreateView hands that one to the subclass. Subclasses build their view
 * in onCreateViewSafe instead of onCreateView.
 */
package jp.allania.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.allania.android.R;
import jp.allania.android.activity.WebViewActivity;
import jp.allania.android.fragment.dialog.LoadingDialogFragment;
import jp.allania.android.util.FragmentUtils;

public abstract class BaseListFragment extends ListFragment {
	protected Handler mHandler = new Handler();
	/**
	 * State captured by onStop itself. It stays set and is reused on any later view creation that
	 * receives no bundle.
	 */
	private Bundle mSavedOutState;
	/**
	 * True once state has been saved since the view was last created, so onStop does not save a
	 * second time.
	 */
	private boolean mInstanceAlreadySaved;

	private ExecutorService mExecutorService;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		// Recreated each time the activity is created; shutdownNow in onDestroy drops its queued
		// tasks.
		mExecutorService = Executors.newFixedThreadPool(1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Example: a pushFragment replace stops this fragment without a framework save, so onStop
		// fills mSavedOutState. Popping back recreates the view with a null bundle, and the stored
		// one is used instead.
		if (savedInstanceState == null && mSavedOutState != null) { // サスペンド復帰
			savedInstanceState = mSavedOutState;
		}
		// Reset here so the next onStop captures fresh state for this new view.
		mInstanceAlreadySaved = false;

		return onCreateViewSafe(inflater, container, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Set by framework saves and by the manual call in onStop alike.
		mInstanceAlreadySaved = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mExecutorService != null) mExecutorService.shutdownNow();
	}

	@Override
	public void onStop() {
		if (!mInstanceAlreadySaved) {
			mSavedOutState = new Bundle();
			// Calls the subclass's own onSaveInstanceState, so whatever it writes there is what
			// onCreateViewSafe later receives.
			onSaveInstanceState(mSavedOutState);
		}

		super.onStop();
	}

	protected void pushFragment(Fragment fragment) {
		pushFragment(fragment, null);
	}

	protected void pushFragment(Fragment fragment, String tag) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (tag == null) {
			ft.replace(R.id.content, fragment);
		} else {
			ft.replace(R.id.content, fragment, tag);
		}
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		Animation animation;

		// Same choice as the base fragment: instant when globally disabled, and mirrored slides
		// for OPEN and CLOSE.
		if (FragmentUtils.sDisableFragmentAnimations) {
			animation = new Animation() {};
			animation.setDuration(0);

		} else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
			if (enter) {
				animation = AnimationUtils.loadAnimation(getActivity(), R.anim.move_in_right);
			} else {
				animation = AnimationUtils.loadAnimation(getActivity(), R.anim.move_out_left);
			}
		} else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
			if (enter) {
				animation = AnimationUtils.loadAnimation(getActivity(), R.anim.move_in_left);
			} else {
				animation = AnimationUtils.loadAnimation(getActivity(), R.anim.move_out_right);
			}
		} else {
			animation = super.onCreateAnimation(transit, enter, nextAnim);
		}

		return animation;
	}

	private LoadingDialogFragment mLoadingDialogFragment;

	/**
	 * Only posting is locked. A tracked dialog is kept; otherwise any dialog under the tag is
	 * removed and a new one is shown in one transaction.
	 */
	protected synchronized void showLoadingDialog(final boolean cancelable) {

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				Fragment prev = getFragmentManager().findFragmentByTag(LoadingDialogFragment.TAG);
				if (prev != null) {
					ft.remove(prev);
				}

				if (mLoadingDialogFragment == null) {
					mLoadingDialogFragment = new LoadingDialogFragment();
					mLoadingDialogFragment.setCancelable(cancelable);

					mLoadingDialogFragment.show(ft, LoadingDialogFragment.TAG);
				}
			}
		});
	}

	protected synchronized void hideLoadingDialog() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mLoadingDialogFragment != null) {
					// A live Dialog is dismissed directly. Without one, and while the fragment is
					// not hidden, the fragment is dismissed allowing state loss. The field is
					// cleared in every case, so a later show creates a new dialog.
					if (mLoadingDialogFragment.getDialog() != null) {
						mLoadingDialogFragment.getDialog().dismiss();
					} else if (!mLoadingDialogFragment.isHidden()) {
						mLoadingDialogFragment.dismissAllowingStateLoss();
					}
				}
				mLoadingDialogFragment = null;
			}
		});
	}

	protected void showLoadingToast() {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("ACTION_START_LOADING");

		if (getActivity() != null) getActivity().sendBroadcast(broadcastIntent);
	}

	protected void hideLoadingToast() {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("ACTION_STOP_LOADING");

		if (getActivity() != null) getActivity().sendBroadcast(broadcastIntent);
	}

	protected void showToast(final String text) {
		if (isAdded()) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	protected void showDialog(DialogFragment dialogFragment, String tag) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(tag);
		if (prev != null) {
			ft.remove(prev);
		}
		// Unlike the base fragment's version, show commits the transaction without allowing state
		// loss.
		dialogFragment.show(ft, tag);
	}

	protected void enqueueRunnable(Runnable runnable) {
		// Throws before onActivityCreated, since the executor is created there.
		mExecutorService.submit(runnable);
	}

	protected void showTopFragment() {
		FragmentManager fm = getFragmentManager();
		// Pops are only queued, so the loop reads a fixed count and queues one pop per entry.
		for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
			fm.popBackStack();
		}
	}

	protected void showWebViewActivity(String url, String title) {
		Intent intent = new Intent(getActivity(), WebViewActivity.class);
		intent.putExtra("URL", url);
		intent.putExtra("TITLE", title);
		startActivity(intent);
	}

	/**
	 * Implemented by subclasses in place of onCreateView. It receives the framework bundle or,
	 * when that is null, the bundle saved in onStop.
	 */
	public abstract View onCreateViewSafe(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState);
}
