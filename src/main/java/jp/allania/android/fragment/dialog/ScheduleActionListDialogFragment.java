/*
 * Offers edit and delete for a schedule as a list dialog built by ActionListDialogFragment, and
 * reports the choice to the target fragment. The constructor fills actionList. onClick first lets
 * the base class handle the click, then casts the target to OnSelectListener and calls the method
 * matching the index. setTargetFragment rejects any target that does not implement the listener.
 */
package jp.allania.android.fragment.dialog;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;

public class ScheduleActionListDialogFragment extends ActionListDialogFragment {
	/**
	 * These indexes must match the label positions in actionList: 0 is edit and 1 is delete.
	 */
	private static final int EDIT_SCHEDULE = 0;
	private static final int DELETE_SCHEDULE = 1;

	public ScheduleActionListDialogFragment() {
		super();
		actionList = new CharSequence[] { "編集", "削除" };
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		super.onClick(dialogInterface, i);

		OnSelectListener listener = (OnSelectListener) getTargetFragment();

		// With no target set, the choice goes nowhere.
		if (listener != null) {
			switch (i) {
			case EDIT_SCHEDULE:
				listener.onSelectEditSchedule();
				break;

			case DELETE_SCHEDULE:
				listener.onSelectDeleteSchedule();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void setTargetFragment(Fragment fragment, int requestCode) {
		// Checked here so the cast in onClick cannot fail.
		if (!(fragment instanceof OnSelectListener)) {
			throw new RuntimeException(
					"fragment is not ScheduleActionListDialogFragment.OnSelectListener");
		}

		super.setTargetFragment(fragment, requestCode);
	}

	public interface OnSelectListener {
		void onSelectEditSchedule();
		void onSelectDeleteSchedule();
	}
}
