package jp.allania.android.group;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.allania.android.activity.MainActivity;
import jp.allania.android.activity.MenuActivity;
import jp.allania.android.activity.MyGroupListActivity;
import jp.allania.android.activity.official.OfficialGroupActivity;
import jp.allania.android.activity.schedule.ScheduleListActivity;
import jp.allania.android.fragment.board.BoardListFragment;
import jp.allania.android.fragment.board.BoardThreadFragment;
import jp.allania.android.fragment.enquete.EnqueteFragment;
import jp.allania.android.fragment.enquete.EnqueteListFragment;
import jp.allania.android.fragment.group.GroupMenuFragment;
import jp.allania.android.fragment.group.MyGroupListFragment;
import jp.allania.android.fragment.official.OfficialGroupPageFragment;
import stubs.backend.ScheduleApi;
import stubs.backend.Store;

/** A shared link to a group's board or enquete opens in the group tab, to a schedule in the
 *  schedule tab, to an official group in the menu tab. */
@RunWith(RobolectricTestRunner.class)
public class SharedLinkTest extends GroupTestCase {

	private MyGroupListActivity activity;
	private Store.Group group;

	/** Starts the app from the link; the group tab opens the group's menu, the list, the item. */
	private Fragment openLink(String path) throws Exception {
		// path is a format string with %d for the group's id. Uri.encode leaves slashes as they
		// are, so "/g/%d/boards/34" with id 5 becomes p=/g/5/boards/34. Returns whichever fragment
		// is on top first; tests then wait for the specific one.
		me = storedSignIn("taro@example.com", "password1");
		group = addGroup("サッカー部", 101, me);
		Uri link = Uri.parse("allania://android?p=" + Uri.encode(String.format(path, group.id), "/"));
		activity = openGroupTab(new Intent(Intent.ACTION_VIEW, link).setClass(app, MainActivity.class));
		return waitForTop(activity, Fragment.class);
	}

	/** Back from the item shows the list, then the menu, then my groups. */
	private void assertBackStack(Class<? extends Fragment> itemList) throws Exception {
		// Each back press removes one level. After the first, the item list is on top and belongs
		// to the same group.
		activity.onBackPressed();
		assertEquals(group.id, waitForTop(activity, itemList).getArguments().getInt("GROUP_ID"));
		activity.onBackPressed();
		waitForTop(activity, GroupMenuFragment.class);
		activity.onBackPressed();
		waitForTop(activity, MyGroupListFragment.class);
	}

	@Test
	public void boardLinkOpensTheThread() throws Exception {
		openLink("/g/%d/boards/34");
		Fragment thread = waitForTop(activity, BoardThreadFragment.class);
		assertEquals(group.id, thread.getArguments().getInt("GROUP_ID"));
		assertEquals(34, thread.getArguments().getInt("BOARD_ID"));
		assertBackStack(BoardListFragment.class);
	}

	@Test
	public void enqueteLinkOpensTheEnquete() throws Exception {
		openLink("/g/%d/enquetes/7");
		Fragment enquete = waitForTop(activity, EnqueteFragment.class);
		assertEquals(7, enquete.getArguments().getInt("ENQUETE_ID"));
		assertBackStack(EnqueteListFragment.class);
	}

	@Test
	public void scheduleLinkOpensTheScheduleInTheScheduleTab() throws Exception {
		me = storedSignIn("taro@example.com", "password1");
		group = addGroup("サッカー部", 101, me);
		// The schedule is added through the server's ScheduleApi area, so the schedule tab's
		// refresh returns it.
		ScheduleApi.Schedule match = server.area(ScheduleApi.class).add(group, me, "練習試合", "2030-05-05 10:00:00", null);
		Uri link = Uri.parse("allania://android?p=/g/" + group.id + "/schedules/" + match.id);
		// The schedule tab's refresh fetches the schedule, which then opens.
		assertScheduleTabOpens(openTab(new Intent(Intent.ACTION_VIEW, link).setClass(app, MainActivity.class),
				"schedule", ScheduleListActivity.class), match);
	}

	@Test
	public void officialGroupLinkOpensThatGroupsPage() throws Exception {
		Store.Group tennis = addGroup("公式テニス", 103, store().addUser("Office", "office@example.com", "password9"));
		// Setting promotion makes this an official group, which the page can show.
		tennis.promotion = true;
		// This link uses the og/<id>/show form rather than the p= query form used above.
		Uri link = Uri.parse("allania://og/" + tennis.id + "/show");
		MenuActivity menu = openTab(new Intent(Intent.ACTION_VIEW, link).setClass(app, MainActivity.class), "setting", MenuActivity.class);
		OfficialGroupActivity official = follow(menu, OfficialGroupActivity.class);
		assertEquals(tennis.id, waitForTop(official, OfficialGroupPageFragment.class).getArguments().getInt("GROUP_ID"));
	}
}
