/*
 * Shows a two-item choice between a voice and a text message through ActionListDialogFragment and
 * reports it to its target fragment. onClick lets the base class run first, casts the target to
 * OnSelectListener and calls the voice or text method with the dialog's arguments.
 * setTargetFragment refuses targets that do not implement the listener, so a wrong target fails
 * when the dialog is set up rather than on click.
 */
package jp.allania.android.fragment.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Lets the user pick a voice or a text message. The dialog's own arguments (for example the reply
 * data) are handed to the listener, or an empty Bundle when none were set.
 */
public class SendMessageActionListDialogFragment extends ActionListDialogFragment {
	/**
	 * These indexes must match the label positions in actionList, and equal the MESSAGE_TYPE values:
	 * 0 is voice and 1 is text.
	 */
	private static final int VOICE_MESSAGE = 0;
	private static final int TEXT_MESSAGE = 1;

	public SendMessageActionListDialogFragment() {
		super();
		actionList = new CharSequence[] { "ボイスメッセージ", "テキストメッセージ" };
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		super.onClick(dialogInterface, i);

		OnSelectListener listener = (OnSelectListener) getTargetFragment();

		// Without a target, or for an index other than 0 or 1, no listener method is called.
		if (listener != null) {
			// Listeners add MESSAGE_TYPE to this bundle, so it must never be null.
			Bundle args = getArguments() != null ? getArguments() : new Bundle();
			switch (i) {
			case VOICE_MESSAGE:
				listener.onSelectVoiceMessage(args);
				break;

			case TEXT_MESSAGE:
				listener.onSelectTextMessage(args);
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
					"fragment is not SendMessageActionListDialogFragment.OnSelectListener");
		}

		super.setTargetFragment(fragment, requestCode);
	}

	public interface OnSelectListener {
		void onSelectVoiceMessage(Bundle args);
		void onSelectTextMessage(Bundle args);
	}
}
