/*
 * Launches MainActivity under different stored sign-in states and stub server builds, and checks
 * which screen the start hands over to. The possible outcomes are the tab layout, the login
 * screen, or an update dialog. Each test prepares preferences or the stub server before launch,
 * then follows the next started activity or waits for the dialog.
 */
package jp.allania.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import jp.allania.android.activity.LoginActivity;
import jp.allania.android.activity.MainActivity;
import jp.allania.android.activity.TabLayoutActivity;
import jp.allania.android.util.ResourceUtil;
import stubs.backend.AccountApi;
import stubs.backend.Store;

/**
 * Opening the app, signed in automatically by mail or Twitter (a stored Facebook sign-in is not
 * sent again), the fresh start, and the update offer.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestCase {

	@Test
	public void storedSignInOpensTheTabs() throws Exception {
		storedSignIn("taro@example.com", "password1");
		MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
		TabLayoutActivity tabs = follow(main, TabLayoutActivity.class);
		TabHost host = tabs.getTabHost();
		// These four tags are the tabs the layout must register; a missing spec fails with its tag
		// as the assertion message.
		for (String tag : new String[] { "group", "sound", "schedule", "setting" }) {
			assertNotNull(tag, shadowOf(host).getSpecByTag(tag));
		}
	}

	@Test
	public void storedTwitterSignInOpensTheTabs() throws Exception {
		// The store user's twitterId must equal the crypted twitter_id stored below, so the
		// automatic sign-in can find Jiro.
		Store.User user = store().addUser("Jiro", "jiro@example.com", "password2");
		user.twitterId = "4242";
		ResourceUtil res = new ResourceUtil(app);
		// Login method 3 is the value the registration tests read back after a Twitter sign-in;
		// the three crypted values are what that sign-in stores.
		res.putPreferenceInteger("LOGIN_METHOD", 3);
		res.putPreferenceStringCrypted("twitter_id", "4242");
		res.putPreferenceStringCrypted("access_token", "token");
		res.putPreferenceStringCrypted("secret_token", "secret");
		follow(launch(MainActivity.class, new Intent(app, MainActivity.class)), TabLayoutActivity.class);
	}

	@Test
	public void storedFacebookSignInWithoutSessionShowsTheLoginScreen() throws Exception {
		// Only the Facebook login method is stored, with no id or token, so the start is expected
		// to send nothing and show the login screen.
		new ResourceUtil(app).putPreferenceInteger("LOGIN_METHOD", 2);
		follow(launch(MainActivity.class, new Intent(app, MainActivity.class)), LoginActivity.class);
	}

	@Test
	public void freshStartShowsTheLoginScreen() throws Exception {
		MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
		LoginActivity login = follow(main, LoginActivity.class);
		assertNotNull(login.findViewById(R.id.button_login));
	}

	@Test
	public void newerBuildOffersTheUpdate() throws Exception {
		// The stub server reports build 1.1 for this test only; the other tests keep its default
		// build and see no offer.
		server.area(AccountApi.class).setBuild("1.1");
		launch(MainActivity.class, new Intent(app, MainActivity.class));
		// The dialog appears only after the build check has answered, so the test polls for it
		// instead of reading it right after launch.
		AlertDialog dialog = waitFor(new Callable<AlertDialog>() {
			public AlertDialog call() {
				return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			}
		});
		assertTrue(dialog.isShowing());
	}

	@Test
	public void sameBuildOffersNothing() throws Exception {
		MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
		follow(main, LoginActivity.class);
		// With no stored sign-in and the default build, the start reaches login, and no alert
		// dialog may have been recorded by then.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
