package jp.allania.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.allania.android.AppTestCase;
import jp.allania.android.activity.LoginActivity;
import jp.allania.android.activity.MainActivity;
import jp.allania.android.activity.MenuActivity;
import jp.allania.android.activity.TabLayoutActivity;
import jp.allania.android.fragment.menu.MenuPartMemberMenuListFragment;
import jp.allania.android.util.ResourceUtil;

/** The account screens' common steps: from the app's start to the login screen or the menu. */
public abstract class AccountTestCase extends AppTestCase {

	/** A fresh start: the splash, then the login screen. */
	protected LoginActivity loginScreen() throws Exception {
		MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
		return follow(main, LoginActivity.class);
	}

	/** A start with a stored sign-in: the splash, then the tabs. */
	protected TabLayoutActivity tabs() throws Exception {
		return tabsController().get();
	}

	/** The same start, keeping the tabs' controller. */
	protected ActivityController<TabLayoutActivity> tabsController() throws Exception {
		MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
		return followController(main, TabLayoutActivity.class);
	}

	/** The member menu of the menu tab ("setting"). */
	protected MenuPartMemberMenuListFragment memberMenu(TabLayoutActivity tabs) {
		TabHost host = tabs.getTabHost();
		Intent content = shadowOf(shadowOf(host).getSpecByTag("setting")).getContentAsIntent();
		MenuActivity menu = launch(MenuActivity.class, content);
		MenuPartMemberMenuListFragment part = (MenuPartMemberMenuListFragment) menu.getSupportFragmentManager()
				.findFragmentByTag("member_menu");
		assertNotNull(part);
		return part;
	}

	/** Like follow, but keeps the controller, to take the activity through pause and resume. */
	protected <A extends Activity> ActivityController<A> followController(final Activity from, Class<A> expected)
			throws Exception {
		Intent next = nextStarted(from);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup();
	}

	protected Intent nextStarted(final Activity from) throws Exception {
		return waitFor(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(from).getNextStartedActivity();
			}
		});
	}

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

	protected static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		return null;
	}

	/** Reads a page as the browser would. */
	protected static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * The browser step of a Twitter sign-in: opens the authorization page that the app sent to the
	 * browser, follows its "allow" link, and gives the callback intent that the browser hands to
	 * the app.
	 */
	protected Intent twitterBrowser(Intent authorize) throws Exception {
		String page = fetch(authorize.getData().toString());
		Matcher m = Pattern.compile("id=\"allow\" href=\"([^\"]+)\"").matcher(page);
		assertTrue(page, m.find());
		Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(m.group(1)));
		callback.addCategory(Intent.CATEGORY_BROWSABLE);
		return callback;
	}
}
