/*
 * Builds a cancelable list dialog from actionList, which subclasses replace in their constructors,
 * and dismisses it on any item click; subclasses override onClick to turn the clicked index into a
 * callback.
 */
package jp.allania.android.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class ActionListDialogFragment extends BaseDialogFragment implements
		DialogInterface.OnClickListener {
	public final static String TAG = ActionListDialogFragment.class
			.getSimpleName();

	/**
	 * Empty by default, so the dialog shows no items unless a subclass assigns labels.
	 */
	protected CharSequence[] actionList = new CharSequence[0];

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				getActivity());

		dialogBuilder.setTitle("メニューを選択").setItems(actionList, this)
				.setCancelable(true);

		return dialogBuilder.create();
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
	}
}
