/*
 * Drives the app from a view intent that carries an invitation link, and checks what the group tab
 * does with it. Each test stores a group run by another user, with an invitation from that user,
 * and starts MainActivity through link. It then waits on the dialog, toast and group list the app
 * shows. A known code makes the signed-in user a member of the group, and an unknown code offers
 * nothing.
 */
package jp.allania.android.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import jp.allania.android.activity.MainActivity;
import jp.allania.android.activity.MyGroupListActivity;
import stubs.backend.GroupApi;
import stubs.backend.Store;

/** Accepting an invitation from a link. */
@RunWith(RobolectricTestRunner.class)
public class InvitationTest extends GroupTestCase {

	/**
	 * Appends the code to GroupApi.INVITE_LINK and targets MainActivity explicitly, so the link
	 * reaches the app as an ACTION_VIEW from outside would.
	 */
	private Intent link(String code) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(GroupApi.INVITE_LINK + code)).setClass(app, MainActivity.class);
	}

	@Test
	public void invitationLinkJoinsTheGroup() throws Exception {
		me = storedSignIn("taro@example.com", "password1");
		Store.User hanako = store().addUser("Hanako", "hanako@example.com", "password2");
		Store.Group band = addGroup("バンド", 201, hanako);
		// The invitation names hanako as inviter, which is why the dialog's message starts with
		// her name; its code is what the link carries.
		String code = groupApi().addInvitation(band.id, hanako.id).code;

		MyGroupListActivity list = openGroupTab(link(code));
		AlertDialog dialog = waitForInvitationDialog();
		assertEquals("Hanakoさんがあなたに是非、バンドに参加してほしいそうです！参加しますか？",
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();   // もちろん！

		waitForToast("参加しました");
		assertTrue(store().isMember(band.id, me.id));
		// The list shows the category row before the group row, and now includes the joined group
		// beside the user's own.
		waitForRows(groupList(list), "趣味", "バンド");

		// Coming back to the tabs later does not offer the same invitation again.
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		// Replays onStart on the tab activity. If the app still held the link's code, it would
		// raise a second dialog, and the latest dialog would no longer be the one captured above.
		ActivityThread.currentActivityThread().getInstrumentation().callActivityOnStart(tabs);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void unknownInvitationOffersNothing() throws Exception {
		me = storedSignIn("taro@example.com", "password1");
		Store.User hanako = store().addUser("Hanako", "hanako@example.com", "password2");
		Store.Group band = addGroup("バンド", 201, hanako);
		groupApi().addInvitation(band.id, hanako.id);

		openGroupTab(link("nosuchcode"));
		// The lookup's spinner closes and no invitation is shown.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
				return latest != null && !latest.isShowing();
			}
		});
		// String.valueOf turns a null title into text, so the comparison cannot throw.
		assertFalse("招待を受け取りました".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		assertFalse(store().isMember(band.id, me.id));
	}
}
