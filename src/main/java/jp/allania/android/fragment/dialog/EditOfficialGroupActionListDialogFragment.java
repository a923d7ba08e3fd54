/*
 * Narrows the parent's menu to the leave label alone, so index 0 now means leaving and calls
 * onSelectLeaveGroup; the parent's check in setTargetFragment still applies to the target.
 */
package jp.allania.android.fragment.dialog;

import android.content.DialogInterface;

public class EditOfficialGroupActionListDialogFragment extends
		EditGroupActionListDialogFragment {
	private static final int LEAVE_GROUP = 0;

	public EditOfficialGroupActionListDialogFragment() {
		super();
		actionList = new CharSequence[] { "グループ退会" };
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		OnSelectListener listener = (OnSelectListener) getTargetFragment();

		if (listener != null) {
			switch (i) {
			case LEAVE_GROUP:
				listener.onSelectLeaveGroup();
				break;

			default:
				break;
			}
		}
	}
}
