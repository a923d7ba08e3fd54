/*
 * Tests writing a text message from the message tab or from the group menu. Each path picks a
 * group and members, or uses the send-all button, to reach ComposeTextMessageFragment. There, the
 * navigation bar's right button moves on from the member list and then sends. Sent messages are
 * read back with waitForMessageFrom. A refusal is checked by the screen staying put and the server
 * holding no messages.
 */
package jp.allania.android.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

import jp.allania.android.PhotoProvider;
import jp.allania.android.R;
import jp.allania.android.activity.MyGroupListActivity;
import jp.allania.android.activity.message.MsgBoxListActivity;
import jp.allania.android.activity.message.SelectMemberListActivity;
import jp.allania.android.activity.message.SelectMyGroupListActivity;
import jp.allania.android.fragment.group.GroupMenuFragment;
import jp.allania.android.fragment.mbox.ComposeTextMessageFragment;
import jp.allania.android.fragment.mbox.SelectMemberListFragment;
import jp.allania.android.fragment.mbox.SelectMyGroupListFragment;
import stubs.backend.MessageApi;
import stubs.backend.Store;

/** Sending a text message, to chosen members or to everyone, and what the form refuses. */
@RunWith(RobolectricTestRunner.class)
public class SendTextMessageTest extends MessageTestCase {

	@Test
	public void textWithAPhotoReachesTheCheckedMember() throws Exception {
		// The photo picker will hand back this 40 by 30 image, whose bytes the attachment must
		// match.
		PhotoProvider.install(png(40, 30), "court");
		openApp();
		openGroupTab();
		MsgBoxListActivity messageTab = launchTab(tabs, "sound", MsgBoxListActivity.class);
		click(top(messageTab), R.id.textMessageButton);
		SelectMyGroupListActivity picker = follow(messageTab, SelectMyGroupListActivity.class);
		ListView groups = list(waitForTop(picker, SelectMyGroupListFragment.class));
		// Choosing the group brings up its member list in the same picker activity.
		clickRow(groups, R.id.groupName, "Tennis");

		// android.R.id.text1 is the standard single-text row id, and tapping Jiro's row picks him.
		clickRow(list(waitForTop(picker, SelectMemberListFragment.class)), android.R.id.text1, "Jiro");
		// The right button moves on to the form with the chosen members; pressed again on the
		// form, it sends.
		click(top(picker), R.id.navigationBarRightButton);
		View form = waitForTop(picker, ComposeTextMessageFragment.class).getView();
		assertEquals("Jiro - Tennis\n", waitForText(form, R.id.recipientsTextView));
		((EditText) form.findViewById(R.id.subjectEditText)).setText("Balls");
		((EditText) form.findViewById(R.id.bodyEditText)).setText("Bring new balls");
		pickPhoto(picker, form.findViewById(R.id.selectPhotoButton));

		click(top(picker), R.id.navigationBarRightButton);
		MessageApi.Message sent = waitForMessageFrom(me);
		assertEquals("Balls", sent.title);
		assertEquals("Bring new balls", sent.body);
		assertEquals(Arrays.asList(jiro.id), sent.recipients);
		assertTrue(sent.receivedBy(jiro.id));
		// The attachment carries the installed photo's bytes unchanged, with a PNG content type.
		assertArrayEquals(PhotoProvider.content, sent.file("attachment").bytes);
		assertEquals("image/png", sent.file("attachment").contentType);
		waitForToast("メッセージを送信しました");
		// The picker closes once the message is sent.
		assertTrue(picker.isFinishing());
	}

	@Test
	public void aMemberOfAnOfficialGroupWritesToItsAdminOnly() throws Exception {
		// A second group, passed hanako like Tennis. Setting promotion to true makes its member
		// list offer only writing to the admin.
		Store.Group official = addGroup("Official", 101, hanako);
		official.promotion = true;
		store().addMember(official.id, me.id);
		store().addMember(official.id, jiro.id);
		openApp();
		SelectMemberListActivity picker = openMemberList(openGroupTab(), "Official");
		Fragment members = waitForTop(picker, SelectMemberListFragment.class);
		// The send-all button is relabelled for the admin and the member list is hidden, so no
		// single member can be chosen.
		waitFor(buttonReads(members.getView(), R.id.sendAllMemberList, "管理者に送る"));
		assertEquals(View.GONE, list(members).getVisibility());
		click(members, R.id.sendAllMemberList);
		View form = waitForTop(picker, ComposeTextMessageFragment.class).getView();
		assertEquals("管理者 - Official", waitForText(form, R.id.recipientsTextView));
		((EditText) form.findViewById(R.id.bodyEditText)).setText("When is the next match?");
		click(top(picker), R.id.navigationBarRightButton);

		MessageApi.Message sent = waitForMessageFrom(me);
		// No subject was typed, so the sent title is the default one.
		assertEquals("Text Message", sent.title);
		// sendAllMembers stays set even though the only recipient is hanako.
		assertTrue(sent.sendAllMembers);
		assertEquals(Arrays.asList(hanako.id), sent.recipients);
	}

	@Test
	public void noRecipientOrAnEmptyBodyIsRefused() throws Exception {
		openApp();
		MyGroupListActivity groups = openGroupTab();
		SelectMemberListActivity picker = openMemberList(groups, "Tennis");
		ListView members = list(waitForTop(picker, SelectMemberListFragment.class));
		waitForRow(members, android.R.id.text1, "Jiro");
		// With nobody picked, pressing on must not leave the member list.
		click(top(picker), R.id.navigationBarRightButton);
		// Runs the main looper's pending tasks before the check, so a delayed move to the form
		// would already have shown.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(top(picker) instanceof SelectMemberListFragment);

		click(top(picker), R.id.sendAllMemberList);
		View form = waitForTop(picker, ComposeTextMessageFragment.class).getView();
		assertEquals("全員 - Tennis", waitForText(form, R.id.recipientsTextView));
		((EditText) form.findViewById(R.id.subjectEditText)).setText("Balls");
		// A subject with an empty body is refused with a toast, and the form stays on top.
		click(top(picker), R.id.navigationBarRightButton);
		waitForToast("本文を入力してください。");
		assertTrue(top(picker) instanceof ComposeTextMessageFragment);
		// Neither refusal sent anything to the server.
		assertTrue(messages().messages().isEmpty());
	}

	/** Opens the app, the group's menu, "send a message" as text, and its recipient list. */
	private SelectMemberListActivity openMemberList(MyGroupListActivity groups, String groupName) throws Exception {
		// No wait on top(groups) itself is needed here, because clickRow waits for the group's
		// row.
		clickRow(list(top(groups)), R.id.groupName, groupName);
		click(waitForTop(groups, GroupMenuFragment.class), R.id.sendMessageButton);
		shadowOf(shownDialog()).clickOnItem(1);
		// The dialog's choice starts SelectMemberListActivity from the group tab, which follow
		// returns.
		return follow(groups, SelectMemberListActivity.class);
	}

	/**
	 * Builds a Callable that reads the button's text again on every poll, for use with waitFor.
	 */
	private static Callable<Boolean> buttonReads(final View parent, final int id, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(((Button) parent.findViewById(id)).getText().toString());
			}
		};
	}
}
