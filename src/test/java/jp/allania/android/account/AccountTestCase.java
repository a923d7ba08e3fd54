/*
 * Provides the steps the account tests share, built on AppTestCase's launch, follow and waitFor.
 * They reach the login screen or the signed-in tabs from a fresh MainActivity, open the member
 * menu, type into fields, read toasts and find fragments. twitterBrowser walks the browser half of
 * a Twitter sign-in against the stub server's authorization page.
 */
package jp.allania.android.account;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.allania.android.AppTestCase;
import jp.allania.android.activity.LoginActivity;
import jp.allania.android.activity.MainActivity;
import jp.allania.android.activity.MenuActivity;
import jp.allania.android.activity.TabLayoutActivity;
import jp.allania.android.fragment.menu.MenuPartMemberMenuListFragment;

/** The account screens' common steps: from the app's start to the login screen or the menu. */
public abstract class AccountTestCase extends AppTestCase {

	/** A fresh start: the splash, then the login screen. */
	protected LoginActivity loginScreen() throws Exception {
		MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
		return follow(main, LoginActivity.class);
	}

	/** A start with a stored sign-in (as {@link #openTabs()}), keeping the tabs' controller. */
	protected ActivityController<TabLayoutActivity> tabsController() throws Exception {
		MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
		// Returns the controller, not the activity, so a test can later deliver newIntent to the
		// tabs or read the current instance.
		return followController(main, TabLayoutActivity.class);
	}

	/** The member menu of the menu tab ("setting"). */
	protected MenuPartMemberMenuListFragment memberMenu(TabLayoutActivity tabs) {
		// The menu tab is tagged "setting", and the member menu fragment sits in it under the tag
		// "member_menu".
		MenuActivity menu = launchTab(tabs, "setting", MenuActivity.class);
		MenuPartMemberMenuListFragment part = (MenuPartMemberMenuListFragment) menu.getSupportFragmentManager()
				.findFragmentByTag("member_menu");
		assertNotNull(part);
		return part;
	}

	/**
	 * The cast is unchecked, so the id must name an EditText in the activity's current layout, or
	 * the call throws.
	 */
	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Waits for a toast and gives its text; the next call waits for a newer one. */
	protected String toast() throws Exception {
		String text = waitFor(new Callable<String>() {
			public String call() {
				return ShadowToast.getTextOfLatestToast();
			}
		});
		ShadowToast.reset();
		return text;
	}

	/**
	 * Returns the first fragment of the given type in the support manager, or null when there is
	 * none. It does not check whether the fragment's view has been created yet.
	 */
	protected static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		return null;
	}

	/**
	 * The browser step of a Twitter sign-in: opens the authorization page that the app sent to the
	 * browser, follows its "allow" link, and gives the callback intent that the browser hands to
	 * the app.
	 */
	protected Intent twitterBrowser(Intent authorize) throws Exception {
		String page = fetch(authorize.getData().toString());
		// Takes the href of the element with id "allow"; the pattern requires id to come directly
		// before href in exactly this form.
		Matcher m = Pattern.compile("id=\"allow\" href=\"([^\"]+)\"").matcher(page);
		assertTrue(page, m.find());
		Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(m.group(1)));
		// A VIEW intent launched from a browser carries BROWSABLE, so resolveActivity in the tests
		// matches the app's browsable filters as a device would.
		callback.addCategory(Intent.CATEGORY_BROWSABLE);
		return callback;
	}
}
