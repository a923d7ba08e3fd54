package jp.allania.android.menu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import jp.allania.android.AppTestCase;
import jp.allania.android.R;
import jp.allania.android.activity.MainActivity;
import jp.allania.android.activity.MenuActivity;
import jp.allania.android.activity.TabLayoutActivity;
import jp.allania.android.activity.WebViewActivity;
import jp.allania.android.view.NavigationBar;

/** Opens the menu tab from the app's start, and reads the screens it leads to. */
abstract class MenuTestCase extends AppTestCase {

	/** Starts the app signed in and opens the menu tab ("setting"). */
	protected MenuActivity openMenu() throws Exception {
		storedSignIn("taro@example.com", "password1");
		MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
		TabLayoutActivity tabs = follow(main, TabLayoutActivity.class);
		Intent content = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("setting")).getContentAsIntent();
		return launch(MenuActivity.class, content);
	}

	/** Taps a row, as the user does. */
	protected static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getAdapter().getItemId(position));
	}

	/** Taps a row of one of the member menu's lists and opens the web screen it starts. */
	protected WebViewActivity openMenuPage(MenuActivity menu, int listId, int position) throws Exception {
		tapRow((ListView) menu.findViewById(listId), position);
		return follow(menu, WebViewActivity.class);
	}

	protected static WebView webView(Activity activity) {
		return (WebView) activity.findViewById(R.id.layout_webview);
	}

	protected static NavigationBar navigationBar(Activity activity) {
		return (NavigationBar) activity.findViewById(R.id.navigationBar);
	}

	protected String baseUrl() {
		return app.getString(R.string.base_url_test);
	}

	/** The page at url as the stand-in serves it to the WebView (which loads nothing here). */
	protected static String fetch(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (connection.getResponseCode() != 200) {
			throw new IOException(url + " answered " + connection.getResponseCode());
		}
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
