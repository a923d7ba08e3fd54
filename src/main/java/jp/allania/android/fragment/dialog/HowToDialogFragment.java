/*
 * Wraps the help dialog in a DialogFragment so the fragment manager owns it; onCreateDialog builds
 * a new HowToDialog with the no-line dialog theme each time, including when the activity is
 * recreated.
 */
package jp.allania.android.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import jp.allania.android.R;
import jp.allania.android.dialog.HowToDialog;

/**
 * Shows the 8-page help (HowToDialog) as a DialogFragment, with the same theme LoginActivity uses.
 */
public class HowToDialogFragment extends DialogFragment {

	public static final String TAG = HowToDialogFragment.class.getSimpleName();

	public HowToDialogFragment() {
		super();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new HowToDialog(getActivity(), R.style.Theme_NolineDialog);
	}
}
