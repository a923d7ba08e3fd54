/*
 * Alerts the user to a pushed message and optionally opens it. onCreateDialog puts the sender,
 * group and subject from the String arguments into the message text. The positive button starts
 * TabLayoutActivity with the message id and the message notification type, but only when
 * message_id is an integer. Either button, or a cancel, dismisses the dialog and finishes the host
 * activity through finishActivity.
 */
package jp.allania.android.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import jp.allania.android.R;
import jp.allania.android.activity.TabLayoutActivity;
import jp.allania.android.constant.AllaniaConstant;
import jp.allania.android.util.StringUtil;

/**
 * Announces a pushed message. The arguments are the push payload as Strings (message_id, subject,
 * group_name, from_user_name, ...). "Show" opens the message through TabLayoutActivity, the way
 * the notification does; either button or Back closes the host activity too.
 */
public class ReceiveMessageNotificationDialogFragment extends DialogFragment {

	public static final String TAG = "ReceiveMessageNotificationDialogFragment";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Bundle args = getArguments();
		// Arguments must be set before showing; a missing key gives null, which String.format
		// prints as "null".
		String subject = args.getString("subject");
		String groupName = args.getString("group_name");
		String fromUserName = args.getString("from_user_name");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.receive_message));
		// Same text as the notification's ticker.
		builder.setMessage(String.format("%s(%s): %s", fromUserName, groupName, subject));

		builder.setPositiveButton(getString(R.string.show_message),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String messageId = args.getString("message_id");
						// With no usable id nothing is started, but the dialog and the host still
						// close.
						if (messageId != null && StringUtil.isInteger(messageId)) {
							Intent intent = new Intent(getActivity(), TabLayoutActivity.class);
							intent.putExtra("message_id", Integer.parseInt(messageId));
							intent.putExtra("notification_type", AllaniaConstant.NOTIFICATION_TYPE_MESSAGE);
							// A running TabLayoutActivity receives this in onNewIntent and opens
							// MessageActivity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
						}
						dialog.dismiss();
						finishActivity();
					}
				});

		builder.setNegativeButton(getString(R.string.close),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finishActivity();
					}
				});

		return builder.create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Back cancels the dialog without reaching the button listeners, so the host is finished
		// here too.
		super.onCancel(dialog);
		finishActivity();
	}

	/**
	 * The host (AlertDialogActivity) only exists to show this dialog. It is not finished on a plain
	 * dismiss, because AlertDialogActivity dismisses an older dialog when a newer push arrives.
	 */
	private void finishActivity() {
		Activity activity = getActivity();
		// getActivity is null once the fragment is detached, so a late callback does nothing.
		if (activity != null) {
			activity.finish();
		}
	}
}
