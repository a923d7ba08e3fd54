/*
 * Walks the registration paths against the stub backend and the test Facebook and Twitter logins.
 * Each path goes from the login screen to RegisterActivity or RegisterFacebookActivity, fills or
 * checks the form, and waits for RegisteredFragment. It then checks the store, the stored login
 * method and the credentials. Twitter paths go through twitterBrowser and deliver the callback to
 * the same RegisterActivity controller with newIntent, as a browser returning to a running
 * activity would. Dialog fragments are looked up only after the main looper is idled.
 */
package jp.allania.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import jp.allania.android.R;
import jp.allania.android.activity.LoginActivity;
import jp.allania.android.activity.TabLayoutActivity;
import jp.allania.android.activity.user.RegisterActivity;
import jp.allania.android.activity.user.RegisterFacebookActivity;
import jp.allania.android.fragment.dialog.HowToDialogFragment;
import jp.allania.android.fragment.dialog.WebViewDialogFragment;
import jp.allania.android.fragment.user.RegisteredFragment;
import jp.allania.android.util.ResourceUtil;
import stubs.backend.Store;

/**
 * Registering by mail, the terms from the register form, the how-to from the registered page,
 * and signing up or logging in with Facebook or with Twitter.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AccountTestCase {

	/**
	 * Reaches the mail register form through the login screen's register link.
	 */
	private RegisterActivity mailRegisterForm() throws Exception {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.button_regist_link).performClick();
		return follow(login, RegisterActivity.class);
	}

	/**
	 * Polls until RegisteredFragment is attached and has created its view, because callers click
	 * buttons inside that view right away.
	 */
	private RegisteredFragment registered(final FragmentActivity register) throws Exception {
		return waitFor(new Callable<RegisteredFragment>() {
			public RegisteredFragment call() {
				RegisteredFragment done = fragment(register, RegisteredFragment.class);
				return done != null && done.getView() != null ? done : null;
			}
		});
	}

	/**
	 * Polls until registerMainContainer is visible; the Facebook and Twitter tests read the
	 * prefilled fields only after that.
	 */
	private void waitForForm(final android.app.Activity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.registerMainContainer).getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	public void mailRegistrationKeepsTheUserAndLeadsToTheTabs() throws Exception {
		RegisterActivity register = mailRegisterForm();
		type(register, R.id.NameEditText, "Hanako");
		type(register, R.id.editText_mailaddress, "hanako@example.com");
		type(register, R.id.editText_password, "password2");
		register.findViewById(R.id.registButton).performClick();

		RegisteredFragment done = registered(register);
		Store.User user = store().userByMail("hanako@example.com");
		assertEquals("Hanako", user.name);
		assertEquals("password2", user.password);
		ResourceUtil res = new ResourceUtil(app);
		assertEquals("hanako@example.com", res.getPreferenceStringCrypted("mailaddress", null));
		assertEquals("password2", res.getPreferenceStringCrypted("password", null));

		// The how-to tutorial from the registered page
		done.getView().findViewById(R.id.howtoButton).performClick();
		// Idling runs the pending fragment transaction that shows the dialog; before it,
		// findFragmentByTag finds nothing.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment howTo = (DialogFragment) register.getSupportFragmentManager()
				.findFragmentByTag(HowToDialogFragment.TAG);
		assertTrue(howTo.getDialog().isShowing());
		howTo.getDialog().findViewById(R.id.close).performClick();

		done.getView().findViewById(R.id.mygroupButton).performClick();
		// The registered page's my-group button must lead on to the tabs.
		follow(register, TabLayoutActivity.class);
	}

	@Test
	public void refusedRegistrationShowsTheServersMessage() throws Exception {
		RegisterActivity register = mailRegisterForm();
		// No nickname is typed, so the server refuses with its nickname message and neither the
		// store nor the screen changes.
		type(register, R.id.editText_mailaddress, "hanako@example.com");
		type(register, R.id.editText_password, "password2");
		register.findViewById(R.id.registButton).performClick();

		assertEquals("ニックネームを入力してください。", toast());
		assertNull(store().userByMail("hanako@example.com"));
		assertNull(fragment(register, RegisteredFragment.class));
	}

	@Test
	public void termsButtonsShowTheTermsPages() throws Exception {
		RegisterActivity register = mailRegisterForm();
		// pages[i] is the URL that buttons[i] must load, so the two arrays must keep the same
		// length and order.
		String[] pages = { "http://127.0.0.1:18080/help/term_of_use", "http://127.0.0.1:18080/help/term_of_member" };
		int[] buttons = { R.id.useOfTermsButton, R.id.memberOfTermsButton };
		for (int i = 0; i < buttons.length; i++) {
			register.findViewById(buttons[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			DialogFragment terms = (DialogFragment) register.getSupportFragmentManager()
					.findFragmentByTag(WebViewDialogFragment.TAG);
			WebView web = (WebView) terms.getDialog().findViewById(R.id.dialogWebView);
			assertEquals(pages[i], shadowOf(web).getLastLoadedUrl());
			assertTrue(fetch(pages[i]).contains("<html"));
			// Each round looks up the same tag, so closing the dialog here keeps the second round
			// from finding the first one.
			terms.getDialog().findViewById(R.id.closeButton).performClick();
			assertFalse(terms.getDialog().isShowing());
		}
	}

	@Test
	public void newFacebookUserRegistersWithThePrefilledForm() throws Exception {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.facebookButton).performClick();
		RegisterFacebookActivity facebook = follow(login, RegisterFacebookActivity.class);

		waitForForm(facebook);
		// The name, mail and birth year come from the Facebook profile the test environment
		// supplies, not from the store.
		assertEquals("Hanako Facebook", text(facebook, R.id.NameEditText));
		assertEquals("hanako@example.com", text(facebook, R.id.editText_mailaddress));
		assertEquals("1985", ((Spinner) facebook.findViewById(R.id.birthYearSpinner)).getSelectedItem());
		facebook.findViewById(R.id.registButton).performClick();

		registered(facebook);
		assertEquals("Hanako Facebook", store().userByFacebookId("100000000000001").name);
		ResourceUtil res = new ResourceUtil(app);
		// Login method 2 marks Facebook, the same value the start tests store for a Facebook
		// sign-in.
		assertEquals(2, res.getPreferenceInteger("LOGIN_METHOD", 0));
		assertEquals("100000000000001", res.getPreferenceStringCrypted("facebook_id", null));
	}

	@Test
	public void knownFacebookUserLogsIn() throws Exception {
		Store.User user = new Store.User();
		user.name = "Hanako";
		user.mail = "hanako@example.com";
		user.facebookId = "100000000000001";
		// A store user already holding this Facebook id makes the button log in instead of showing
		// the register form.
		store().addUser(user);
		LoginActivity login = loginScreen();
		login.findViewById(R.id.facebookButton).performClick();
		RegisterFacebookActivity facebook = follow(login, RegisterFacebookActivity.class);

		follow(facebook, TabLayoutActivity.class);
		// The login passes the Facebook token to the server, which keeps it on the store user.
		assertEquals("standin-facebook-token", user.facebookToken);
		assertEquals(2, new ResourceUtil(app).getPreferenceInteger("LOGIN_METHOD", 0));
	}

	/** From the login screen's Twitter button through the browser's callback to RegisterActivity. */
	private RegisterActivity twitterSignIn() throws Exception {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.twitterButton).performClick();
		// The controller is kept so the browser's callback can reach this same activity through
		// newIntent.
		ActivityController<RegisterActivity> register = followController(login, RegisterActivity.class);

		Intent callback = twitterBrowser(nextStarted(register.get()));
		// Confirms that the manifest routes the callback URL to RegisterActivity, which newIntent
		// by itself would not show.
		assertEquals(RegisterActivity.class.getName(),
				app.getPackageManager().resolveActivity(callback, 0).activityInfo.name);
		register.newIntent(callback);
		return register.get();
	}

	@Test
	public void newTwitterUserRegistersWithThePrefilledForm() throws Exception {
		RegisterActivity register = twitterSignIn();

		waitForForm(register);
		assertEquals("Jiro Twitter", text(register, R.id.NameEditText));
		// Only the name arrives prefilled, so the mail field is typed before registering.
		type(register, R.id.editText_mailaddress, "jiro@example.com");
		register.findViewById(R.id.registButton).performClick();

		registered(register);
		Store.User user = store().userByTwitterId("200000000000001");
		assertEquals("jiro@example.com", user.mail);
		ResourceUtil res = new ResourceUtil(app);
		// Login method 3 marks Twitter, and the stored access token must equal the one the store
		// saved for the user.
		assertEquals(3, res.getPreferenceInteger("LOGIN_METHOD", 0));
		assertEquals("200000000000001", res.getPreferenceStringCrypted("twitter_id", null));
		assertEquals(user.twitterToken, res.getPreferenceStringCrypted("access_token", null));
	}

	@Test
	public void knownTwitterUserLogsIn() throws Exception {
		Store.User user = new Store.User();
		user.name = "Jiro";
		user.mail = "jiro@example.com";
		user.twitterId = "200000000000001";
		store().addUser(user);
		RegisterActivity register = twitterSignIn();

		follow(register, TabLayoutActivity.class);
		assertEquals(3, new ResourceUtil(app).getPreferenceInteger("LOGIN_METHOD", 0));
		// The secret stored in preferences must be the one the store holds for this user after the
		// login.
		assertEquals(user.twitterSecret, new ResourceUtil(app).getPreferenceStringCrypted("secret_token", null));
	}
}
