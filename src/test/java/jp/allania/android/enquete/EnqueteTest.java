/*
 * Drives the group's enquete screens end to end under Robolectric. Tests put enquetes, choices and
 * answers into the backend's EnqueteApi, open the enquete list through the group tab and the group
 * menu, act through the list, the answer screen, the results and the create form, and check both
 * the views and the backend. Unlike BoardTest, openEnqueteList waits until the app has stored the
 * signed-in user's id, because the enquete screens compare answers with it. List positions count
 * header and footer rows, so choice n of an enquete sits at position n in the answer list, and
 * section headers take positions in the enquete list.
 */
package jp.allania.android.enquete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import jp.allania.android.AppTestCase;
import jp.allania.android.R;
import jp.allania.android.activity.MainActivity;
import jp.allania.android.activity.MyGroupListActivity;
import jp.allania.android.activity.enquete.CreateEnqueteActivity;
import jp.allania.android.adapter.EnqueteChoiceAnswerAdapter;
import jp.allania.android.adapter.EnqueteEmptyListAdapter;
import jp.allania.android.adapter.EnqueteListAdapter;
import jp.allania.android.fragment.enquete.EnqueteFragment;
import jp.allania.android.fragment.enquete.EnqueteListFragment;
import jp.allania.android.fragment.enquete.EnqueteResultFragment;
import jp.allania.android.fragment.enquete.ListAnswererFragment;
import jp.allania.android.fragment.group.GroupMenuFragment;
import jp.allania.android.voice.AsyncQueryShadow;
import stubs.backend.EnqueteApi;
import stubs.backend.Store;

/**
 * The enquetes: from the group tab, a group and its menu's enquete button to the
 * enquete list, an enquete, its results, creating and deleting one.
 */
@RunWith(RobolectricTestRunner.class)
public class EnqueteTest extends AppTestCase {

	/**
	 * One hour in milliseconds, as a long so the deadline arithmetic stays in long; a negative
	 * multiple puts a deadline in the past.
	 */
	private static final long HOUR = 3600 * 1000L;

	private Store.User me;
	private Store.Group group;
	/** The tab's activity that hosts the group fragments. */
	private MyGroupListActivity activity;

	/**
	 * Only a signed-in admin and one group; tests that need another member add one themselves.
	 */
	@Before
	public void setUpGroup() {
		me = storedSignIn("taro@example.com", "password1");
		group = addGroup("テニス部", store().categories().get(0).id, me);
	}

	// ---- the enquete list ------------------------------------------------------------------

	@Test
	public void listMarksExpiredAndNearDeadlineEnquetes() throws Exception {
		// Deadlines 72 hours ahead, 2 hours ahead and 24 hours past: open, open and near the
		// deadline, and expired.
		addEnquete("合宿の行き先", 72 * HOUR, false, "海", "山");
		addEnquete("練習日", 2 * HOUR, false, "土曜", "日曜");
		addEnquete("忘年会", -24 * HOUR, false, "行く", "行かない");

		final ListView list = openEnqueteList();
		// Five rows: the open section's header, its two enquetes, the expired section's header,
		// and its one enquete.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);

		assertEquals("テニス部のアンケート", text(current().getView(), R.id.listHeader));
		assertEquals("受付中のアンケート（2件）", sectionTitle(list, 0));
		assertEquals("合宿の行き先", rowTitle(list, 1).getText().toString());
		TextView nearTitle = rowTitle(list, 2);
		assertEquals("練習日", nearTitle.getText().toString());
		// The enquete near its deadline has its title in the red text color.
		assertEquals(app.getResources().getColor(R.color.text_red), nearTitle.getCurrentTextColor());
		assertEquals("終了したアンケート（1件）", sectionTitle(list, 3));
		assertEquals("忘年会", rowTitle(list, 4).getText().toString());

		// An expired enquete opens its results.
		clickRow(list, 4);
		// An expired row opens the results screen, not the answer screen.
		waitFor(() -> current() instanceof EnqueteResultFragment);
	}

	@Test
	public void changedAndRemovedEnquetesReachTheList() throws Exception {
		EnqueteApi.Enquete changed = addEnquete("合宿の行き先", 72 * HOUR, false, "海", "山");
		EnqueteApi.Enquete removed = addEnquete("練習日", 48 * HOUR, false, "土曜", "日曜");
		// The list is loaded once, so the app holds both enquetes before the backend changes them.
		ListView list = openEnqueteList();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

		// Meanwhile the author edits one, and the other is deleted.
		changed.title = "合宿の行き先（再）";
		enquetes().touch(changed);
		// Both changes happen only in the backend, while the list is open.
		enquetes().removeEnquete(removed.id);

		// Goes back to the menu and taps the enquete button again, so the list is opened a second
		// time.
		activity.onBackPressed();
		waitFor(() -> current() instanceof GroupMenuFragment);
		current().getView().findViewById(R.id.enqueteButton).performClick();
		waitFor(() -> current() instanceof EnqueteListFragment);
		final ListView again = (ListView) current().getView().findViewById(android.R.id.list);
		// One row with the new title: the removed enquete is gone and the edited one shows its
		// change.
		waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == 1
				&& "合宿の行き先（再）".equals(rowTitle(again, 0).getText().toString()));
	}

	@Test
	@Config(shadows = AsyncQueryShadow.class)
	public void leavingBeforeTheGroupArrivesReturnsToTheMenu() throws Exception {
		// Waits for the signed-in user's id like openEnqueteList, but stops at the menu instead of
		// opening the list.
		activity = launchTab(openTabs(new Intent(app, MainActivity.class), me), "group", MyGroupListActivity.class);
		leaveBeforeTheGroupArrives(activity, group.id, R.id.enqueteButton);
	}

	// ---- answering an enquete --------------------------------------------------------------

	@Test
	public void answerSeveralChoicesAndSeeThemCheckedLater() throws Exception {
		// A multiple-answer enquete with three choices.
		EnqueteApi.Enquete enquete = addEnquete("合宿の行き先", 72 * HOUR, true, "海", "山", "川");
		ListView list = openEnqueteList();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		clickRow(list, 0);
		ListView choices = openedChoices(ListView.CHOICE_MODE_MULTIPLE, 3);
		assertEquals(View.VISIBLE, header(choices).findViewById(R.id.ableToMultipleSelectTextView).getVisibility());

		// Positions 1 and 3 are the first and third choices, since position 0 is the header.
		clickRow(choices, 1);
		clickRow(choices, 3);
		answer(choices);
		waitFor(() -> enquetes().answerOf(enquete, me.id) != null);
		// The stored answer's choice ids, in the map's order, must be the first and the third
		// choice.
		assertEquals(Arrays.asList(enquete.choices.get(0).id, enquete.choices.get(2).id),
				new ArrayList<Integer>(enquetes().answerOf(enquete, me.id).choiceIdByChoiceAnswerId.values()));
		// Answering returns to the enquete list.
		waitFor(() -> current() instanceof EnqueteListFragment);

		// Opened again, the earlier answer shows checked.
		final ListView reopened = (ListView) current().getView().findViewById(android.R.id.list);
		waitFor(() -> reopened.getAdapter() != null && reopened.getAdapter().getCount() == 1);
		clickRow(reopened, 0);
		final ListView again = openedChoices(ListView.CHOICE_MODE_MULTIPLE, 3);
		// The earlier answer loads asynchronously, so the test waits until both choices show
		// checked.
		waitFor(() -> again.isItemChecked(1) && again.isItemChecked(3));
		assertFalse(again.isItemChecked(2));
		// The header counts one answerer.
		assertEquals("1", text(header(again), R.id.answeredCountTextView));
	}

	@Test
	public void singleChoiceTappedTwiceIsUncheckedAndAnsweringNothingIsRefused() throws Exception {
		EnqueteApi.Enquete enquete = addEnquete("練習日", 48 * HOUR, false, "土曜", "日曜");
		ListView list = openEnqueteList();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		clickRow(list, 0);
		// A single-answer enquete puts its list in single choice mode.
		ListView choices = openedChoices(ListView.CHOICE_MODE_SINGLE, 2);

		// Tapping the checked choice again unchecks it, leaving nothing chosen.
		clickRow(choices, 1);
		assertTrue(choices.isItemChecked(1));
		clickRow(choices, 1);
		assertFalse(choices.isItemChecked(1));

		answer(choices);
		// Answering with nothing chosen shows the refusal; no answer is stored and the answer
		// screen stays on top.
		waitForToast("選択肢を選んでください。");
		assertNull(enquetes().answerOf(enquete, me.id));
		assertTrue(current() instanceof EnqueteFragment);
	}

	// ---- the results -----------------------------------------------------------------------

	@Test
	public void resultsShowCountsAndWhoAnsweredEachChoice() throws Exception {
		Store.User hanako = store().addUser("Hanako", "hanako@example.com", "password2");
		store().addMember(group.id, hanako.id);
		EnqueteApi.Enquete enquete = addEnquete("練習日", 48 * HOUR, false, "土曜", "日曜");
		int saturday = enquete.choices.get(0).id;
		// Both members answer the first choice, so its count is 2 and the other's is 0.
		enquetes().addAnswer(enquete, me.id, Arrays.asList(saturday));
		enquetes().addAnswer(enquete, hanako.id, Arrays.asList(saturday));

		ListView list = openEnqueteList();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		clickRow(list, 0);
		ListView choices = openedChoices(ListView.CHOICE_MODE_SINGLE, 2);
		// The results button sits in the footer row, the last position.
		footer(choices).findViewById(R.id.showResultButton).performClick();
		waitFor(() -> current() instanceof EnqueteResultFragment);

		final ListView results = (ListView) current().getView().findViewById(android.R.id.list);
		// Three rows, the header plus two choices; the wait also covers the header's answerer
		// count, which arrives with the results.
		waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 3
				&& "2".equals(text(header(results), R.id.answeredCountTextView)));
		assertEquals("土曜", resultRow(results, 1).titleTextView.getText().toString());
		assertEquals("2", resultRow(results, 1).answerCountTextView.getText().toString());
		assertEquals("日曜", resultRow(results, 2).titleTextView.getText().toString());
		assertEquals("0", resultRow(results, 2).answerCountTextView.getText().toString());

		// Tapping a choice's row lists who answered it, in the order the answers were added.
		clickRow(results, 1);
		waitFor(() -> current() instanceof ListAnswererFragment);
		final ListView answerers = (ListView) current().getView().findViewById(android.R.id.list);
		waitFor(() -> answerers.getAdapter() != null && answerers.getAdapter().getCount() == 2);
		assertEquals("Taro", text(answerers, 0, android.R.id.text1));
		assertEquals("Hanako", text(answerers, 1, android.R.id.text1));
		// The answerer screen's bar title is the choice's title.
		waitFor(() -> "土曜".equals(text(current().getView(), R.id.navigationBarCenterTitleText)));
	}

	// ---- creating an enquete ---------------------------------------------------------------

	@Test
	public void createAnEnqueteThatShowsInTheList() throws Exception {
		final ListView list = openEnqueteList();
		CreateEnqueteActivity create = openCreate();
		fillIn(create, "合宿の行き先", "どこにしますか", "海", "山", "川");
		// Tapping the checked text view turns on multiple answers, which the created enquete must
		// carry.
		create.findViewById(R.id.allowMultipleSelectCheckedTextView).performClick();
		create.findViewById(R.id.submitButton).performClick();

		// The activity finishes only once the backend has stored the enquete.
		waitFor(() -> create.isFinishing());
		assertEquals("アンケートを作成しました", ShadowToast.getTextOfLatestToast());
		EnqueteApi.Enquete made = enquetes().enquetes(group.id).get(0);
		assertEquals("合宿の行き先", made.title);
		assertEquals("どこにしますか", made.body);
		assertEquals(me.id, made.userId);
		assertTrue(made.answerMultiple);
		assertEquals(3, made.choices.size());
		assertEquals("川", made.choices.get(2).title);
		// The default deadline: tomorrow, on the hour.
		assertTrue(made.deadline.compareTo(date(23 * HOUR)) > 0 && made.deadline.endsWith(":00:00"));

		// The list shows the new enquete with no returnResult call.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1
				&& "合宿の行き先".equals(rowTitle(list, 0).getText().toString()));
	}

	@Test
	public void createRefusesAnEmptyTitleAndShowsTheServersRefusal() throws Exception {
		openEnqueteList();
		CreateEnqueteActivity create = openCreate();
		create.findViewById(R.id.submitButton).performClick();
		// An empty form is refused with a toast before anything is sent.
		waitForToast("タイトルを入力してください");

		fillIn(create, "合宿の行き先", "どこにしますか", "海", "山");
		// The user stops being a member after filling in the form, so the server refuses the post;
		// the activity stays open and nothing is stored.
		store().removeMember(group.id, me.id);
		create.findViewById(R.id.submitButton).performClick();
		waitForToast("このグループのメンバーではありません。");
		assertFalse(create.isFinishing());
		assertTrue(enquetes().enquetes(group.id).isEmpty());
	}

	// ---- deleting an enquete ---------------------------------------------------------------

	@Test
	public void deleteAnEnquete() throws Exception {
		EnqueteApi.Enquete enquete = addEnquete("練習日", 48 * HOUR, false, "土曜", "日曜");
		ListView list = openEnqueteList();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		clickRow(list, 0);
		// Waits for the answer screen, whose edit button offers delete.
		openedChoices(ListView.CHOICE_MODE_SINGLE, 2);

		delete();
		waitFor(() -> enquetes().enquete(enquete.id) == null);
		waitFor(() -> current() instanceof EnqueteListFragment);
		final ListView after = (ListView) current().getView().findViewById(android.R.id.list);
		// An empty list gets the EnqueteEmptyListAdapter instead of the usual adapter.
		waitFor(() -> after.getAdapter() instanceof EnqueteEmptyListAdapter);
	}

	@Test
	public void deletingAnotherMembersEnqueteIsRefused() throws Exception {
		Store.User hanako = store().addUser("Hanako", "hanako@example.com", "password2");
		store().addMember(group.id, hanako.id);
		// The other member is both admin and author, so the signed-in user may not delete.
		group.adminUserId = hanako.id;
		EnqueteApi.Enquete enquete = addEnquete("練習日", 48 * HOUR, false, "土曜", "日曜");
		enquete.userId = hanako.id;
		ListView list = openEnqueteList();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		clickRow(list, 0);
		openedChoices(ListView.CHOICE_MODE_SINGLE, 2);

		delete();
		waitForToast("アンケートを削除できるのは作成者と管理者だけです。");
		assertNotNull(enquetes().enquete(enquete.id));
		// After the refusal the answer screen stays on top and the enquete stays stored.
		assertTrue(current() instanceof EnqueteFragment);
	}

	@Test
	public void deletingFromTheResultsReturnsToTheList() throws Exception {
		EnqueteApi.Enquete enquete = addEnquete("忘年会", -24 * HOUR, false, "行く", "行かない");
		ListView list = openEnqueteList();
		// the (empty) open section's header, the expired section's header, the enquete
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// Position 2 is the expired enquete, after the two section headers.
		clickRow(list, 2);
		waitFor(() -> current() instanceof EnqueteResultFragment);
		final ListView results = (ListView) current().getView().findViewById(android.R.id.list);
		waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 3);

		// The results screen offers delete too, and afterwards the list returns.
		delete();
		waitFor(() -> enquetes().enquete(enquete.id) == null);
		waitFor(() -> current() instanceof EnqueteListFragment);
	}

	// ---- helpers ---------------------------------------------------------------------------

	/** Waits for the opened enquete (EnqueteFragment) to show its choices in the given mode. */
	private ListView openedChoices(final int choiceMode, final int count) throws Exception {
		// The waits on choice count and mode make sure the enquete's data has loaded, not only the
		// fragment.
		waitFor(() -> current() instanceof EnqueteFragment);
		final ListView choices = (ListView) current().getView().findViewById(android.R.id.list);
		// header + choices + footer
		waitFor(() -> choices.getAdapter() != null && choices.getAdapter().getCount() == count + 2
				&& choices.getChoiceMode() == choiceMode);
		return choices;
	}

	private static View header(ListView list) {
		// A freshly made view of position 0, read for its text, not the row on screen.
		return list.getAdapter().getView(0, null, list);
	}

	private static View footer(ListView list) {
		// The footer is the last position, holding the answer and results buttons.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** The answer button, and yes in its confirmation. */
	private void answer(ListView choices) throws Exception {
		footer(choices).findViewById(R.id.doAnswerButton).performClick();
		confirm();
	}

	private void confirm() throws Exception {
		// Taps yes on the latest alert dialog that is showing, which is the answer's confirmation.
		shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The edit button of the enquete screen, its "削除" item, and yes. */
	private void delete() throws Exception {
		// The confirmation's yes sends the delete; tests then wait for the backend or for the
		// error toast.
		chooseDelete(current().getView()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The list's create button, which opens CreateEnqueteActivity. */
	private CreateEnqueteActivity openCreate() throws Exception {
		// The create label shows once the list has loaded.
		waitFor(() -> "作成".equals(text(current().getView(), R.id.navigationBarRightButton)));
		current().getView().findViewById(R.id.navigationBarRightButton).performClick();
		return follow(activity, CreateEnqueteActivity.class);
	}

	/** Enters title, body and choices through their input dialogs (adding rows as needed). */
	private void fillIn(final CreateEnqueteActivity create, String title, String body, String... choices) throws Exception {
		typeInto(create.findViewById(R.id.titleButton), title);
		typeInto(create.findViewById(R.id.bodyButton), body);
		ListView list = (ListView) create.findViewById(android.R.id.list);
		for (int i = 0; i < choices.length; i++) {
			// Row 0 adds a choice row; choice i is edited at position i + 1. For the third choice
			// (i = 2) the list needs at least 4 rows, so row 0 is tapped once if it has fewer; it
			// adds at most one row per choice.
			if (list.getAdapter().getCount() < i + 2) {
				clickRow(list, 0);
			}
			// A final copy of the position for the lambda.
			final int position = i + 1;
			typeIntoDialog(() -> clickRow(list, position), choices[i]);
		}
	}

	private EnqueteApi enquetes() {
		return server.area(EnqueteApi.class);
	}

	private static String date(long fromNow) {
		// Formats now plus the offset in the store's date format, so the string matches what the
		// backend holds; HOUR * -24 gives the same time a day earlier.
		return new SimpleDateFormat(Store.DATE_FORMAT).format(new Date(System.currentTimeMillis() + fromNow));
	}

	/**
	 * Always authored by the signed-in user; tests that need another author change userId
	 * afterwards. Choice ids are read back from the returned enquete's choices.
	 */
	private EnqueteApi.Enquete addEnquete(String title, long deadlineFromNow, boolean multiple, String... choices) {
		EnqueteApi.Enquete enquete = new EnqueteApi.Enquete();
		enquete.groupId = group.id;
		enquete.userId = me.id;
		enquete.title = title;
		enquete.body = title + "について";
		enquete.deadline = date(deadlineFromNow);
		enquete.answerMultiple = multiple;
		return enquetes().addEnquete(enquete, choices);
	}

	/** The fragment on top of the tab's content. */
	private Fragment current() {
		// Reads the tab activity set by openEnqueteList or the leave test.
		return top(activity);
	}

	/** Signs in through the app's start, opens the group tab, the group, and its enquete list. */
	private ListView openEnqueteList() throws Exception {
		// Waits for the signed-in user's id, which the enquete screens compare with answers.
		activity = launchTab(openTabs(new Intent(app, MainActivity.class), me), "group", MyGroupListActivity.class);
		// Taps the group's row in the group tab, then the menu's enquete button.
		clickInGroupMenu(activity, group.id, R.id.enqueteButton);
		waitFor(() -> current() instanceof EnqueteListFragment);
		return (ListView) current().getView().findViewById(android.R.id.list);
	}

	private static String sectionTitle(ListView list, int position) {
		// A section header's title, including its count of enquetes.
		return text(list.getAdapter().getView(position, null, list), R.id.sectionTitle);
	}

	private static EnqueteChoiceAnswerAdapter.ViewHolder resultRow(ListView list, int position) {
		return (EnqueteChoiceAnswerAdapter.ViewHolder) list.getAdapter().getView(position, null, list).getTag();
	}

	private static String text(ListView list, int position, int id) {
		// Reads a text from a freshly made view of that row, as the answerer list's rows are
		// checked.
		return text(list.getAdapter().getView(position, null, list), id);
	}

	private static TextView rowTitle(ListView list, int position) {
		View view = list.getAdapter().getView(position, null, list);
		// An enquete row's title view from the ViewHolder tag, so both its text and its color can
		// be checked.
		return ((EnqueteListAdapter.ViewHolder) view.getTag()).titleTextView;
	}
}
