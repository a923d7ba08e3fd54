/*
 * Wraps WebViewDialog in a DialogFragment with the no-line theme. onCreateDialog hands the URL
 * argument to setUrl. With no arguments the dialog is returned without a URL, and a bundle without
 * the key passes null.
 */
package jp.allania.android.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import jp.allania.android.R;
import jp.allania.android.dialog.WebViewDialog;

/**
 * Shows the page given by the "URL" argument in a WebViewDialog. WebViewDialog itself expands
 * paths starting with "/" with the base URL.
 */
public class WebViewDialogFragment extends DialogFragment {

	public static final String TAG = "WebViewDialogFragment";

	public WebViewDialogFragment() {
		super();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		WebViewDialog dialog = new WebViewDialog(getActivity(), R.style.Theme_NolineDialog);
		Bundle args = getArguments();
		if (args != null) {
			dialog.setUrl(args.getString("URL"));
		}
		return dialog;
	}
}
