/*
 * Covers the official group list reached from the menu tab, an official group's page and joining
 * from it, and the help page that explains official groups. officialGroups stores two groups
 * flagged as promotions, each with a promoter and a catch copy, plus an ordinary group of the
 * signed-in user. openOfficialGroups walks from the group tab to the menu tab and into
 * OfficialGroupActivity. Tests poll rows and page views with waitFor before asserting, and read
 * the store to check a join.
 */
package jp.allania.android.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import jp.allania.android.R;
import jp.allania.android.activity.MenuActivity;
import jp.allania.android.activity.MyGroupListActivity;
import jp.allania.android.activity.WebViewActivity;
import jp.allania.android.activity.official.OfficialGroupActivity;
import jp.allania.android.fragment.official.OfficialGroupListFragment;
import jp.allania.android.fragment.official.OfficialGroupPageFragment;
import stubs.backend.Store;

/** Official groups, an official group and joining it, and what official groups are. */
@RunWith(RobolectricTestRunner.class)
public class OfficialGroupTest extends GroupTestCase {

	/**
	 * Filled by officialGroups and passed to openPage, which matches rows by the group's name.
	 */
	private Store.Group tennis;
	private Store.Group cooking;

	/** Two official groups run by an office, and Taro's own ordinary group. */
	private void officialGroups() {
		me = storedSignIn("taro@example.com", "password1");
		Store.User office = store().addUser("Office", "office@example.com", "password9");
		tennis = official("公式テニス", 103, office, "テニス協会", "みんなでテニス！");
		cooking = official("料理教室", 6, office, "料理研究会", "おいしいレシピを毎週");
		addGroup("サッカー部", 101, me);
	}

	private Store.Group official(String name, int category, Store.User admin, String promoter, String catchcopy) {
		// Turns an ordinary group into an official one by setting promotion, promoter and
		// catchcopy on the store's object. These are the values the list and the page display.
		Store.Group group = addGroup(name, category, admin);
		group.promotion = true;
		group.promoter = promoter;
		group.catchcopy = catchcopy;
		return group;
	}

	/** The menu tab's "official groups" button. */
	private OfficialGroupListFragment openOfficialGroups() throws Exception {
		// The app starts on the group tab, which fetches the categories; then the user opens the menu.
		MyGroupListActivity groups = openGroupTab();
		// Waits for the group list to fill before switching tabs, so the category fetch has
		// finished when the menu opens.
		waitForRows(groupList(groups), "スポーツ", "サッカー部");
		final MenuActivity menu = launchTab(tabs, "setting", MenuActivity.class);
		// The menu's layout may not be inflated right after launchTab, so this polls until the
		// button can be found.
		View button = waitFor(new Callable<View>() {
			public View call() {
				return menu.findViewById(R.id.gotoOfficialGroupListButton);
			}
		});
		button.performClick();
		// follow returns the activity that the button's click started.
		OfficialGroupActivity official = follow(menu, OfficialGroupActivity.class);
		return waitForTop(official, OfficialGroupListFragment.class);
	}

	/** The row of the official list with that name, once its category title is shown. */
	private View waitForRow(final ListView list, final String name, final String category) throws Exception {
		// Uses two waits: first until a row with the name exists, then until that row's category
		// title matches, because the title can be filled in later than the name. The returned row
		// is the view built by the adapter with no convertView.
		final View row = waitFor(new Callable<View>() {
			public View call() {
				ListAdapter adapter = list.getAdapter();
				for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
					View row = adapter.getView(i, null, list);
					if (name.equals(text(row, R.id.groupName))) {
						return row;
					}
				}
				return null;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return category.equals(text(row, R.id.categoryTextView));
			}
		});
		return row;
	}

	private OfficialGroupPageFragment openPage(OfficialGroupListFragment listFragment, Store.Group group) throws Exception {
		ListView list = listFragment.getListView();
		ListAdapter adapter = list.getAdapter();
		// Clicks every row whose name matches; with unique names that is one row. If no row
		// matches, the wait for the page below fails.
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (group.name.equals(text(row, R.id.groupName))) {
				list.performItemClick(row, i, adapter.getItemId(i));
			}
		}
		final OfficialGroupPageFragment page = waitForTop(listFragment.getActivity(), OfficialGroupPageFragment.class);
		// The page counts as ready when its title equals the group's name and the join button is
		// visible, meaning the group has loaded and the user is not yet a member.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(page.getView(), R.id.groupTitleTextView).equals(group.name)
						&& page.getView().findViewById(R.id.joinGroupButton).getVisibility() == View.VISIBLE;
			}
		});
		return page;
	}

	@Test
	public void officialGroupListShowsTheOfficialGroups() throws Exception {
		officialGroups();
		OfficialGroupListFragment list = openOfficialGroups();
		View row = waitForRow(list.getListView(), "公式テニス", "テニス");
		assertEquals("みんなでテニス！", text(row, R.id.descriptionTextView));
		waitForRow(list.getListView(), "料理教室", "その他");
		assertEquals(2, list.getListView().getAdapter().getCount());
	}

	@Test
	public void officialGroupPageJoinsTheGroup() throws Exception {
		officialGroups();
		OfficialGroupListFragment list = openOfficialGroups();
		waitForRow(list.getListView(), "公式テニス", "テニス");
		final OfficialGroupPageFragment page = openPage(list, tennis);
		View view = page.getView();
		assertEquals("テニス協会", text(view, R.id.promoterTextView));
		assertEquals("みんなでテニス！", text(view, R.id.catchCopyTextView));
		assertEquals("公式テニスのグループです", text(view, R.id.descriptionTextView));
		// created holds a date and a time separated by a space, and the page shows only the date
		// part.
		assertEquals(tennis.created.split(" ")[0], text(view, R.id.groupCreateDateTextView));

		view.findViewById(R.id.joinGroupButton).performClick();
		// The join has finished once the joined button shows. The join button should then be gone.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page.getView().findViewById(R.id.joinedGroupButton).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(app.getString(R.string.str_joined_group), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, view.findViewById(R.id.joinGroupButton).getVisibility());
		assertTrue(store().isMember(tennis.id, me.id));
	}

	@Test
	public void refusedJoinShowsAnError() throws Exception {
		officialGroups();
		OfficialGroupListFragment list = openOfficialGroups();
		waitForRow(list.getListView(), "料理教室", "その他");
		OfficialGroupPageFragment page = openPage(list, cooking);
		// The flag is cleared after the page has shown its join button. The app still offers to
		// join, the server refuses, and the app shows its generic error toast.
		cooking.promotion = false;   // no longer open to all

		page.getView().findViewById(R.id.joinGroupButton).performClick();
		waitForToast(app.getString(R.string.error_unknown));
		assertFalse(store().isMember(cooking.id, me.id));
	}

	@Test
	public void descriptionButtonShowsWhatOfficialGroupsAre() throws Exception {
		officialGroups();
		OfficialGroupListFragment list = openOfficialGroups();
		list.getView().findViewById(R.id.navigationBarRightButton).performClick();   // 説明

		WebViewActivity web = follow(list.getActivity(), WebViewActivity.class);
		final WebView webView = (WebView) web.findViewById(R.id.layout_webview);
		// The help page's URL is the test base URL plus the help path; the bar's title comes from
		// a string resource.
		assertEquals(app.getString(R.string.base_url_test) + "/help/what_is_official",
				waitFor(new Callable<String>() {
					public String call() {
						return shadowOf(webView).getLastLoadedUrl();
					}
				}));
		assertEquals(app.getString(R.string.what_is_official_group),
				text(web, R.id.navigationBarCenterTitleText));
	}
}
