package jp.allania.android.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {
	
	/*
	 * Parent Fragment have to implements the interface
	 */
	public interface OnFinishDialogListener {
		/**
		 * Receives the caller's tag and a result bundle. The dialogs shown here always pass doSave
		 * as true.
		 */
		public void onFinishDialog(String tag, boolean doSave, Bundle data);
	}
}
