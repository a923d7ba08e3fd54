package jp.allania.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import jp.allania.android.activity.MainActivity;
import jp.allania.android.activity.MyGroupListActivity;
import jp.allania.android.activity.TabLayoutActivity;
import jp.allania.android.adapter.MyGroupListAdapter;
import jp.allania.android.fragment.group.GroupMenuFragment;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.voice.AsyncQueryShadow;
import stubs.backend.BackendServer;
import stubs.backend.Store;

/**
 * Runs the app under Robolectric against the backend stand-in, started on the port that the app's
 * own base URL names, and follows the user from screen to screen: the steps that the tests of
 * every area take.
 */
public abstract class AppTestCase {

	protected Application app;
	protected BackendServer server;
	/** The tabs that {@link #openTabs} reached. */
	protected TabLayoutActivity tabs;

	@Before
	public void startBackend() throws Exception {
		freshProcess();
		app = RuntimeEnvironment.getApplication();
		server = BackendServer.start(Uri.parse(app.getString(R.string.base_url_test)).getPort());
	}

	@After
	public void stopBackend() throws Exception {
		server.stop();
		freshProcess();
	}

	/**
	 * Each test is a fresh start of the app's process: the app's static singletons (the shared
	 * ResourceUtil, the session cookie of HttpUtility) would otherwise outlive the test that made
	 * them, holding its context and preferences.
	 */
	private static void freshProcess() throws Exception {
		Field instance = ResourceUtil.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		HttpUtility.setCookie(null);
	}

	protected Store store() {
		return server.store();
	}

	/** Keeps the sign-in of a mail user in the preferences, as a past login would have. */
	protected Store.User storedSignIn(String mail, String password) {
		Store.User user = store().addUser("Taro", mail, password);
		ResourceUtil res = new ResourceUtil(app);
		res.putPreferenceInteger("LOGIN_METHOD", 1);
		res.putPreferenceStringCrypted("mailaddress", mail);
		res.putPreferenceStringCrypted("password", password);
		return user;
	}

	/** A group of the stand-in, with its admin as first member. */
	protected Store.Group addGroup(String name, int categoryId, Store.User admin) {
		Store.Group group = new Store.Group();
		group.name = name;
		group.categoryId = categoryId;
		group.adminUserId = admin.id;
		group.profile = name + "のグループです";
		return store().addGroup(group);
	}

	/** Runs the main looper, and waits for background work, until the condition holds. */
	protected <T> T waitFor(Callable<T> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			runStartedServices();
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		}
		fail("timed out waiting");
		return null;
	}

	/** Runs the IntentServices the app has started, as the system would. */
	@SuppressWarnings("unchecked")
	protected void runStartedServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
		}
	}

	// ---- from screen to screen ---------------------------------------------------------------

	/** Waits for the activity (or the app, from anywhere) to start another activity. */
	protected Intent nextStarted(final ContextWrapper from) throws Exception {
		return waitFor(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(from).getNextStartedActivity();
			}
		});
	}

	/** Waits for the activity (or the app) to start another one, and launches that one. */
	protected <A extends Activity> A follow(ContextWrapper from, Class<A> expected) throws Exception {
		return followController(from, expected).get();
	}

	/** Like follow, but keeps the controller, to take the activity through pause and resume. */
	protected <A extends Activity> ActivityController<A> followController(ContextWrapper from, Class<A> expected)
			throws Exception {
		Intent next = nextStarted(from);
		assertNotNull(next);
		if (!expected.getName().equals(next.getComponent().getClassName())) {
			fail("started " + next.getComponent().getClassName() + " instead of " + expected.getName());
		}
		return Robolectric.buildActivity(expected, next).setup();
	}

	protected <A extends Activity> A launch(Class<A> type, Intent intent) {
		ActivityController<A> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** The finished activity's result goes back to the activity that started it, as the system hands it. */
	protected void returnResult(Activity to, Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** Starts the app; with a stored sign-in the splash leads to the tabs. */
	protected TabLayoutActivity openTabs() throws Exception {
		return openTabs(new Intent(app, MainActivity.class));
	}

	/** Starts the app with that intent (a link, a notification) and follows the splash to the tabs. */
	protected TabLayoutActivity openTabs(Intent start) throws Exception {
		tabs = follow(launch(MainActivity.class, start), TabLayoutActivity.class);
		return tabs;
	}

	/** The tabs of the app, once it has learnt in the background (UserIntentService) who is signed
	 *  in: screens that tell the user from others read it. */
	protected TabLayoutActivity openTabs(Intent start, final Store.User signedIn) throws Exception {
		openTabs(start);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ResourceUtil.getInstance(app).getPreferenceInteger("KEY_USER_ID", 0) == signedIn.id;
			}
		});
		return tabs;
	}

	/** The tab's activity, as the tab host starts it when the user taps the tab. */
	protected <A extends Activity> A launchTab(TabLayoutActivity tabs, String tag, Class<A> type) {
		return launch(type, shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getContentAsIntent());
	}

	/** In the group tab, taps the group's row, then that button of the group's menu. */
	protected void clickInGroupMenu(final MyGroupListActivity groupTab, final int groupId, int button) throws Exception {
		final ListView groups = (ListView) top(groupTab).getView().findViewById(android.R.id.list);
		int row = waitFor(new Callable<Integer>() {
			public Integer call() {
				ListAdapter adapter = groups.getAdapter();
				for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
					Object tag = adapter.getView(i, null, groups).getTag();
					if (tag instanceof MyGroupListAdapter.BodyViewHolder && ((MyGroupListAdapter.BodyViewHolder) tag).groupId == groupId) {
						return i;
					}
				}
				return null;
			}
		});
		clickRow(groups, row);
		waitForTop(groupTab, GroupMenuFragment.class).getView().findViewById(button).performClick();
	}

	/** Taps that button of the group's menu and goes back at once: the new screen's query of the
	 *  group answers after it has closed (with AsyncQueryShadow), and the menu shows. */
	protected void leaveBeforeTheGroupArrives(MyGroupListActivity groupTab, int groupId, int button) throws Exception {
		AsyncQueryShadow.answerAfterMillis = 1000;
		try {
			clickInGroupMenu(groupTab, groupId, button);
			groupTab.onBackPressed();
			waitForTop(groupTab, GroupMenuFragment.class);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		} finally {
			AsyncQueryShadow.answerAfterMillis = 0;
		}
	}

	// ---- what the user sees and taps ---------------------------------------------------------

	/** The fragment the activity shows in R.id.content (its pending transactions done). */
	protected Fragment top(FragmentActivity activity) {
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	protected <F extends Fragment> F waitForTop(final FragmentActivity activity, final Class<F> type) throws Exception {
		return waitFor(new Callable<F>() {
			public F call() {
				Fragment fragment = top(activity);
				return type.isInstance(fragment) && fragment.getView() != null ? type.cast(fragment) : null;
			}
		});
	}

	protected static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	protected static String text(View parent, int id) {
		return text(parent.findViewById(id));
	}

	protected static String text(Activity activity, int id) {
		return text(activity.findViewById(id));
	}

	/** Taps the row, as the user does. */
	protected static void clickRow(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
	}

	protected void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits for a dialog (an action list, a confirmation) to show. */
	protected AlertDialog shownDialog() throws Exception {
		return waitFor(new Callable<AlertDialog>() {
			public AlertDialog call() {
				AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && dialog.isShowing() ? dialog : null;
			}
		});
	}

	/** Does what opens a dialog (taps a button, a row) and waits for that new dialog to show. */
	protected Dialog dialogAfter(Runnable open) throws Exception {
		final Dialog before = ShadowDialog.getLatestDialog();
		open.run();
		return waitFor(new Callable<Dialog>() {
			public Dialog call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog != before && dialog.isShowing() ? dialog : null;
			}
		});
	}

	/** Taps a form's button and types the text into the input dialog it opens. */
	protected void typeInto(View button, String text) throws Exception {
		typeIntoDialog(button::performClick, text);
	}

	/** Opens a form field's input dialog (EditTextDialogFragment), types the text and submits it. */
	protected void typeIntoDialog(Runnable open, String text) throws Exception {
		final Dialog dialog = dialogAfter(open);
		((EditText) dialog.findViewById(R.id.editText)).setText(text);
		dialog.findViewById(R.id.submitButton).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !dialog.isShowing();
			}
		});
	}

	/** The screen's edit button (the navigation bar's right button) and its first item, "削除";
	 *  gives the confirmation it shows. */
	protected AlertDialog chooseDelete(View screen) throws Exception {
		screen.findViewById(R.id.navigationBarRightButton).performClick();
		AlertDialog menu = waitFor(new Callable<AlertDialog>() {
			public AlertDialog call() {
				return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			}
		});
		assertEquals("削除", menu.getListView().getAdapter().getItem(0));
		shadowOf(menu).clickOnItem(0);
		ShadowAlertDialog.reset();
		return shownDialog();
	}

	// ---- pictures and pages ------------------------------------------------------------------

	/** A PNG picture of that size. */
	protected static byte[] png(int width, int height) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** The photo button asks the picker for a picture; the gallery's ({@link PhotoProvider}) comes
	 *  back as its result, and a text button shows the picture's title (a files app's: its name). */
	protected void pickPhoto(Activity host, final View button) throws Exception {
		button.performClick();
		Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PhotoProvider.PHOTO));
		if (button instanceof TextView) {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return (PhotoProvider.titled ? PhotoProvider.title : PhotoProvider.title + ".png").equals(text(button));
				}
			});
		}
	}

	/** The page at url as the stand-in serves it to the browser or the WebView (which load nothing here). */
	protected static String fetch(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (connection.getResponseCode() != 200) {
			throw new IOException(url + " answered " + connection.getResponseCode());
		}
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	// ---- the app's tables --------------------------------------------------------------------

	protected int count(Uri uri) {
		try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
			return cursor.getCount();
		}
	}

	/** Waits until the app's member table holds that many members of the group. */
	protected void waitForMembers(final int groupId, final int members) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count(Uri.parse(AllaniaProvider.Member.CONTENTS_URI + "/" + groupId)) == members;
			}
		});
	}

	/** The message's columns in the app's table, or null when it has no row. */
	protected String[] localMessage(int messageId, String... columns) {
		Cursor c = app.getContentResolver().query(AllaniaProvider.Message.CONTENTS_URI, columns, "id = ?",
				new String[] { "" + messageId }, null);
		String[] values = null;
		if (c.moveToFirst()) {
			values = new String[columns.length];
			for (int i = 0; i < columns.length; i++) {
				values[i] = c.getString(i);
			}
		}
		c.close();
		return values;
	}
}
