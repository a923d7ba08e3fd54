/*
 * Shows a two-item invite menu for one group and carries out the chosen invite. The email item
 * fetches a long invite message on a worker thread, then looks up the user and group name to fill
 * a mail subject before starting a send intent. The SNS item first shows a confirmation dialog,
 * then fetches a short message and copies it to the clipboard. Work off the UI thread reports back
 * through a Handler bound to the constructing thread, and each fetch is bracketed by start and
 * stop loading broadcasts. An authentication failure triggers an authentication broadcast.
 */
package jp.allania.android.runnable;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import java.io.IOException;

import jp.allania.android.R;
import jp.allania.android.broadcast.AuthenticateBroadcastReceiver;
import jp.allania.android.object.User.UserBase;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.task.invite.GetInviteURLTask;
import jp.allania.android.task.user.GetUserTask;
import jp.allania.android.util.HttpUtility;

public class InviteActionListRunnable implements Runnable {
	private final Context mContext;
	private final int mGroupId;
	private final Handler mHandler;
	/**
	 * The order matters: index 0 is email and index 1 is SNS, which is how the click handler in
	 * run chooses the action.
	 */
	private final CharSequence[] actionList = { "メールで招待", "SNSで招待" };

	/**
	 * コンストラクタ
	 * @param context
	 * @param groupId
	 */
	public InviteActionListRunnable(Context context, int groupId) {
		// The Handler binds to the Looper of the thread that constructs this object, so
		// construction must happen on the UI thread for the toasts and clipboard writes posted to
		// it.
		mHandler = new Handler();
		mContext = context;
		mGroupId = groupId;
	}

	@Override
	public void run() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
		dialogBuilder.setTitle("メニューを選択");
		dialogBuilder.setItems(actionList, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0: // email
					loadLongInviteMessage();
					break;
				case 1: // sns
					showInviteBySNSDialog();
					break;
				default:
					break;
				}
			}

		});
		dialogBuilder.setCancelable(true);
		
		AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();
	}
	
	private void showInviteBySNSDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
		dialogBuilder.setMessage(R.string.invite_by_sns_message);
		// The dialog has only a positive button; dismissing it fetches nothing.
		dialogBuilder.setPositiveButton(R.string.invite_by_sns,	new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				loadShortInviteMessage();
			}
		});
		
		AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();
	}

	private void loadLongInviteMessage() {
		showLoadingToast();

		// The task runs on a new thread because it does network I/O. The true argument requests
		// the long message used for mail.
		final GetInviteURLTask inviteTask = new GetInviteURLTask(mContext);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String message = inviteTask.execute(mGroupId, true);
					openInviteMail(message);
				} catch (IOException e) {
					e.printStackTrace();
					showToast(mContext.getString(R.string.error_network_connectivity));
				} catch (HttpUtility.NeedAuthenticationException e) {
					Intent intent = new Intent();
					intent.setAction("ACTION_AUTHENTICATE");
					intent.putExtra("AUTH_ACTION", AuthenticateBroadcastReceiver.NEED_AUTH);
					mContext.sendBroadcast(intent);
					e.printStackTrace();
				}
				// Runs after success and after both caught failures, so every start broadcast
				// above is paired with a stop.
				hideLoadingToast();
			}
		});
		thread.start();	
	}
	
	private void loadShortInviteMessage() {
		showLoadingToast();

		final GetInviteURLTask inviteTask = new GetInviteURLTask(mContext);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The false argument requests the short message, which is then posted to the
					// UI thread for the clipboard.
					String message = inviteTask.execute(mGroupId, false);
					copyToClipboard(message);
				} catch (IOException e) {
					e.printStackTrace();
					showToast(mContext.getString(R.string.error_network_connectivity));
				} catch (HttpUtility.NeedAuthenticationException e) {
					Intent intent = new Intent();
					intent.setAction("ACTION_AUTHENTICATE");
					intent.putExtra("AUTH_ACTION", AuthenticateBroadcastReceiver.NEED_AUTH);
					mContext.sendBroadcast(intent);
					e.printStackTrace();
				}
				hideLoadingToast();
			}
		});
		thread.start();
	}

	/**
	 * Called from the worker thread of loadLongInviteMessage. A null message does nothing, while a
	 * non-null one starts its own nested start/stop loading pair around the user lookup.
	 */
	private void openInviteMail(final String message) {
		if (message != null) {
			showLoadingToast();
			final GetUserTask userTask = new GetUserTask(mContext);
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						UserBase user = userTask.execute();
						String userName = user.getUserName();
						// Reads the name column of the group whose id column equals mGroupId; if
						// no row is found, the subject stays empty.
						Cursor cur = mContext.getContentResolver().query(AllaniaProvider.Group.CONTENT_URI, new String[]{"name"},
								"id = ?", new String[]{String.valueOf(mGroupId)}, null);
						String subject = "";
						if (cur != null && cur.getCount() > 0) {
							cur.moveToFirst();
							String groupName = cur.getString(0);
							subject = String.format(mContext.getString(R.string.invite_subject), userName, groupName);
						}
						if (cur != null) {
							cur.close();
						}
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_SEND);
						// The type "message/rfc822" narrows the chooser to apps that handle mail.
						intent.setType("message/rfc822");
						intent.putExtra(Intent.EXTRA_SUBJECT, subject);
						intent.putExtra(Intent.EXTRA_TEXT, message);
						try {
							mContext.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							showToast(mContext.getString(R.string.not_found_mail_application));
						}
					} catch (IOException e) {
						showToast(mContext.getString(R.string.error_network_connectivity));
						e.printStackTrace();
					} catch (HttpUtility.NeedAuthenticationException e) {
						Intent intent = new Intent();
						intent.setAction("ACTION_AUTHENTICATE");
						intent.putExtra("AUTH_ACTION", AuthenticateBroadcastReceiver.NEED_AUTH);
						mContext.sendBroadcast(intent);
						e.printStackTrace();
					}
					hideLoadingToast();
				}
			});
			thread.start();
		}
	}

	/**
	 * Posts the toast to the Handler because the worker threads cannot show it themselves.
	 */
	private void showToast(final String message) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	private void openSocial(String message) {
		if (message != null) {
			final Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, message);
			mContext.startActivity(intent);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void copyToClipboard(final String message) {
		mHandler.post(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				// API 11 and later use the ClipData clipboard, while older versions fall back to
				// the deprecated text clipboard. Both paths then confirm the copy with a toast.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("allania", message);
					clipboard.setPrimaryClip(clip);
				} else {
					android.text.ClipboardManager clipboard;
					clipboard = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(message);
				}
				Toast.makeText(mContext, R.string.copied_to_clipboard, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Other components are expected to react to the ACTION_START_LOADING and ACTION_STOP_LOADING
	 * broadcasts; these methods only send them and show nothing themselves.
	 */
	protected void showLoadingToast() {
		Intent intent = new Intent();
		intent.setAction("ACTION_START_LOADING");
		mContext.sendBroadcast(intent);
	}

	protected void hideLoadingToast() {
		Intent intent = new Intent();
		intent.setAction("ACTION_STOP_LOADING");
		mContext.sendBroadcast(intent);
	}

}
