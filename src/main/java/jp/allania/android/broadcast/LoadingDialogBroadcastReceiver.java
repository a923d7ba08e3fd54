/*
 * Forwards two loading broadcasts to the LoadingDialogListener given at construction; the action
 * string decides whether showLoadingToast or hideLoadingToast is called. Which actions arrive
 * depends on the IntentFilter used by whoever registers the receiver.
 */
package jp.allania.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns the ACTION_START_LOADING / ACTION_STOP_LOADING broadcasts into calls on the listener.
 */
public class LoadingDialogBroadcastReceiver extends BroadcastReceiver {

	private LoadingDialogListener mListener;

	public LoadingDialogBroadcastReceiver(LoadingDialogListener listener) {
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Any other action is ignored.
		if ("ACTION_START_LOADING".equals(action)) {
			mListener.showLoadingToast();
		} else if ("ACTION_STOP_LOADING".equals(action)) {
			mListener.hideLoadingToast();
		}
	}

	public interface LoadingDialogListener {
		void showLoadingToast();

		void hideLoadingToast();
	}
}
