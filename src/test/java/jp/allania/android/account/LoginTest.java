/*
 * Drives LoginActivity against the stub backend. Each test starts from a fresh login screen, types
 * or clicks, then checks the started activity, the crypted preferences, the server's session
 * store, toasts or dialogs.
 */
package jp.allania.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import jp.allania.android.R;
import jp.allania.android.activity.LoginActivity;
import jp.allania.android.activity.TabLayoutActivity;
import jp.allania.android.dialog.HowToDialog;
import jp.allania.android.util.ResourceUtil;
import stubs.backend.Store;

/** Logging in by mail, the password reminder, and the how-to from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AccountTestCase {

	@Test
	public void mailLoginKeepsTheSessionAndCredentialsAndOpensTheTabs() throws Exception {
		// The store record is compared by equality with the session's user and its id is polled,
		// so it is kept final for the callback.
		final Store.User user = store().addUser("Taro", "taro@example.com", "password1");
		LoginActivity login = loginScreen();
		type(login, R.id.editText_mailaddress, "taro@example.com");
		type(login, R.id.editText_password, "password1");
		login.findViewById(R.id.button_login).performClick();

		follow(login, TabLayoutActivity.class);
		final ResourceUtil res = new ResourceUtil(app);
		String cookie = res.getPreferenceStringCrypted("Cookie", null);
		// The stored cookie is name=value, and everything after the first '=' is the session id.
		// For example "sid=abc" gives "abc", which the store must map back to this user.
		assertEquals(user, store().sessionUser(cookie.substring(cookie.indexOf('=') + 1)));
		assertEquals("taro@example.com", res.getPreferenceStringCrypted("mailaddress", null));
		assertEquals("password1", res.getPreferenceStringCrypted("password", null));
		// The user id may be written after the tabs open, so it is polled rather than read once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return res.getPreferenceInteger("KEY_USER_ID", 0) == user.id;
			}
		});
	}

	@Test
	public void refusedLoginShowsTheServersMessage() throws Exception {
		store().addUser("Taro", "taro@example.com", "password1");
		LoginActivity login = loginScreen();
		type(login, R.id.editText_mailaddress, "taro@example.com");
		type(login, R.id.editText_password, "wrong");
		login.findViewById(R.id.button_login).performClick();

		// The toast text is the server's own refusal message, so it is compared literally rather
		// than through a string resource.
		assertEquals("メールアドレスまたはパスワードが正しくありません。", toast());
		// A refused login must start no other activity and must not keep the typed password.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(new ResourceUtil(app).getPreferenceStringCrypted("password", null));
	}

	@Test
	public void reminderLinkOpensTheReminderPage() throws Exception {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.login_reminder_link).performClick();

		Intent browser = nextStarted(login);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The reminder page is on the stub server's local address, and fetching it shows that the
		// page is served.
		assertEquals("http://127.0.0.1:18080/user/reminder", browser.getDataString());
		assertTrue(fetch(browser.getDataString()).contains("<html"));
	}

	@Test
	public void howToButtonShowsTheTutorial() throws Exception {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.button_howto).performClick();

		// The how-to here is a plain Dialog read through ShadowDialog, unlike the DialogFragment
		// the registered page uses.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof HowToDialog);
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.close).performClick();
		// The close button inside the dialog is expected to dismiss it.
		assertFalse(dialog.isShowing());
	}
}
