/*
 * Runs the schedule screens under Robolectric against a stub server, whose ScheduleApi area holds
 * the schedules and whose store holds users, groups and members. Each test signs Taro in, seeds
 * groups and schedules, then reaches the screens through the group tab or the schedule tab, with
 * the group tab loaded before the schedule tab. Schedules are viewed in ScheduleFragment and
 * created in the group picker or CreateScheduleActivity. They are edited or deleted through the
 * dialog opened by the navigation bar's right button. The helpers below wait on views, rows and
 * texts, and find rows by their ViewHolder tags.
 */
package jp.allania.android.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import jp.allania.android.AppTestCase;
import jp.allania.android.R;
import jp.allania.android.activity.MyGroupListActivity;
import jp.allania.android.activity.schedule.CreateScheduleActivity;
import jp.allania.android.activity.schedule.ScheduleListActivity;
import jp.allania.android.activity.schedule.SelectMyGroupListActivity;
import jp.allania.android.adapter.MyGroupListAdapter;
import jp.allania.android.adapter.ScheduleListAdapter;
import jp.allania.android.fragment.schedule.EditScheduleFragment;
import jp.allania.android.fragment.schedule.GroupScheduleListFragment;
import jp.allania.android.fragment.schedule.ScheduleFragment;
import jp.allania.android.voice.AsyncQueryShadow;
import stubs.backend.ScheduleApi;
import stubs.backend.Store;

/** The schedule tab, a group's schedules, viewing, creating, editing and deleting one. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest extends AppTestCase {

	/**
	 * Taro, signed in before each test; both group helpers add him as a member of what they
	 * create.
	 */
	private Store.User me;
	/**
	 * Set by groupTab; scheduleTab reads it to tell whether the group tab has been loaded yet in
	 * this test.
	 */
	private MyGroupListActivity groupTab;

	@Before
	public void signIn() {
		me = storedSignIn("taro@example.com", "password1");
	}

	@Test
	public void scheduleTabShowsTheSchedulesOfMyGroups() throws Exception {
		Store.Group mine = group("Soccer club");
		// A group with no members, so the schedule in it belongs to none of Taro's groups.
		Store.Group other = store().addGroup(new Store.Group());
		schedules().add(mine, me, "Practice", "2030-05-01 10:00:00", "2030-05-01 12:00:00");
		// Its begin and end are null; the test only needs it absent from the list.
		schedules().add(other, me, "Not mine", null, null);

		ScheduleListActivity tab = scheduleTab();
		ListView list = list(tab);
		// row waits for the Practice row, so the header and texts below are read after the list
		// has loaded.
		View row = row(list, "Practice");
		assertEquals("Taroさんが参加しているグループのスケジュール",
				text(tab.findViewById(R.id.scheduleListHeader)));
		// The row shows only the time part of the begin: 10:00 from 2030-05-01 10:00:00.
		assertEquals("10:00", text(row.findViewById(R.id.beginTimeTextView)));
		assertEquals("Taro", text(row.findViewById(R.id.authorTextView)));
		// A schedule Taro has not opened shows the read image; opening one turns it invisible, as
		// openingAScheduleMarksItRead checks.
		assertEquals(View.VISIBLE, row.findViewById(R.id.readImageView).getVisibility());
		assertNull(find(list, "Not mine"));
	}

	@Test
	public void groupMenuShowsTheGroupsSchedules() throws Exception {
		Store.Group soccer = group("Soccer club");
		Store.Group tennis = group("Tennis club");
		schedules().add(soccer, me, "Practice", "2030-05-01 10:00:00", "2030-05-01 12:00:00");
		// Both groups are Taro's, so the group's list must keep Tennis club's Match out.
		schedules().add(tennis, me, "Match", "2030-05-02 10:00:00", "2030-05-02 12:00:00");

		MyGroupListActivity groupTab = groupTab();
		GroupScheduleListFragment fragment = groupSchedules(groupTab, soccer);
		ListView list = fragment.getListView();
		row(list, "Practice");
		assertNull(find(list, "Match"));
		assertEquals("Soccer clubのスケジュール", text(groupTab.findViewById(R.id.scheduleListHeader)));
		// Taro admins this group, so the right button offers 作成.
		assertEquals("作成", text(groupTab.findViewById(R.id.navigationBarRightButton)));
	}

	@Test
	@Config(shadows = AsyncQueryShadow.class)
	public void leavingBeforeTheGroupArrivesReturnsToTheMenu() throws Exception {
		Store.Group soccer = group("Soccer club");
		leaveBeforeTheGroupArrives(groupTab(), soccer.id, R.id.scheduleButton);
	}

	@Test
	public void promotionGroupOffersCreateToItsAdminOnly() throws Exception {
		Store.User admin = store().addUser("Hanako", "hanako@example.com", "password2");
		// Hanako admins this promotion group and Taro is only a member.
		Store.Group official = group("Official", admin, true);

		final MyGroupListActivity groupTab = groupTab();
		groupSchedules(groupTab, official);
		// Waiting for the header first makes sure the screen has loaded the group before the
		// button's visibility is checked.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Officialのスケジュール".equals(text(groupTab.findViewById(R.id.scheduleListHeader)));
			}
		});
		// Any visibility other than VISIBLE passes, INVISIBLE and GONE alike.
		assertTrue(groupTab.findViewById(R.id.navigationBarRightButton).getVisibility() != View.VISIBLE);
	}

	@Test
	public void openingAScheduleMarksItRead() throws Exception {
		Store.Group soccer = group("Soccer club");
		// place and body are set on the returned object after add, before any screen is opened.
		ScheduleApi.Schedule practice = schedules().add(soccer, me, "Practice", "2030-05-01 10:00:00", "2030-05-01 12:00:00");
		practice.place = "Ground";
		practice.body = "Bring water";

		final ScheduleListActivity tab = scheduleTab();
		ScheduleFragment fragment = open(tab, "Practice");
		View view = fragment.getView();
		assertEquals("Practice", text(view.findViewById(R.id.scheduleTitleTextView)));
		assertEquals("Ground", text(view.findViewById(R.id.placeTextView)));
		assertEquals("Bring water", text(view.findViewById(R.id.scheduleBodyTextView)));
		// The date shows as yyyy年MM月dd日, so 2030-05-01 becomes 2030年05月01日.
		assertEquals("2030年05月01日", text(view.findViewById(R.id.dateTextView)));
		// The navigation bar's title is the group's name, not the schedule's.
		assertEquals("Soccer club", text(view.findViewById(R.id.navigationBarCenterTitleText)));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Opening the schedule must reach the server: its readBy list gains Taro's id.
				return schedules().schedule(practice.id).readBy.contains(me.id);
			}
		});

		// Back pops the schedule screen; the row is looked up afresh on each poll, since the list
		// may redraw its rows.
		tab.onBackPressed();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View row = find((ListView) tab.findViewById(android.R.id.list), "Practice");
				return row != null && row.findViewById(R.id.readImageView).getVisibility() == View.INVISIBLE;
			}
		});
	}

	@Test
	public void createFromTheScheduleTab() throws Exception {
		Store.Group soccer = group("Soccer club");
		ScheduleListActivity tab = scheduleTab();
		// On the schedule tab the right button first asks for a group, through
		// SelectMyGroupListActivity.
		tab.findViewById(R.id.navigationBarRightButton).performClick();
		SelectMyGroupListActivity picker = follow(tab, SelectMyGroupListActivity.class);
		ListView groups = waitForList(picker);
		View groupRow = groupRow(groups, soccer.id);
		// performItemClick needs the row's position, which getPositionForView finds among the
		// shown rows.
		groups.performItemClick(groupRow, groups.getPositionForView(groupRow), 0);

		// The form opens in the picker itself, so fillAndSubmit searches that activity.
		fillAndSubmit(picker, "Match", "2030-06-01 09:00", "2030-06-01 11:00");
		waitForToast("スケジュールを作成しました");
		assertTrue(picker.isFinishing());
		// only also asserts that this create added exactly one schedule.
		ScheduleApi.Schedule created = only();
		assertEquals("Match", created.title);
		assertEquals(soccer.id, created.groupId);
		// Picked as 2030-06-01 09:00, the begin is stored as 2030-06-01 09:00:00, with the seconds
		// added.
		assertEquals("2030-06-01 09:00:00", created.begin);
		assertEquals("2030-06-01 11:00:00", created.end);
		// The new schedule also shows in the tab the picker was opened from.
		row(list(tab), "Match");
	}

	@Test
	public void createFromAGroupShowsInBothLists() throws Exception {
		Store.Group soccer = group("Soccer club");
		MyGroupListActivity groupTab = groupTab();
		GroupScheduleListFragment fragment = groupSchedules(groupTab, soccer);
		// The tap waits for the 作成 label, so it lands on the create button of this screen.
		waitForText(groupTab.findViewById(R.id.navigationBarRightButton), "作成");
		groupTab.findViewById(R.id.navigationBarRightButton).performClick();
		CreateScheduleActivity create = follow(groupTab, CreateScheduleActivity.class);

		fillAndSubmit(create, "Match", "2030-06-01 09:00", "2030-06-01 11:00");
		waitForToast("スケジュールを作成しました");
		assertTrue(create.isFinishing());
		assertEquals("Match", only().title);
		row(fragment.getListView(), "Match");
		row(list(scheduleTab()), "Match");
	}

	@Test
	public void createRefusesAnEndBeforeTheBegin() throws Exception {
		Store.Group soccer = group("Soccer club");
		CreateScheduleActivity create = createIn(soccer);
		fillAndSubmit(create, "Match", "2030-06-01 11:00", "2030-06-01 09:00");
		// 11:00 ends after nothing: it lies before the 09:00 begin, so the create screen refuses
		// it with a toast, sends nothing and stays open.
		waitForToast("終了日時は開始日時より後にしてください");
		assertTrue(schedules().schedules().isEmpty());
		// isFinishing stays false, so the form is left open for correction.
		assertFalse(create.isFinishing());
	}

	@Test
	public void createShowsTheRefusalOfAnEmptyTitle() throws Exception {
		Store.Group soccer = group("Soccer club");
		CreateScheduleActivity create = createIn(soccer);
		// A null title leaves the title button untouched when the form is submitted.
		fillAndSubmit(create, null, "2030-06-01 09:00", "2030-06-01 11:00");
		waitForToast("タイトルを入力してください。");
		assertTrue(schedules().schedules().isEmpty());
		assertFalse(create.isFinishing());
	}

	@Test
	public void editASchedule() throws Exception {
		Store.Group soccer = group("Soccer club");
		ScheduleApi.Schedule practice = schedules().add(soccer, me, "Practice", "2030-05-01 10:00:00", "2030-05-01 12:00:00");

		ScheduleListActivity tab = scheduleTab();
		open(tab, "Practice");
		// Item 0 of the right button's dialog leads to the edit screen.
		EditScheduleFragment edit = action(tab, 0, EditScheduleFragment.class);
		// Waits for the edit screen to fill in the current title before typing over it.
		waitForText(edit.getView().findViewById(R.id.scheduleTitleButton), "Practice");
		type(edit.getView().findViewById(R.id.scheduleTitleButton), "Practice at the park");
		pick(edit.getView().findViewById(R.id.scheduleEndDateButton), "2030-05-01 13:30");
		edit.getView().findViewById(R.id.submitButton).performClick();

		waitForToast("スケジュールを更新しました");
		// The assertions read the same object that add returned, which the update has to change.
		assertEquals("Practice at the park", practice.title);
		// Picking 13:30 on the same date yields an end of 2030-05-01 13:30:00.
		assertEquals("2030-05-01 13:30:00", practice.end);
		// After saving, the schedule screen is on top again and shows the new title.
		ScheduleFragment shown = waitForTop(tab, ScheduleFragment.class);
		waitForText(shown.getView().findViewById(R.id.scheduleTitleTextView), "Practice at the park");
	}

	@Test
	public void aTimeLeftUnsetIsNeitherComparedNorSent() throws Exception {
		Store.Group soccer = group("Soccer club");
		// Final is added first with no begin, so the created schedule sits at index 1 of the
		// server's list.
		schedules().add(soccer, me, "Final", null, "2030-06-02 18:00:00");
		CreateScheduleActivity create = createIn(soccer);
		// With no end picked, the create must still go through, and the end is left null.
		fillAndSubmit(create, "Match", "2030-06-01 09:00", null);
		waitForToast("スケジュールを作成しました");
		ScheduleApi.Schedule match = schedules().schedules().get(1);
		assertEquals("2030-06-01 09:00:00", match.begin);
		assertNull(match.end);

		ScheduleListActivity tab = scheduleTab();
		// A schedule with no begin still gets a row in the tab.
		row(list(tab), "Final");
		open(tab, "Match");
		EditScheduleFragment edit = action(tab, 0, EditScheduleFragment.class);
		waitForText(edit.getView().findViewById(R.id.scheduleTitleButton), "Match");
		type(edit.getView().findViewById(R.id.scheduleTitleButton), "Cup match");
		// Only the title changes, and the unset end must stay null after the edit too.
		edit.getView().findViewById(R.id.submitButton).performClick();
		waitForToast("スケジュールを更新しました");
		assertEquals("Cup match", match.title);
		assertEquals("2030-06-01 09:00:00", match.begin);
		assertNull(match.end);
	}

	@Test
	public void editShowsTheRefusalOfAnEmptyTitle() throws Exception {
		Store.Group soccer = group("Soccer club");
		ScheduleApi.Schedule practice = schedules().add(soccer, me, "Practice", "2030-05-01 10:00:00", "2030-05-01 12:00:00");

		ScheduleListActivity tab = scheduleTab();
		open(tab, "Practice");
		EditScheduleFragment edit = action(tab, 0, EditScheduleFragment.class);
		waitForText(edit.getView().findViewById(R.id.scheduleTitleButton), "Practice");
		// Typing an empty string clears the title before submitting.
		type(edit.getView().findViewById(R.id.scheduleTitleButton), "");
		edit.getView().findViewById(R.id.submitButton).performClick();

		waitForToast("タイトルを入力してください。");
		// The refusal leaves the server's title as it was.
		assertEquals("Practice", practice.title);
	}

	@Test
	public void deleteASchedule() throws Exception {
		Store.Group soccer = group("Soccer club");
		schedules().add(soccer, me, "Practice", "2030-05-01 10:00:00", "2030-05-01 12:00:00");
		schedules().add(soccer, me, "Match", "2030-05-02 10:00:00", "2030-05-02 12:00:00");

		final ScheduleListActivity tab = scheduleTab();
		open(tab, "Practice");
		tab.findViewById(R.id.navigationBarRightButton).performClick();
		// Item 1 of the dialog is delete.
		shadowOf(shownDialog()).clickOnItem(1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both must hold: the server keeps only Match, and the back stack is empty, so the
				// tab is back on its list.
				return schedules().schedules().size() == 1 && tab.getSupportFragmentManager().getBackStackEntryCount() == 0;
			}
		});
		// Practice is the one gone, while Match is left both on the server and in the list.
		assertEquals("Match", only().title);
		row(list(tab), "Match");
		assertNull(find(list(tab), "Practice"));
	}

	@Test
	public void deleteShowsTheServersRefusal() throws Exception {
		Store.User hanako = store().addUser("Hanako", "hanako@example.com", "password2");
		// Hanako admins the group and writes the schedule, while Taro is only a member.
		Store.Group soccer = group("Soccer club", hanako, false);
		schedules().add(soccer, hanako, "Practice", "2030-05-01 10:00:00", "2030-05-01 12:00:00");

		ScheduleListActivity tab = scheduleTab();
		open(tab, "Practice");
		tab.findViewById(R.id.navigationBarRightButton).performClick();
		shadowOf(shownDialog()).clickOnItem(1);
		// The toast carries the refusal, and the schedule stays on the server.
		waitForToast("このスケジュールは削除できません。");
		assertEquals("Practice", only().title);
	}

	// ---- the way there ---------------------------------------------------------------------

	/** Keeps a group of mine (I am its admin). */
	private Store.Group group(String name) {
		// Passes Taro as admin; the next overload adds him as a member as well.
		return group(name, me, false);
	}

	/** Keeps a group with that admin, and me as a member. */
	private Store.Group group(String name, Store.User admin, boolean promotion) {
		Store.Group group = addGroup(name, 101, admin);
		// promotion is set on the group addGroup returned; then Taro is added as a member, even
		// when he is the admin.
		group.promotion = promotion;
		store().addMember(group.id, me.id);
		return group;
	}

	/** The tab's activity, the app started (once) with the stored sign-in. */
	private <A extends Activity> A tab(String tag, Class<A> type) throws Exception {
		// The tabs are opened only while tabs is null, so later calls in the same test reuse them.
		if (tabs == null) {
			openTabs();
		}
		return launchTab(tabs, tag, type);
	}

	/** The group tab (the first one, which the app opens at start), once its list shows my groups. */
	private MyGroupListActivity groupTab() throws Exception {
		groupTab = tab("group", MyGroupListActivity.class);
		final ListView list = waitForList(groupTab);
		// Waits for a row of each group that store().groupsOf returns for Taro, so callers start
		// once the whole list is drawn.
		for (final Store.Group group : store().groupsOf(me.id)) {
			waitFor(new Callable<View>() {
				public View call() {
					return groupRow(list, group.id);
				}
			});
		}
		return groupTab;
	}

	private ScheduleListActivity scheduleTab() throws Exception {
		// The group tab is loaded first, and only once per test, before the schedule tab is
		// launched.
		if (groupTab == null) {
			groupTab();
		}
		return tab("schedule", ScheduleListActivity.class);
	}

	/** Taps the group in the group tab, then the schedule button of its menu. */
	private GroupScheduleListFragment groupSchedules(MyGroupListActivity groupTab, Store.Group group) throws Exception {
		clickInGroupMenu(groupTab, group.id, R.id.scheduleButton);
		return waitForTop(groupTab, GroupScheduleListFragment.class);
	}

	/** The create screen of a group, reached from its schedule list. */
	private CreateScheduleActivity createIn(Store.Group group) throws Exception {
		MyGroupListActivity groupTab = groupTab();
		groupSchedules(groupTab, group);
		// Same wait on the 作成 label as in createFromAGroupShowsInBothLists, before tapping the
		// right button.
		waitForText(groupTab.findViewById(R.id.navigationBarRightButton), "作成");
		groupTab.findViewById(R.id.navigationBarRightButton).performClick();
		return follow(groupTab, CreateScheduleActivity.class);
	}

	/** Taps the schedule in the list of the tab and waits for its screen. */
	private ScheduleFragment open(ScheduleListActivity tab, String title) throws Exception {
		ListView list = list(tab);
		View row = row(list, title);
		// The row is found by its title among the shown rows, then clicked at its list position.
		list.performItemClick(row, list.getPositionForView(row), 0);
		final ScheduleFragment fragment = waitForTop(tab, ScheduleFragment.class);
		// Waiting for the title text returns only once the screen shows this schedule, not just
		// once the fragment is on top.
		waitForText(fragment.getView().findViewById(R.id.scheduleTitleTextView), title);
		return fragment;
	}

	/** Taps "編集" on the schedule screen, then the action at index, and waits for the next screen. */
	private <F extends Fragment> F action(ScheduleListActivity tab, int index, Class<F> next) throws Exception {
		tab.findViewById(R.id.navigationBarRightButton).performClick();
		// Tests use index 0 for the edit screen and 1 for delete.
		shadowOf(shownDialog()).clickOnItem(index);
		return waitForTop(tab, next);
	}

	/** Fills the create form (title or end null: left untouched) and taps submit. */
	private void fillAndSubmit(FragmentActivity activity, String title, String begin, String end) throws Exception {
		// Taking the title button's root view lets the other fields be found, whichever screen
		// hosts the form.
		final View form = waitForView(activity, R.id.scheduleTitleButton).getRootView();
		if (title != null) {
			type(form.findViewById(R.id.scheduleTitleButton), title);
		}
		// begin is always picked, so it must not be null: pick splits it.
		pick(form.findViewById(R.id.scheduleBeginDateButton), begin);
		if (end != null) {
			pick(form.findViewById(R.id.scheduleEndDateButton), end);
		}
		type(form.findViewById(R.id.schedulePlaceButton), "Ground");
		form.findViewById(R.id.submitButton).performClick();
	}

	/** Taps a text button and enters the text in the dialog it opens. */
	private void type(View button, String text) throws Exception {
		typeInto(button, text);
		// Waits until the button shows the typed text, so the next step sees the value in place.
		waitForText(button, text);
	}

	/** Taps a date button and picks "yyyy-MM-dd HH:mm" in the dialog it opens. */
	private void pick(View button, String dateTime) throws Exception {
		// dialogAfter is given the tap and returns the dialog it opens.
		Dialog dialog = dialogAfter(button::performClick);
		// Splitting on '-', ' ' and ':' turns 2030-05-01 13:30 into 2030, 05, 01, 13, 30;
		// DatePicker months count from 0, hence fields[1] - 1, so May gives 4.
		String[] fields = dateTime.split("[- :]");
		((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(
				Integer.parseInt(fields[0]), Integer.parseInt(fields[1]) - 1, Integer.parseInt(fields[2]));
		// The hour and minute go to the TimePicker as parsed, 13 and 30 in that example.
		TimePicker time = (TimePicker) dialog.findViewById(R.id.timePicker);
		time.setCurrentHour(Integer.parseInt(fields[3]));
		time.setCurrentMinute(Integer.parseInt(fields[4]));
		dialog.findViewById(R.id.submitButton).performClick();
		// Idling the main looper runs what the dialog's submit posted, before the caller reads the
		// button.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	// ---- what the user sees ----------------------------------------------------------------

	private ScheduleApi schedules() {
		return server.area(ScheduleApi.class);
	}

	private ScheduleApi.Schedule only() {
		// Fails the test unless the server holds exactly one schedule, then returns it.
		assertEquals(1, schedules().schedules().size());
		return schedules().schedules().get(0);
	}

	private ListView list(ScheduleListActivity tab) throws Exception {
		return waitForList(tab);
	}

	private ListView waitForList(final Activity activity) throws Exception {
		return waitFor(new Callable<ListView>() {
			public ListView call() {
				// null until the activity has a list view, which keeps the wait going.
				return (ListView) activity.findViewById(android.R.id.list);
			}
		});
	}

	private View waitForView(final Activity activity, final int id) throws Exception {
		return waitFor(new Callable<View>() {
			public View call() {
				View view = activity.findViewById(id);
				// A view that exists but is not shown counts as not yet there.
				return view != null && view.isShown() ? view : null;
			}
		});
	}

	private void waitForText(final View view, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// text(view) is read afresh on each poll, so the wait ends when the view's text
				// matches.
				return text.equals(text(view));
			}
		});
	}

	/** The row of the schedule with that title, waiting for it to show. */
	private View row(final ListView list, final String title) throws Exception {
		return waitFor(new Callable<View>() {
			public View call() {
				return find(list, title);
			}
		});
	}

	/** The shown row of the schedule with that title, or null. */
	private static View find(ListView list, String title) {
		// Only the list's current children are searched, so a row scrolled out of view is not
		// found.
		for (int i = 0; i < list.getChildCount(); i++) {
			Object tag = list.getChildAt(i).getTag();
			// Rows are matched through the ScheduleListAdapter.ViewHolder kept as their tag, and
			// rows with any other tag are skipped.
			if (tag instanceof ScheduleListAdapter.ViewHolder
					&& title.equals(((ScheduleListAdapter.ViewHolder) tag).titleTextView.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The shown row of the group, or null. */
	private static View groupRow(ListView list, int groupId) {
		for (int i = 0; i < list.getChildCount(); i++) {
			Object tag = list.getChildAt(i).getTag();
			// Only rows tagged with a MyGroupListAdapter.BodyViewHolder are compared by groupId;
			// any other row is skipped.
			if (tag instanceof MyGroupListAdapter.BodyViewHolder
					&& ((MyGroupListAdapter.BodyViewHolder) tag).groupId == groupId) {
				return list.getChildAt(i);
			}
		}
		return null;
	}
}
