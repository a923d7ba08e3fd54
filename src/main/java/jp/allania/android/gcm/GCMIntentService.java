/*
 * Handles push messages from Google Cloud Messaging on the IntentService worker thread, then
 * releases the wake lock held by GCMBroadcastReceiver. Only regular data messages are acted on.
 * Their string extras pick a flow by notification_type. The message flow fetches the message (plus
 * its sound for voice messages), posts a system notification with the group thumbnail, and
 * broadcasts the payload inside the app. The member flow adds, deletes or renames through the
 * local content providers. Every numeric payload field arrives as a string and is parsed with
 * Integer.parseInt.
 */
package jp.allania.android.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import jp.allania.android.R;
import jp.allania.android.activity.MainActivity;
import jp.allania.android.activity.TabLayoutActivity;
import jp.allania.android.constant.AllaniaConstant;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.provider.ImageCacheProvider;
import jp.allania.android.task.member.GetMemberListTask;
import jp.allania.android.task.message.GetMessageTask;
import jp.allania.android.task.message.SoundDownloadTask;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.Log;
import jp.allania.android.util.Utility;

public class GCMIntentService extends IntentService {
	
	private static String TAG = GCMIntentService.class.getSimpleName();
	
	/**
	 * Fetched again on every showMessageNotification call, which is its only user.
	 */
	private NotificationManager mNotificationManager;
	
	/**
	 * The name given to IntentService names its worker thread.
	 */
	public GCMIntentService() {
		super("GCMIntentService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Log.trace();
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
	    // Gives the GCM category (send error, deleted or regular message) that the branches below
	    // compare against.
	    String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
		    /*
		     * Filter messages based on message type. Since it is likely that GCM
		     * will be extended in the future with new message types, just ignore
		     * any message types you're not interested in, or that you don't
		     * recognize.
		     */
		    if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
		    } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
		    // If it's a regular GCM message, do some work.
		    } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
		        // Post notification of received message.
		        sendNotification(extras);
		        // Logged only after the notification work has finished.
		        Log.i(TAG, "Received: " + extras.toString());
		    }
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GCMBroadcastReceiver.completeWakefulIntent(intent);
	}
	
	/**
	 * Dispatches on the numeric notification_type extra, and unknown types do nothing. The value
	 * must parse as an int, or parseInt throws NumberFormatException before any branch runs.
	 */
	private void sendNotification(Bundle msg) {
		int notificationType = Integer.parseInt(msg.getString("notification_type"));
		switch (notificationType) {
			// The message is requested first, then the notification is posted, then the dialog
			// broadcast goes out after a one-second wait.
			case AllaniaConstant.NOTIFICATION_TYPE_MESSAGE:
				// メッセージ
				this.fetchMessage(msg);
				this.showMessageNotification(msg);
				this.showMessageDialog(msg);
				break;
			
			case AllaniaConstant.NOTIFICATION_TYPE_UPDATE_MEMBER:
				// メンバー
				this.updateMember(msg);
				break;
			
			default:
				// 未対応
				break;
		}
		
	}
	
	/**
	 * Applies the membership change named by update_type, which must be present because equals is
	 * called on it. "add" reloads the group's member list, "delete" removes one member row and
	 * "update" renames the user. Any other value changes nothing, but the Member URI change
	 * notification at the end still fires on every path.
	 */
	private void updateMember(Bundle msg) {
		String updateType = msg.getString("update_type");
		String userId = msg.getString("user_id");
		
		if (updateType.equals("add")) {
			// Here group_id is parsed to an int, while the delete branch passes the raw string as
			// a selection argument.
			int groupId = Integer.parseInt(msg.getString("group_id"));
			GetMemberListTask task = new GetMemberListTask(this, groupId);
			// Failures are printed and swallowed, so the change notification below still fires.
			try {
				task.execute();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (HttpUtility.NeedAuthenticationException e) {
				e.printStackTrace();
			}
			
		} else if (updateType.equals("delete")) {
			String selection = null;
			String[] selectionArgs = null;
			String groupId = msg.getString("group_id");
			
			// Values are bound through ? placeholders in selectionArgs order. For example, group
			// "7" with user "u1" deletes only that one pairing.
			selection = "group_id = ? AND ";
			selection += "user_id = ?";
			selectionArgs = new String[] {groupId, userId};
			getContentResolver().
			delete(AllaniaProvider.Member.CONTENTS_URI, selection, selectionArgs);
			
		} else if (updateType.equals("update")) {
			String selection = null;
			String[] selectionArgs = null;
			String name = msg.getString("name");
			
			// Renames by user id in the User table, writing only the name column.
			selection = "id = ?";
			selectionArgs = new String[] {userId};
			ContentValues values = new ContentValues();
			values.put("name", name);
			getContentResolver().update(AllaniaProvider.User.CONTENTS_URI, values, selection, selectionArgs);
		}
		// 通知
		getContentResolver().notifyChange(AllaniaProvider.Member.CONTENTS_URI, null);
	}
	
	/**
	 * Requests the message by message_id, and failures are printed and swallowed so the
	 * notification still goes out. When message_category_id equals the voice constant, a
	 * SoundDownloadTask also starts for the same id.
	 */
	private void fetchMessage(Bundle msg) {
		int messageId = Integer.parseInt(msg.getString("message_id"));
		GetMessageTask task = new GetMessageTask(this, messageId);
		try {
			task.execute();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (HttpUtility.NeedAuthenticationException e) {
			e.printStackTrace();
		}
		
		if (Integer.parseInt(msg.getString("message_category_id")) == AllaniaConstant.Message.VALUE_MESSAGE_VOICE_INT) {
			SoundDownloadTask soundDownloadTask = new SoundDownloadTask(this, messageId);
			soundDownloadTask.execute();
		}
	}
	
	/**
	 * Posts one notification per message. The title is the group name, the text is "sender:
	 * subject" and the ticker is "sender(group): subject". It plays the default notification sound
	 * and is cancelled when tapped.
	 */
	private void showMessageNotification(Bundle msg) {
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        String subject = msg.getString("subject");
        int groupId = Integer.parseInt(msg.getString("group_id"));
        int messageId = Integer.parseInt(msg.getString("message_id"));
        String title = msg.getString("group_name");
        String fromUserName = msg.getString("from_user_name");
        
        // Intent発行
		Intent intent = new Intent(this, TabLayoutActivity.class);
		// These extras reach TabLayoutActivity when the notification is tapped.
		intent.putExtra("message_id", messageId);
		intent.putExtra("notification_type", AllaniaConstant.NOTIFICATION_TYPE_MESSAGE);
		
		Bitmap largeIcon = this.getGroupThumbnail(groupId);
		// The request code differs per message, so each message gets its own PendingIntent instead
		// of sharing one whose extras get reused. For example, message 42 uses request code 43.
		// FLAG_ONE_SHOT lets the intent fire only once.
		PendingIntent contentIntent = PendingIntent.getActivity(this, messageId + 1, intent, PendingIntent.FLAG_ONE_SHOT);
		NotificationCompat.Builder mBuilder =
	            new NotificationCompat.Builder(this);
		// The large icon is optional, since the thumbnail lookup may return null.
		if (largeIcon!=null) mBuilder.setLargeIcon(largeIcon);
	    mBuilder.setSmallIcon(R.drawable.icon);
	    mBuilder.setContentTitle(title);
	    mBuilder.setContentText(String.format("%s: %s", fromUserName, subject));
	    mBuilder.setTicker(String.format("%s(%s): %s", fromUserName, title, subject));
	    mBuilder.setAutoCancel(true);
	    mBuilder.setContentIntent(contentIntent);
	    
	    Uri notificationRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	    mBuilder.setSound(notificationRingtoneUri);
	    
	    // The id is the offset plus the message id, so each message gets its own slot and a
	    // repeated push for the same message replaces it.
	    mNotificationManager.notify(AllaniaConstant.NOTIFICATION_ID_OFFSET_MSG + messageId, mBuilder.build());
	}
	
	/**
	 * Blocks this worker thread for one second, which also delays any queued intents. It then
	 * rebroadcasts the whole push bundle under the NOTIFICATION_DIALOG_TIMER_FINISHED action.
	 */
	private void showMessageDialog(Bundle msg) {
		SystemClock.sleep(1000);
		Intent intent = new Intent();    
	    intent.setAction("NOTIFICATION_DIALOG_TIMER_FINISHED");
	    // Limits delivery to receivers inside this app's package.
	    intent.setPackage(this.getPackageName());
	    intent.putExtras(msg);
	    this.sendBroadcast(intent);
	}
	
	/**
	 * Reads the group's cached thumbnail from ImageCacheProvider, keyed by the group thumbnail API
	 * URL. On API levels up to HONEYCOMB it always returns null.
	 */
	private Bitmap getGroupThumbnail(int groupId) {
		Bitmap ret = null;
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			String baseUrl = Utility.getBaseUrl(this);
			String apiUrl = baseUrl + String.format(this.getString(R.string.api_path_group_thumbnail), groupId);
			// The URL is encoded so its slashes, question marks and ampersands stay inside the
			// single key parameter.
			Uri uri = Uri.parse(ImageCacheProvider.CONTENT_URI_FILTER.toString() + "key=" + Uri.encode(apiUrl));
			String [] projection = new String[] { "image" };
			Cursor c = this.getContentResolver().query(
					uri,
					projection, 
					null, 
					null, 
					null);
			
			// Only the first row's image blob is used, and a null or empty cursor leaves the
			// result null.
			if (c != null && c.getCount()>0) {
				c.moveToFirst();
				BitmapFactory.Options op = new BitmapFactory.Options();
				byte bin[] = c.getBlob(0);
				
				// An empty blob yields null, and decodeByteArray also returns null for bytes it
				// cannot decode.
				if (bin.length>0) {
					ret = BitmapFactory.decodeByteArray(bin, 0, bin.length, op);
				}
			}
			if (c != null) c.close();
		}
		
		return ret;
	}
	
	private void launchApplication() {
		Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
	}
}
