package jp.allania.android.group;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import jp.allania.android.activity.MainActivity;
import jp.allania.android.activity.MyGroupListActivity;
import jp.allania.android.activity.schedule.ScheduleListActivity;
import jp.allania.android.fragment.board.BoardListFragment;
import jp.allania.android.fragment.board.BoardThreadFragment;
import jp.allania.android.fragment.enquete.EnqueteFragment;
import jp.allania.android.fragment.enquete.EnqueteListFragment;
import jp.allania.android.fragment.group.GroupMenuFragment;
import jp.allania.android.fragment.group.MyGroupListFragment;
import jp.allania.android.fragment.schedule.GroupScheduleListFragment;
import jp.allania.android.fragment.schedule.ScheduleFragment;
import jp.allania.android.provider.AllaniaProvider;
import stubs.backend.ScheduleApi;
import stubs.backend.Store;

/** J56: a shared link to a group's board, enquete or schedule opens in the group tab. */
@RunWith(RobolectricTestRunner.class)
public class SharedLinkTest extends GroupTestCase {

	private MyGroupListActivity activity;
	private Store.Group group;

	/** Starts the app from the link; the group tab opens the group's menu, the list, the item. */
	private Fragment openLink(String path) throws Exception {
		me = storedSignIn("taro@example.com", "password1");
		group = addGroup("サッカー部", 101, me);
		Uri link = Uri.parse("allania://android?p=" + Uri.encode(String.format(path, group.id), "/"));
		activity = openGroupTab(new Intent(Intent.ACTION_VIEW, link).setClass(app, MainActivity.class));
		return waitForTop(activity, Fragment.class);
	}

	/** Back from the item shows the list, then the menu, then my groups. */
	private void assertBackStack(Class<? extends Fragment> itemList) throws Exception {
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
	public void scheduleLinkOpensTheSchedule() throws Exception {
		me = storedSignIn("taro@example.com", "password1");
		group = addGroup("サッカー部", 101, me);
		ScheduleApi.Schedule match = server.area(ScheduleApi.class).add(group, me, "練習試合", "2030-05-05 10:00:00", null);
		Uri link = Uri.parse("allania://android?p=/g/" + group.id + "/schedules/" + match.id);
		// A schedule link selects the schedule tab, which fetches my schedules; the group tab
		// then opens the link.
		openTab(new Intent(Intent.ACTION_VIEW, link).setClass(app, MainActivity.class), "schedule", ScheduleListActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count(AllaniaProvider.Schedule.CONTENTS_URI) > 0;
			}
		});
		activity = launchTab(tabs, "group", MyGroupListActivity.class);
		final Fragment schedule = waitForTop(activity, ScheduleFragment.class);
		assertEquals(match.id, schedule.getArguments().getInt("KEY_SCHEDULE_ID"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shows(schedule.getView(), "練習試合");
			}
		});
		assertBackStack(GroupScheduleListFragment.class);
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
