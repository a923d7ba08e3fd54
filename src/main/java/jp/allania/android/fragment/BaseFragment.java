/*
 * Base fragment that gives subclasses shared helpers. Once the activity exists it hides the soft
 * keyboard and creates a one-thread executor, and it shuts that executor down in onDestroy. UI
 * work such as toasts and the loading dialog is posted through one Handler. The navigation helpers
 * replace the content container and put each change on the back stack. Transition animations are
 * then chosen from the transit flag those helpers set.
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
import jp.allania.android.util.Log;

public class BaseFragment extends Fragment {
	private static final String TAG = BaseFragment.class.getSimpleName();
	/**
	 * Bound to the looper of the thread that constructs the fragment. Posted Runnables run there
	 * in posting order, so a show posted before a hide is applied first.
	 */
	protected Handler mHandler = new Handler();
	/**
	 * Loading dialog this fragment showed, or null if none. It is read and written only inside
	 * posted Runnables.
	 */
	private LoadingDialogFragment mLoadingDialogFragment;

	protected void showLoadingDialog() {
		showLoadingDialog(false);
	}

	/**
	 * Single-thread pool, so enqueued tasks run one at a time in submission order. It stays null
	 * until onActivityCreated.
	 */
	private ExecutorService mExecutorService;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Uses the fragment's own view token, so onCreateView must have returned a view or this
		// throws.
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		mExecutorService = Executors.newFixedThreadPool(1);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// shutdownNow interrupts a running task and drops queued ones. The null check covers a
		// fragment destroyed before onActivityCreated.
		if (mExecutorService != null) mExecutorService.shutdownNow();
	}

	protected void showLoadingToast() {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("ACTION_START_LOADING");

		// Sent only while attached, because the broadcast needs the activity as its context.
		if (getActivity() != null) getActivity().sendBroadcast(broadcastIntent);
	}

	protected void hideLoadingToast() {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("ACTION_STOP_LOADING");

		if (getActivity() != null) getActivity().sendBroadcast(broadcastIntent);
	}

	/**
	 * The lock only covers posting; the work happens in the Runnable. If a dialog is already
	 * tracked it stays as it is. Otherwise any fragment under the dialog tag is removed in the
	 * same transaction that shows the new dialog.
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
					// commitAllowingStateLoss lets the removal go through even after the activity
					// saved its state. Clearing the field lets the next showLoadingDialog create a
					// fresh dialog.
					getFragmentManager().beginTransaction().remove(mLoadingDialogFragment)
							.commitAllowingStateLoss();
					mLoadingDialogFragment = null;

				}
			}
		});
	}

	protected void pushFragment(Fragment fragment) {
		pushFragment(fragment, null);
	}

	/**
	 * Replaces whatever is in R.id.content. With a null tag the new fragment cannot later be found
	 * by tag.
	 */
	protected void pushFragment(Fragment fragment, String tag) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (tag == null) {
			ft.replace(R.id.content, fragment);
		} else {
			ft.replace(R.id.content, fragment, tag);
		}
		// This OPEN transit drives onCreateAnimation. When the entry is popped the manager
		// reverses it to CLOSE, which gives the mirrored slide.
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commit();
	}

	protected void showToast(int resId) {
		// getString throws IllegalStateException when the fragment is not attached. That case is
		// logged and no toast is shown.
		try {
			String text = getString(resId);
			showToast(text);
		} catch (IllegalStateException e) {
			Log.e(TAG, "not attached activity", e);
		}
	}

	protected void showToast(final String text) {
		// Checked at posting time, because the toast needs the activity as its context.
		if (isAdded()) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		Animation animation;

		// When the global switch is set, an empty zero-duration animation makes every transition
		// instant.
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
			// Any transit other than OPEN or CLOSE falls back to the framework default.
			animation = super.onCreateAnimation(transit, enter, nextAnim);
		}

		return animation;
	}

	/**
	 * Removes any fragment already under this tag, so only one dialog per tag exists. The add is
	 * committed allowing state loss, so it still shows after state was saved.
	 */
	protected void showDialog(DialogFragment dialogFragment, String tag) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(tag);
		if (prev != null) {
			ft.remove(prev);
		}
		ft.add(dialogFragment, tag);
		ft.commitAllowingStateLoss();
	}

	protected void enqueueRunnable(Runnable runnable) {
		// Throws before onActivityCreated because the executor is still null. After onDestroy the
		// shut-down pool rejects the task.
		mExecutorService.submit(runnable);
	}

	protected void showTopFragment() {
		FragmentManager fm = getFragmentManager();
		// popBackStack only queues a pop, so the count in the condition stays fixed. With three
		// entries, three pops are queued and the root content returns.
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
}
