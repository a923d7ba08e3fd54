/*
 * Shows a two-button alert whose message, optional title, button labels and routing tag come from
 * the arguments bundle under the keys MESSAGE, TITLE, POSITIVE_BUTTON, NEGATIVE_BUTTON and TAG.
 * Each button casts the target fragment to OnConfirmListener, passes it the TAG value and the
 * whole arguments bundle, and then closes the dialog. Callers must set arguments before the dialog
 * is created and give a target that implements the listener, because the cast is not checked.
 */
package jp.allania.android.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import jp.allania.android.util.Log;

public class ConfirmDialogFragment extends DialogFragment {

	public static final String TAG = "ConfirmDialogFragment";

	public interface OnConfirmListener {
		void onConfirmButtonClick(String targetFragmentTag, Bundle bundle);

		void onCancelButtonClick(String targetFragmentTag, Bundle bundle);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String message = getArguments().getString("MESSAGE");
		String title = getArguments().getString("TITLE");
		String positiveButtonTitle = getArguments().getString("POSITIVE_BUTTON");
		String negativeButtonTitle = getArguments().getString("NEGATIVE_BUTTON");
		
		// Missing labels fall back to OK and Cancel; a missing MESSAGE is passed to the builder as
		// null.
		if (positiveButtonTitle == null) {
			positiveButtonTitle = "OK";
		}
		if (negativeButtonTitle == null) {
			negativeButtonTitle= "Cancel";
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setMessage(message);

		builder.setPositiveButton(positiveButtonTitle,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						OnConfirmListener targetFragment = (OnConfirmListener) getTargetFragment();
						if (targetFragment != null) {
							String tag = getArguments().getString("TAG");
							// An IllegalStateException from the listener is logged and swallowed,
							// so the dialog is still dismissed afterwards.
							try {
								targetFragment.onConfirmButtonClick(tag,
										getArguments());
							} catch (IllegalStateException e) {
								Log.e("ConfirmDialogFragment",
										"IllegalStateException: "
												+ e.getMessage(), e);
							}
						}
						dialog.dismiss();
					}
				});
		
		builder.setNegativeButton(negativeButtonTitle,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						OnConfirmListener targetFragment = (OnConfirmListener) getTargetFragment();
						if (targetFragment != null) {
							String tag = getArguments().getString("TAG");
							try {
								targetFragment.onCancelButtonClick(tag,
										getArguments());
							} catch (IllegalStateException e) {
								Log.e("ConfirmDialogFragment",
										"IllegalStateException: "
												+ e.getMessage(), e);
							}
						}
						// cancel rather than dismiss, so any cancel listener on the dialog also
						// fires before it closes.
						dialog.cancel();
					}
				});

		if (title != null) {
			builder.setTitle(title);
		}

		return builder.create();
	}
}
