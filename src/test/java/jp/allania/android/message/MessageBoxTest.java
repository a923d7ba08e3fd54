/*
 * Exercises a group's received and sent message boxes under Robolectric, with the stub message API
 * holding the server's messages and the local provider holding what the app has fetched. Some
 * tests first reload the message tab and wait on the provider's row count. The boxes are then
 * opened from the group's menu in the group tab. Rows are read out of MessageListFragment, and a
 * message is opened into TextMessageFragment to check what its screen shows, or what deleting it
 * does on both the server and the local table.
 */
package jp.allania.android.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import jp.allania.android.R;
import jp.allania.android.activity.MyGroupListActivity;
import jp.allania.android.activity.message.MsgBoxListActivity;
import jp.allania.android.fragment.group.GroupMenuFragment;
import jp.allania.android.fragment.mbox.MessageListFragment;
import jp.allania.android.fragment.mbox.TextMessageFragment;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.voice.AsyncQueryShadow;
import stubs.backend.MessageApi;

/**
 * The message boxes of a group, received and sent, filled by the message tab's reload or by
 * opening them from the group's menu; reading a message from the box, deleting one from the sent box.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest extends MessageTestCase {

	@Test
	public void reloadFillsTheGroupsReceivedAndSentBoxes() throws Exception {
		messages().deliver(hanako, tennis, "Practice", "Sunday at ten", me);
		// Sent by Taro from another device, and one between the others.
		messages().deliver(me, tennis, "Court", "Court 3 is booked", hanako);
		// Taro neither sends nor receives this one, so after the reload the local table holds only
		// the other two.
		messages().deliver(hanako, tennis, "Balls", "Bring new balls", jiro);
		openApp();
		MyGroupListActivity groups = openGroupTab();

		MsgBoxListActivity messageTab = launchTab(tabs, "sound", MsgBoxListActivity.class);
		click(top(messageTab), R.id.navigationBarLeftReloadButton);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count(AllaniaProvider.Message.CONTENTS_URI) == 2;
			}
		});

		clickInGroupMenu(groups, tennis.id, R.id.receiveBoxButton);
		ListView received = list(waitForTop(groups, MessageListFragment.class));
		waitForRows(received, R.id.titleTextView, "Practice");
		View row = received.getAdapter().getView(0, null, received);
		// The author line joins the sender and the group as "name - group".
		assertEquals("Hanako - Tennis", text(row, R.id.authorTextView));
		assertEquals("Sunday at ten", text(row, R.id.bodyTextView));
		assertEquals(View.VISIBLE, row.findViewById(R.id.readImageView).getVisibility());

		// Back returns to the group menu, where the sent box button is tapped next.
		groups.onBackPressed();
		click(waitForTop(groups, GroupMenuFragment.class), R.id.sendBoxButton);
		ListView sent = list(waitForTop(groups, MessageListFragment.class));
		waitForRows(sent, R.id.titleTextView, "Court");
		assertEquals(View.INVISIBLE, sent.getAdapter().getView(0, null, sent).findViewById(R.id.readImageView).getVisibility());
	}

	@Test
	public void theGroupMenuFillsTheReceivedBox() throws Exception {
		messages().deliver(hanako, tennis, "Practice", "Sunday at ten", me);
		openApp();
		MyGroupListActivity groups = openGroupTab();
		clickInGroupMenu(groups, tennis.id, R.id.receiveBoxButton);
		waitForRows(list(waitForTop(groups, MessageListFragment.class)), R.id.titleTextView, "Practice");
	}

	@Test
	@Config(shadows = AsyncQueryShadow.class)
	public void leavingBeforeTheGroupArrivesReturnsToTheMenu() throws Exception {
		openApp();
		leaveBeforeTheGroupArrives(openGroupTab(), tennis.id, R.id.receiveBoxButton);
	}

	@Test
	public void aMessageFromTheGroupMenuNamesEveryRecipient() throws Exception {
		messages().deliver(hanako, tennis, "Practice", "Sunday at ten", me, jiro);
		openApp();
		MyGroupListActivity groups = openGroupTab();
		clickInGroupMenu(groups, tennis.id, R.id.receiveBoxButton);
		// The menu fetches the group's members, whom the recipients line names.
		waitForMembers(tennis.id, 3);
		clickRow(list(waitForTop(groups, MessageListFragment.class)), R.id.titleTextView, "Practice");
		View message = waitForTop(groups, TextMessageFragment.class).getView();
		// The message went to Taro and Jiro; each recipient ends in a newline, and the first one
		// carries the group name after it.
		assertEquals("Taro - Tennis\nJiro\n", waitForText(message, R.id.recipientsTextView));
	}

	@Test
	public void trashInTheSentBoxDeletesItFromTheSentList() throws Exception {
		MessageApi.Message court = messages().deliver(me, tennis, "Court", "Court 3 is booked", hanako);
		openApp();
		MyGroupListActivity groups = openGroupTab();
		MsgBoxListActivity messageTab = launchTab(tabs, "sound", MsgBoxListActivity.class);
		// The reload must bring the message into the local table before the sent box is opened,
		// and the wait checks that exactly one row arrived.
		click(top(messageTab), R.id.navigationBarLeftReloadButton);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count(AllaniaProvider.Message.CONTENTS_URI) == 1;
			}
		});

		clickInGroupMenu(groups, tennis.id, R.id.sendBoxButton);
		clickRow(list(waitForTop(groups, MessageListFragment.class)), R.id.titleTextView, "Court");
		TextMessageFragment message = waitForTop(groups, TextMessageFragment.class);
		assertEquals("Court 3 is booked", waitForText(message.getView(), R.id.bodyTextView));
		click(message, R.id.trashButton);
		// Deleting asks for confirmation first, and the positive button of the shown dialog
		// confirms it.
		shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForTop(groups, MessageListFragment.class);
		// On the server the message leaves only Taro's sent side while Hanako still has it;
		// locally its row is gone, so the id lookup is null.
		assertFalse(court.sentBy(me.id));
		assertTrue(court.receivedBy(hanako.id));
		assertNull(localMessage(court.id, "id"));
	}
}
