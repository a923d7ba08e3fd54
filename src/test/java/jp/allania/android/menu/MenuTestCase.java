/*
 * Shared base for the menu tests. It signs in through AppTestCase, opens the tabs and launches the
 * "setting" tab as MenuActivity. It also gives lookups for the web screen's WebView and navigation
 * bar, and the test base URL read from resources.
 */
package jp.allania.android.menu;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;

import jp.allania.android.AppTestCase;
import jp.allania.android.R;
import jp.allania.android.activity.MenuActivity;
import jp.allania.android.activity.WebViewActivity;
import jp.allania.android.view.NavigationBar;

/** Opens the menu tab from the app's start, and reads the screens it leads to. */
abstract class MenuTestCase extends AppTestCase {

	/** Starts the app signed in and opens the menu tab ("setting"). */
	protected MenuActivity openMenu() throws Exception {
		storedSignIn("taro@example.com", "password1");
		return launchTab(openTabs(), "setting", MenuActivity.class);
	}

	/** Taps a row of one of the member menu's lists and opens the web screen it starts. */
	protected WebViewActivity openMenuPage(MenuActivity menu, int listId, int position) throws Exception {
		// follow returns the activity the menu started, so the row tapped must be one that starts
		// a WebViewActivity.
		clickRow((ListView) menu.findViewById(listId), position);
		return follow(menu, WebViewActivity.class);
	}

	protected static WebView webView(Activity activity) {
		return (WebView) activity.findViewById(R.id.layout_webview);
	}

	protected static NavigationBar navigationBar(Activity activity) {
		return (NavigationBar) activity.findViewById(R.id.navigationBar);
	}

	protected String baseUrl() {
		// Read from the same string resource the app uses, so URLs built in tests match what the
		// app loads.
		return app.getString(R.string.base_url_test);
	}
}
