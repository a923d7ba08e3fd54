/*
 * Presents one action at index 0 that calls onSelectDelete on the target fragment after the base
 * handler dismisses the list. setTargetFragment refuses any fragment without this class's
 * OnSelectListener, so the cast in onClick cannot fail once a target is set; with no target the
 * click only closes the list.
 */
package jp.allania.android.fragment.dialog;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;

public class EnqueteActionListDialogFragment extends ActionListDialogFragment {
	private static final int DELETE = 0;

	public EnqueteActionListDialogFragment() {
		super();
		actionList = new CharSequence[] { "削除" };
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		super.onClick(dialogInterface, i);

		OnSelectListener listener = (OnSelectListener) getTargetFragment();

		if (listener != null) {
			switch (i) {
			case DELETE:
				listener.onSelectDelete();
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
					"fragment is not implement OnSelectListener");
		}

		super.setTargetFragment(fragment, requestCode);
	}

	public interface OnSelectListener {
		void onSelectDelete();
	}
}
