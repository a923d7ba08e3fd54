/*
 * Robolectric tests that set the fake server's banner link for the group tab, open the tab, wait
 * for the banner's picture to load and then click it, checking where each kind of link leads.
 * Every test goes through shownBanner, which stores the opened activity in a field that the test
 * then follows into the next activity. Group links start the tab activity anew with a chosen tab,
 * and the tests then launch that tab to find the linked screen.
 */
package jp.allania.android.group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.allania.android.R;
import jp.allania.android.activity.MyGroupListActivity;
import jp.allania.android.activity.TabLayoutActivity;
import jp.allania.android.activity.message.MessageActivity;
import jp.allania.android.activity.official.OfficialGroupActivity;
import jp.allania.android.activity.schedule.ScheduleListActivity;
import jp.allania.android.fragment.enquete.EnqueteFragment;
import jp.allania.android.fragment.official.OfficialGroupListFragment;
import jp.allania.android.fragment.official.OfficialGroupPageFragment;
import jp.allania.android.view.AllaniaBannerView;
import stubs.backend.EnqueteApi;
import stubs.backend.ScheduleApi;
import stubs.backend.Store;

/** The banner on the group list shows, and a tap opens its target (a group's enquete or
 *  schedule in the tabs, started anew). */
@RunWith(RobolectricTestRunner.class)
public class BannerTest extends GroupTestCase {

	/**
	 * The group tab activity opened by shownBanner; it stays null until that helper runs, and its
	 * started intents are what each test inspects.
	 */
	private MyGroupListActivity activity;

	/** Opens the group tab and waits for its banner (spot 16) to show the banner's picture. */
	private AllaniaBannerView shownBanner(String url) throws Exception {
		// The link is stored before the tab opens, so the banner the tab shows already carries it.
		groupApi().setBanner(AllaniaBannerView.SPOT_MY_GROUP, url);
		activity = openGroupTab();
		AllaniaBannerView banner = (AllaniaBannerView) top(activity).getView().findViewById(R.id.bannerView);
		waitForImage(banner, 32);
		return banner;
	}

	@Test
	public void bannerOpensTheOfficialGroupList() throws Exception {
		shownBanner("allania://og/list").performClick();
		OfficialGroupActivity official = follow(activity, OfficialGroupActivity.class);
		waitForTop(official, OfficialGroupListFragment.class);
	}

	@Test
	public void bannerOpensAnOfficialGroup() throws Exception {
		Store.User office = store().addUser("Office", "office@example.com", "password9");
		Store.Group tennis = addGroup("公式テニス", 103, office);
		tennis.promotion = true;
		// Flagged as a promotion, as the official-group tests also set up; the link carries its
		// id.
		shownBanner("allania://og/" + tennis.id + "/show").performClick();
		OfficialGroupActivity official = follow(activity, OfficialGroupActivity.class);
		OfficialGroupPageFragment page = waitForTop(official, OfficialGroupPageFragment.class);
		assertEquals(tennis.id, page.getArguments().getInt("GROUP_ID"));
	}

	@Test
	public void bannerOpensAMessage() throws Exception {
		shownBanner("allania://m/12").performClick();
		Intent message = shadowOf(activity).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), message.getComponent().getClassName());
		// The default of -1 makes a missing extra fail instead of matching.
		assertEquals(12, message.getIntExtra("MESSAGE_ID", -1));
	}

	@Test
	public void bannerOpensAGroupsEnqueteInTheGroupTab() throws Exception {
		me = storedSignIn("taro@example.com", "password1");
		Store.Group group = addGroup("サッカー部", 101, me);
		EnqueteApi.Enquete trip = new EnqueteApi.Enquete();
		trip.groupId = group.id;
		trip.userId = me.id;
		trip.title = "合宿の行き先";
		trip.deadline = "2030-05-05 10:00:00";
		// Adding the enquete with its two choices gives it the id that the link below is built
		// from.
		server.area(EnqueteApi.class).addEnquete(trip, "海", "山");
		shownBanner("allania://g/" + group.id + "/enquetes/" + trip.id).performClick();
		// The click does not open the enquete in place: it starts the tab activity anew, and that
		// activity must select the group tab.
		TabLayoutActivity restarted = follow(activity, TabLayoutActivity.class);
		assertEquals("group", restarted.getTabHost().getCurrentTabTag());
		// The enquete shows on top only once the group tab's own activity is launched, and it
		// receives the linked id as its argument.
		MyGroupListActivity groupTab = launchTab(restarted, "group", MyGroupListActivity.class);
		assertEquals(trip.id, waitForTop(groupTab, EnqueteFragment.class).getArguments().getInt("ENQUETE_ID"));
	}

	@Test
	public void bannerOpensAGroupsScheduleInTheScheduleTab() throws Exception {
		me = storedSignIn("taro@example.com", "password1");
		Store.Group group = addGroup("サッカー部", 101, me);
		ScheduleApi.Schedule match = server.area(ScheduleApi.class).add(group, me, "練習試合", "2030-05-05 10:00:00", null);
		shownBanner("allania://g/" + group.id + "/schedules/" + match.id).performClick();
		// The same restart happens as for an enquete, but a schedule link selects the schedule tab
		// instead.
		TabLayoutActivity restarted = follow(activity, TabLayoutActivity.class);
		assertEquals("schedule", restarted.getTabHost().getCurrentTabTag());
		assertScheduleTabOpens(launchTab(restarted, "schedule", ScheduleListActivity.class), match);
	}

	@Test
	public void bannerOffersAnInvitation() throws Exception {
		me = storedSignIn("taro@example.com", "password1");
		Store.User hanako = store().addUser("Hanako", "hanako@example.com", "password2");
		Store.Group band = addGroup("バンド", 201, hanako);
		// The link names the invitation's code; the other user owns the group and sends the
		// invitation.
		String code = groupApi().addInvitation(band.id, hanako.id).code;
		shownBanner("allania://invite/" + code).performClick();
		AlertDialog dialog = waitForInvitationDialog();
		// The message names the inviting user and the group, which shows the code led to the right
		// invitation.
		assertEquals("Hanakoさんがあなたに是非、バンドに参加してほしいそうです！参加しますか？",
				shadowOf(dialog).getMessage().toString());
	}
}
