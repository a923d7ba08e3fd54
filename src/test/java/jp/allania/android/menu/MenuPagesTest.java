/*
 * Taps four rows across the menu's three lists and checks that each opens the web screen on the
 * expected service path, with the row's title shown in the navigation bar.
 */
package jp.allania.android.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.allania.android.R;
import jp.allania.android.activity.MenuActivity;
import jp.allania.android.activity.WebViewActivity;

/** The how-to-use and FAQ pages, the member terms and the terms of use, from the menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuPagesTest extends MenuTestCase {

	@Test
	public void menuRowsOpenTheServicePages() throws Exception {
		MenuActivity menu = openMenu();
		assertPage(openMenuPage(menu, R.id.list1, 0), "/help/how_to_use", "使い方");
		assertPage(openMenuPage(menu, R.id.list2, 0), "/help/term_of_member", "会員規約");
		assertPage(openMenuPage(menu, R.id.list2, 1), "/help/term_of_use", "利用規約");
		assertPage(openMenuPage(menu, R.id.list3, 2), "/help/faq", "よくある質問");
	}

	/** The web screen loads the page from the stand-in, under the row's title. */
	private void assertPage(WebViewActivity page, String path, String title) throws Exception {
		// Makes three checks: the loaded URL is the base URL plus the path, the bar shows the
		// title, and the fetched page's HTML has a title element beginning with the same text.
		String url = shadowOf(webView(page)).getLastLoadedUrl();
		assertEquals(baseUrl() + path, url);
		assertEquals(title, navigationBar(page).centerTitle.getText().toString());
		assertTrue(fetch(url).contains("<title>" + title));
	}
}
