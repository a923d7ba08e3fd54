/*
 * Offers two actions, index 0 and index 1, which after the base handler dismisses the list call
 * onSelectEditGroup or onSelectLeaveGroup on the target fragment. setTargetFragment throws unless
 * the fragment implements this class's OnSelectListener, which keeps the unchecked cast in onClick
 * valid.
 */
package jp.allania.android.fragment.dialog;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;

public class EditGroupActionListDialogFragment extends ActionListDialogFragment {
	/**
	 * These indexes must match the order of the labels in actionList.
	 */
	private static final int EDIT_GROUP = 0;
	private static final int LEAVE_GROUP = 1;

	public EditGroupActionListDialogFragment() {
		super();
		actionList = new CharSequence[] { "グループ編集", "グループ退会" };
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		super.onClick(dialogInterface, i);

		OnSelectListener listener = (OnSelectListener) getTargetFragment();

		if (listener != null) {
			switch (i) {
			case EDIT_GROUP:
				listener.onSelectEditGroup();
				break;

			case LEAVE_GROUP:
				listener.onSelectLeaveGroup();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void setTargetFragment(Fragment fragment, int requestCode) {
		if (!(fragment instanceof OnSelectListener)) {
			throw new RuntimeException(
					"fragment is not EditGroupActionListDialogFragment.OnSelectListener");
		}

		super.setTargetFragment(fragment, requestCode);
	}

	public interface OnSelectListener {
		void onSelectEditGroup();
		void onSelectLeaveGroup();
	}
}
