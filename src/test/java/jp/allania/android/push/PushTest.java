package jp.allania.android.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import jp.allania.android.AppTestCase;
import jp.allania.android.R;
import jp.allania.android.activity.AlertDialogActivity;
import jp.allania.android.activity.MenuActivity;
import jp.allania.android.activity.TabLayoutActivity;
import jp.allania.android.activity.message.MessageActivity;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.provider.ImageCacheProvider;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.util.StringUtil;
import jp.allania.android.util.UserAgentUtil;
import jp.allania.android.util.Utility;
import stubs.backend.MessageApi;
import stubs.backend.Store;

/**
 * Push notifications (GCM flow): registration at the tabs' start and its removal at logout, and
 * the pushes the app handles, sent as the system delivers them (the RECEIVE broadcast).
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestCase {

	private Store.User hanako;
	private Store.Group group;

	@Test
	public void startRegistersTheDeviceAndLogoutDropsIt() throws Exception {
		final Store.User taro = storedSignIn("taro@example.com", "password1");
		TabLayoutActivity tabs = startSignedIn();
		assertEquals(Arrays.asList(ResourceUtil.getInstance(app).getPreferenceString("registration_id", "")),
				taro.deviceTokens);

		MenuActivity menu = launchTab(tabs, "setting", MenuActivity.class);
		clickRow((ListView) menu.findViewById(R.id.list3), 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return taro.deviceTokens.isEmpty();
			}
		});
	}

	/** A pushed message is cached and announced, and the notification opens it. */
	@Test
	public void messagePushAnnouncesTheMessageAndOpensIt() throws Exception {
		startAsMemberOfHanakosGroup();
		cacheThumbnail(group.id);
		MessageApi.Message message = server.area(MessageApi.class).deliver(hanako, group, "Practice", "Sunday at ten");

		pushMessage(message);
		Notification notification = notification(1000 + message.id);
		assertEquals("Sunday at ten", messageBody(message.id));
		assertEquals("Tennis", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Hanako: Practice", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNotNull(notification.getLargeIcon());

		follow(app, AlertDialogActivity.class);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Hanako(Tennis): Practice", shadowOf(dialog).getMessage().toString());

		notification.contentIntent.send();
		TabLayoutActivity tabs = follow(app, TabLayoutActivity.class);
		assertEquals(1, tabs.getTabHost().getCurrentTab());
		assertMessageShown(follow(tabs, MessageActivity.class), "Sunday at ten");
	}

	/** A voice message's push also keeps its recording in the sound cache, where playing reads it. */
	@Test
	public void voiceMessagePushKeepsTheRecording() throws Exception {
		startAsMemberOfHanakosGroup();
		byte[] recording = "voice of Hanako".getBytes("UTF-8");
		MessageApi.Message message = server.area(MessageApi.class)
				.deliverVoice(hanako, group, "Song", 12, "audio/mp4", recording);

		pushMessage(message);
		notification(1000 + message.id);
		assertEquals("", messageBody(message.id));
		String url = app.getString(R.string.base_url_test)
				+ String.format(app.getString(R.string.api_path_message_voide), message.id);
		File cached = new File(new File(app.getCacheDir(), "sound"), StringUtil.md5(url));
		assertArrayEquals(recording, Files.readAllBytes(cached.toPath()));
		assertEquals(1, message.voiceDownloads);
	}

	/** The pop-up's buttons: close leaves, show opens the message; both end the pop-up. */
	@Test
	public void popupClosesOrShowsTheMessage() throws Exception {
		startAsMemberOfHanakosGroup();
		MessageApi messages = server.area(MessageApi.class);

		pushMessage(messages.deliver(hanako, group, "Practice", "Sunday at ten"));
		AlertDialogActivity popup = follow(app, AlertDialogActivity.class);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(popup.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());

		pushMessage(messages.deliver(hanako, group, "Match", "Saturday at nine"));
		popup = follow(app, AlertDialogActivity.class);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(popup.isFinishing());
		TabLayoutActivity tabs = follow(app, TabLayoutActivity.class);
		assertMessageShown(follow(tabs, MessageActivity.class), "Saturday at nine");
	}

	/** A push of a type the app does not handle, or of another GCM message type, changes nothing. */
	@Test
	public void pushesTheAppDoesNotHandleChangeNothing() throws Exception {
		startAsMemberOfHanakosGroup();
		MessageApi.Message message = server.area(MessageApi.class).deliver(hanako, group, "Practice", "Sunday at ten");

		push("message_type", "deleted_messages", "notification_type", "1", "message_id", "" + message.id,
				"message_category_id", "2", "subject", "Practice", "group_id", "" + group.id,
				"group_name", "Tennis", "from_user_name", "Hanako");
		push("notification_type", "3", "message_id", "" + message.id);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
		assertNull(messageBody(message.id));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** A kept registration is reused until the app's version changes; then the device registers anew. */
	@Test
	public void keptRegistrationIsReusedUntilTheAppIsUpdated() throws Exception {
		Store.User taro = storedSignIn("taro@example.com", "password1");
		ResourceUtil res = ResourceUtil.getInstance(app);
		res.putPreferenceString("registration_id", "kept-id");
		res.putPreferenceInteger("appVersion", UserAgentUtil.getVersionCode(app));
		startSignedIn();
		assertEquals("kept-id", res.getPreferenceString("registration_id", ""));
		assertTrue(taro.deviceTokens.isEmpty());

		res.putPreferenceInteger("appVersion", 0);
		startSignedIn();
		String token = waitFor(new Callable<String>() {
			public String call() {
				String id = ResourceUtil.getInstance(app).getPreferenceString("registration_id", "");
				return id.equals("kept-id") ? null : id;
			}
		});
		assertEquals(Arrays.asList(token), taro.deviceTokens);
	}

	@Test
	public void memberPushesUpdateTheLocalMembers() throws Exception {
		Store.User taro = storedSignIn("taro@example.com", "password1");
		Store.Group group = addGroup("Tennis", store().categories().get(0).id, taro);
		startSignedIn();
		Store.User jiro = store().addUser("Jiro", "jiro@example.com", "password2");
		store().addMember(group.id, jiro.id);

		push("notification_type", "2", "update_type", "add", "group_id", "" + group.id, "user_id", "" + jiro.id);
		assertEquals(Arrays.asList("Taro", "Jiro"), memberNames(group.id));
		push("notification_type", "2", "update_type", "update", "user_id", "" + jiro.id, "name", "Jiro Y");
		assertEquals(Arrays.asList("Taro", "Jiro Y"), memberNames(group.id));
		push("notification_type", "2", "update_type", "delete", "group_id", "" + group.id, "user_id", "" + jiro.id);
		assertEquals(Arrays.asList("Taro"), memberNames(group.id));
	}

	/** Taro, signed in, is a member of Hanako's group Tennis. */
	private void startAsMemberOfHanakosGroup() throws Exception {
		Store.User taro = storedSignIn("taro@example.com", "password1");
		hanako = store().addUser("Hanako", "hanako@example.com", "password2");
		group = addGroup("Tennis", store().categories().get(0).id, hanako);
		store().addMember(group.id, taro.id);
		startSignedIn();
	}

	private void assertMessageShown(final MessageActivity shown, final String body) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				TextView view = (TextView) shown.findViewById(R.id.bodyTextView);
				return view != null && body.equals(view.getText().toString());
			}
		});
	}

	/** Starts the app with the stored sign-in and waits for the push registration to be kept. */
	private TabLayoutActivity startSignedIn() throws Exception {
		openTabs();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ResourceUtil.getInstance(app).getPreferenceString("registration_id", "").isEmpty();
			}
		});
		return tabs;
	}

	/** Delivers a push with these payload keys and values, as the system does, and waits until it is handled. */
	private void push(String... payload) throws Exception {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.addCategory(app.getPackageName());
		for (int i = 0; i < payload.length; i += 2) {
			intent.putExtra(payload[i], payload[i + 1]);
		}
		app.sendBroadcast(intent);
		// The receiver holds a wake lock until GCMIntentService has handled the push.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
				return lock != null && !lock.isHeld();
			}
		});
	}

	/** Pushes a message of Hanako's to Tennis, as the service announces it to a recipient. */
	private void pushMessage(MessageApi.Message message) throws Exception {
		push("notification_type", "1", "message_id", "" + message.id, "message_category_id", "" + message.categoryId,
				"subject", message.title, "group_id", "" + message.groupId, "group_name", "Tennis",
				"from_user_name", "Hanako");
	}

	/** Waits for the notification of that id to be posted. */
	private Notification notification(final int id) throws Exception {
		final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return waitFor(new Callable<Notification>() {
			public Notification call() {
				return shadowOf(manager).getNotification(id);
			}
		});
	}

	/** Keeps the group's thumbnail in the image cache, as the group list leaves it there. */
	private void cacheThumbnail(int groupId) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		ContentValues values = new ContentValues();
		values.put(ImageCacheProvider.FIELD_KEY, Uri.encode(app.getString(R.string.base_url_test)
				+ String.format(app.getString(R.string.api_path_group_thumbnail), groupId)));
		values.put(ImageCacheProvider.FIELD_IMAGE, png.toByteArray());
		values.put(ImageCacheProvider.FIELD_CREATED, Utility.getCurrentTime());
		app.getContentResolver().insert(ImageCacheProvider.CONTENT_URI, values);
	}

	/** The body of the cached message, or null when it is not in the local table. */
	private String messageBody(int messageId) {
		String[] row = localMessage(messageId, "body");
		return row != null ? row[0] : null;
	}

	/** The names of the group's members in the local tables, as the member list reads them. */
	private List<String> memberNames(int groupId) {
		List<String> names = new ArrayList<String>();
		Cursor c = app.getContentResolver().query(
				AllaniaProvider.Member.CONTENTS_URI.buildUpon().appendPath("" + groupId).build(),
				new String[] { "name" }, null, null, "user_id");
		while (c.moveToNext()) {
			names.add(c.getString(0));
		}
		c.close();
		return names;
	}
}
