/*
 * Tests the signed-in user's account screens. Each test stores a sign-in, opens the tabs and
 * reaches the member menu, the profile editor, or its withdraw and Twitter connect screens. It
 * then checks what reached the stub store, the local users table read through the content
 * resolver, the stored preferences and the toast. The user field is the store's record of the
 * signed-in user, and assertions read its fields straight after the app acts. Menu rows are
 * clicked by list id and position.
 */
package jp.allania.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import jp.allania.android.R;
import jp.allania.android.activity.LoginActivity;
import jp.allania.android.activity.TabLayoutActivity;
import jp.allania.android.activity.message.MessageActivity;
import jp.allania.android.activity.user.EditUserActivity;
import jp.allania.android.activity.user.EditUserTwitterConnectActivity;
import jp.allania.android.fragment.dialog.HowToDialogFragment;
import jp.allania.android.fragment.menu.MenuPartMemberMenuListFragment;
import jp.allania.android.fragment.user.EditUserFragment;
import jp.allania.android.fragment.user.WithdrawFragment;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.util.ResourceUtil;
import stubs.backend.Store;

/**
 * The signed-in user's account from the menu tab: the how-to, editing my profile, connecting
 * Twitter or Facebook, withdrawing and logging out; and going back to login when the
 * session has ended).
 */
@RunWith(RobolectricTestRunner.class)
public class UserMenuTest extends AccountTestCase {

	private Store.User user;

	/**
	 * Must run first in each test, because it fills user, which editUser and the assertions read.
	 */
	private Store.User signIn() {
		user = storedSignIn("taro@example.com", "password1");
		return user;
	}

	/**
	 * Clicks by position alone with no row view, passing the position as the item id too.
	 */
	private static void clickMenu(MenuPartMemberMenuListFragment menu, int listId, int position) {
		ListView listView = (ListView) menu.getView().findViewById(listId);
		listView.performItemClick(null, position, position);
	}

	/** The menu's profile row: the edit screen, filled from the server. */
	private ActivityController<EditUserActivity> editUser(TabLayoutActivity tabs) throws Exception {
		MenuPartMemberMenuListFragment menu = memberMenu(tabs);
		// Row 1 of list3 is the profile row; row 0 of the same list logs out.
		clickMenu(menu, R.id.list3, 1);
		final ActivityController<EditUserActivity> edit = followController(menu.getActivity(), EditUserActivity.class);
		// Waits until the name field shows the store's name for the user, a sign that the form has
		// been filled from the server.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return user.name.equals(text(edit.get(), R.id.NameEditText));
			}
		});
		return edit;
	}

	/**
	 * The update button is in EditUserFragment's navigation bar, so it is found through that
	 * fragment's view.
	 */
	private static void update(Activity edit) {
		fragment((EditUserActivity) edit, EditUserFragment.class).getView()
				.findViewById(R.id.navigationBarRightButton).performClick();
	}

	/** Picks Facebook as the login method: the stand-in's session opens and its user is fetched. */
	private void useFacebook(final EditUserActivity edit) throws Exception {
		((Spinner) edit.findViewById(R.id.loginMethodSpinner)).setSelection(2);
		// Position 2 of the login method spinner is Facebook; the password section being gone
		// marks that the switch has finished.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return edit.findViewById(R.id.passwordLayout).getVisibility() == View.GONE;
			}
		});
	}

	/**
	 * Returns the name column of the local users row for the id, or null when the provider has no
	 * such row.
	 */
	private String localUserName(int id) {
		Cursor c = app.getContentResolver().query(Uri.parse(AllaniaProvider.User.CONTENTS_URI + "/" + id),
				new String[] { "name" }, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private String sessionId() {
		String cookie = new ResourceUtil(app).getPreferenceStringCrypted("Cookie", null);
		// The session id is everything after the first '=' of the stored cookie; with no cookie
		// stored, this throws a NullPointerException.
		return cookie.substring(cookie.indexOf('=') + 1);
	}

	@Test
	public void howToRowShowsTheTutorial() throws Exception {
		signIn();
		MenuPartMemberMenuListFragment menu = memberMenu(openTabs());
		clickMenu(menu, R.id.list1, 1);
		shadowOf(Looper.getMainLooper()).idle();

		DialogFragment howTo = (DialogFragment) menu.getFragmentManager().findFragmentByTag(HowToDialogFragment.TAG);
		assertTrue(howTo.getDialog().isShowing());
	}

	@Test
	public void profileEditReachesTheServerAndTheLocalUser() throws Exception {
		signIn();
		ActivityController<EditUserActivity> edit = editUser(openTabs());
		type(edit.get(), R.id.NameEditText, "Taro Yamada");
		update(edit.get());

		assertEquals(app.getString(R.string.success_edit_user), toast());
		assertTrue(edit.get().isFinishing());
		assertEquals("Taro Yamada", user.name);
		assertEquals("password1", user.password);
		assertEquals("Taro Yamada", localUserName(user.id));
	}

	@Test
	public void refusedEditsShowTheirMessages() throws Exception {
		signIn();
		store().addUser("Hanako", "hanako@example.com", "password2");
		ActivityController<EditUserActivity> edit = editUser(openTabs());

		// Three refusals in turn on the same open screen: an empty mail, a password its
		// confirmation does not match, and the mail Hanako already uses.
		type(edit.get(), R.id.editText_mailaddress, "");
		update(edit.get());
		assertEquals(app.getString(R.string.error_empty_mail), toast());

		type(edit.get(), R.id.passwordEditText, "password3");
		update(edit.get());
		assertEquals(app.getString(R.string.error_not_equal_password), toast());

		// Clearing the password again lets the third update fail only on the duplicate mail.
		type(edit.get(), R.id.passwordEditText, "");
		type(edit.get(), R.id.editText_mailaddress, "hanako@example.com");
		update(edit.get());
		assertEquals("このメールアドレスは既に登録されています。", toast());
		// After all three refusals the store keeps the old mail and the screen stays open.
		assertEquals("taro@example.com", user.mail);
		assertFalse(edit.get().isFinishing());
	}

	/** The users row that UserIntentService keeps takes a name changed on the server at the next start. */
	@Test
	public void nameChangedOnTheServerReachesTheLocalUserAtTheNextStart() throws Exception {
		signIn();
		openTabs();
		// The first start inserts the local row; waiting for it makes the later starts update that
		// row instead.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return localUserName(user.id) != null;
			}
		});
		// Another start: the row takes the server's modified date (its insert stamped the local time).
		openTabs();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Cursor c = app.getContentResolver().query(Uri.parse(AllaniaProvider.User.CONTENTS_URI + "/" + user.id),
						new String[] { "modified" }, null, null, null);
				try {
					return c.moveToFirst() && user.modified.equals(c.getString(0));
				} finally {
					c.close();
				}
			}
		});

		// The name is changed on the store only, so the local row can get it only from the third
		// start.
		user.name = "Taro Yamada";
		store().touch(user);
		openTabs();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Taro Yamada".equals(localUserName(user.id));
			}
		});
	}

	@Test
	public void connectingTwitterMakesItTheLoginMethod() throws Exception {
		signIn();
		ActivityController<EditUserActivity> edit = editUser(openTabs());
		((Spinner) edit.get().findViewById(R.id.loginMethodSpinner)).setSelection(1);
		ActivityController<EditUserTwitterConnectActivity> connect = followController(edit.get(),
				EditUserTwitterConnectActivity.class);
		// The edit screen is paused and stopped while the connect screen is in front, then
		// restarted once that screen finishes, as on a device.
		edit.pause().stop();

		Intent callback = twitterBrowser(nextStarted(connect.get()));
		assertEquals(EditUserTwitterConnectActivity.class.getName(),
				app.getPackageManager().resolveActivity(callback, 0).activityInfo.name);
		// The browser's callback reaches the connect screen as a new intent, and the test waits
		// for that screen to finish before going back to the edit screen.
		connect.newIntent(callback);
		final Activity connectActivity = connect.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return connectActivity.isFinishing();
			}
		});
		edit.restart().resume();
		update(edit.get());

		assertEquals(app.getString(R.string.success_edit_user), toast());
		assertEquals("200000000000001", user.twitterId);
		ResourceUtil res = new ResourceUtil(app);
		assertEquals(3, res.getPreferenceInteger("LOGIN_METHOD", 0));
		assertEquals(user.twitterSecret, res.getPreferenceStringCrypted("secret_token", null));
	}

	@Test
	public void connectingFacebookMakesItTheLoginMethod() throws Exception {
		signIn();
		ActivityController<EditUserActivity> edit = editUser(openTabs());
		useFacebook(edit.get());
		update(edit.get());

		assertEquals(app.getString(R.string.success_edit_user), toast());
		assertEquals("100000000000001", user.facebookId);
		assertEquals(2, new ResourceUtil(app).getPreferenceInteger("LOGIN_METHOD", 0));
	}

	@Test
	public void facebookAccountOfAnotherUserIsRefused() throws Exception {
		Store.User other = store().addUser("Hanako", "hanako@example.com", "password2");
		// Hanako already holds this Facebook id, so Taro's switch to Facebook must be refused.
		other.facebookId = "100000000000001";
		signIn();
		ActivityController<EditUserActivity> edit = editUser(openTabs());
		useFacebook(edit.get());
		update(edit.get());

		assertEquals("このFacebookアカウントは既に登録されています。", toast());
		assertNull(user.facebookId);
		// After the refusal the login method stays 1 and the spinner returns to its first
		// position.
		assertEquals(1, new ResourceUtil(app).getPreferenceInteger("LOGIN_METHOD", 0));
		assertEquals(0, ((Spinner) edit.get().findViewById(R.id.loginMethodSpinner)).getSelectedItemPosition());
	}

	@Test
	public void withdrawalForgetsTheUserAndShowsTheLoginScreen() throws Exception {
		signIn();
		final TabLayoutActivity tabs = openTabs();
		ActivityController<EditUserActivity> edit = editUser(tabs);
		// The edit form's withdraw button only opens WithdrawFragment; the button inside that
		// fragment confirms the withdrawal.
		fragment(edit.get(), EditUserFragment.class).getView().findViewById(R.id.withdrawButton).performClick();
		final EditUserActivity editActivity = edit.get();
		WithdrawFragment withdraw = waitFor(new Callable<WithdrawFragment>() {
			public WithdrawFragment call() {
				WithdrawFragment f = fragment(editActivity, WithdrawFragment.class);
				return f != null && f.getView() != null ? f : null;
			}
		});
		withdraw.getView().findViewById(R.id.withdrawButton).performClick();

		follow(editActivity, LoginActivity.class);
		assertEquals(app.getString(R.string.complete_withdraw), toast());
		assertNull(store().user(user.id));
		assertNull(new ResourceUtil(app).getPreferenceStringCrypted("mailaddress", null));
		// The tabs underneath must finish as well, which is polled because it may happen after the
		// login screen starts.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tabs.isFinishing();
			}
		});
	}

	@Test
	public void logoutEndsTheSessionAndShowsTheLoginScreen() throws Exception {
		signIn();
		final TabLayoutActivity tabs = openTabs();
		final ResourceUtil res = new ResourceUtil(app);
		// Waits until a device token has reached the store and a registration id is stored, so the
		// logout has a token to remove.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !user.deviceTokens.isEmpty() && !res.getPreferenceString("registration_id", "").isEmpty();
			}
		});
		final String sessionId = sessionId();
		MenuPartMemberMenuListFragment menu = memberMenu(tabs);
		// Row 0 of list3 is the logout row.
		clickMenu(menu, R.id.list3, 0);

		follow(menu.getActivity(), LoginActivity.class);
		assertNull(res.getPreferenceStringCrypted("mailaddress", null));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Logout must finish the tabs, remove the user's device tokens and end the session
				// on the store.
				return tabs.isFinishing() && user.deviceTokens.isEmpty() && store().sessionUser(sessionId) == null;
			}
		});
	}

	@Test
	public void endedSessionLeadsBackToTheLoginScreen() throws Exception {
		signIn();
		ActivityController<TabLayoutActivity> tabs = tabsController();
		// Ends the session on the store while the app still holds its cookie.
		store().closeSession(sessionId());

		// A message notification is tapped: the message needs the session that has ended.
		tabs.newIntent(new Intent(app, TabLayoutActivity.class).putExtra("notification_type", 1).putExtra("message_id", 1));
		// The message screen opens first; it needs the ended session, after which the app moves on
		// to the login screen.
		follow(tabs.get(), MessageActivity.class);

		follow(tabs.get(), LoginActivity.class);
		assertEquals(app.getString(R.string.error_need_authentication), toast());
		// Besides showing login with the authentication error, the app finishes the tabs.
		assertTrue(tabs.get().isFinishing());
	}
}
