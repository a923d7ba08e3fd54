/*
 * Offers one action at index 0 that calls onSelectRemoveMember on the target fragment, passing
 * back the fragment's arguments bundle so data the caller stored there returns with the callback.
 */
package jp.allania.android.fragment.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

public class MemberActionListDialogFragment extends ActionListDialogFragment {
	private static final int REMOVE_MEMBER = 0;

	public MemberActionListDialogFragment() {
		super();
		actionList = new CharSequence[] { "削除" };
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		OnSelectListener listener = (OnSelectListener) getTargetFragment();

		if (listener != null) {
			switch (i) {
			case REMOVE_MEMBER:
				listener.onSelectRemoveMember(getArguments());
				break;

			default:
				break;
			}
		}
	}

	public interface OnSelectListener {
		void onSelectRemoveMember(Bundle args);
	}
}
