/*
 * Provides the loading spinner as a DialogFragment, so the fragment manager rather than the caller
 * owns its dialog. onCreateDialog builds an indeterminate spinner ProgressDialog in the
 * MyProgressTheme style with the loading string. It returns a new one each time the manager asks,
 * for example after the activity is recreated.
 */
package jp.allania.android.fragment.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import jp.allania.android.R;

/**
 * Modal "loading" spinner without buttons. Whether Back cancels it is set by the caller through
 * setCancelable.
 */
public class LoadingDialogFragment extends DialogFragment {

	public static final String TAG = LoadingDialogFragment.class.getSimpleName();

	public LoadingDialogFragment() {
		super();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity(), R.style.MyProgressTheme);
		dialog.setMessage(getString(R.string.str_loading));
		dialog.setIndeterminate(true);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// A touch outside never closes it; only Back does, and only when the fragment is cancelable.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
