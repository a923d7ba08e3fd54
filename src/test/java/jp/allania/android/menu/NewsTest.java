/*
 * Adds a news item on the server's InfoApi, opens the menu tab and waits until the news list has
 * as many rows as the server holds. The first row is the item just added, and tapping it opens the
 * web screen on that item's URL. The second test stops the server before the menu tab opens, then
 * checks that the news loader ran and ended with the list still lacking an adapter.
 */
package jp.allania.android.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import jp.allania.android.activity.MenuActivity;
import jp.allania.android.activity.WebViewActivity;
import jp.allania.android.fragment.menu.MenuPartNewsListFragment;
import jp.allania.android.object.News;
import jp.allania.android.task.loader.GetNewsListLoader;
import stubs.backend.InfoApi;

/** The menu tab lists the service's news; a tap opens the news page. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends MenuTestCase {

	@Test
	public void newsListOpensTheNewsPage() throws Exception {
		final InfoApi info = server.area(InfoApi.class);
		InfoApi.News added = info.addNews("メンテナンスのお知らせ", "6月1日 2:00-4:00 はご利用いただけません。");
		MenuActivity menu = openMenu();
		final ListView list = newsList(menu);
		// Compares with info.news().size(), so items the server already held count as well as the
		// one added.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == info.news().size();
			}
		});
		ListAdapter adapter = list.getAdapter();
		assertEquals("メンテナンスのお知らせ", ((News) adapter.getItem(0)).getTitle());
		// Row 2 matches the server's third item, which shows the list keeps the server's order.
		assertEquals(info.news().get(2).title, ((News) adapter.getItem(2)).getTitle());

		clickRow(list, 0);
		WebViewActivity page = follow(menu, WebViewActivity.class);
		String url = shadowOf(webView(page)).getLastLoadedUrl();
		assertEquals(baseUrl() + added.url(), url);
		assertEquals("メンテナンスのお知らせ", navigationBar(page).centerTitle.getText().toString());
		assertTrue(fetch(url).contains("6月1日 2:00-4:00 はご利用いただけません。"));
	}

	@Test
	public void unreachableNewsLeaveTheListEmpty() throws Exception {
		storedSignIn("taro@example.com", "password1");
		openTabs();
		// The server stops after the tabs open but before the menu tab launches, so the news
		// request is the one that fails.
		server.stop();
		final MenuActivity menu = launchTab(tabs, "setting", MenuActivity.class);
		// Waiting until no loaders are running, then checking that the news loader exists, shows
		// the load ran and ended rather than never starting.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !menu.getSupportLoaderManager().hasRunningLoaders();
			}
		});
		assertNotNull(menu.getSupportLoaderManager().getLoader(GetNewsListLoader.LOADER_ID));
		assertNull(newsList(menu).getAdapter());
	}

	private static ListView newsList(MenuActivity menu) {
		// Finds the news fragment by its "news" tag; if no fragment has that tag, the cast result
		// is null and getListView throws.
		return ((MenuPartNewsListFragment) menu.getSupportFragmentManager().findFragmentByTag("news")).getListView();
	}
}
