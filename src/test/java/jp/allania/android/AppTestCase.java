package jp.allania.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.ResourceUtil;
import stubs.backend.BackendServer;
import stubs.backend.Store;

/**
 * Runs the app under Robolectric against the backend stand-in, started on the port that the app's
 * own base URL names, and follows the user from screen to screen.
 */
public abstract class AppTestCase {

	protected Application app;
	protected BackendServer server;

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

	/** Waits for the activity to start another one, and launches that one. */
	@SuppressWarnings("unchecked")
	protected <A extends Activity> A follow(final Activity from, Class<A> expected) throws Exception {
		Intent next = waitFor(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(from).getNextStartedActivity();
			}
		});
		assertNotNull(next);
		if (!expected.getName().equals(next.getComponent().getClassName())) {
			fail("started " + next.getComponent().getClassName() + " instead of " + expected.getName());
		}
		return launch(expected, next);
	}

	protected <A extends Activity> A launch(Class<A> type, Intent intent) {
		ActivityController<A> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}
}
