/*
 * Exercises a three-member group's member list and group menu, with either the signed-in user or
 * another user as admin. Helpers build the group in the store, open the group tab, then the
 * group's menu and its member list, and act as the user would: long-press a row, pick from the
 * action list, confirm. Because loading is asynchronous, every step polls the screen through
 * waitFor. Each test then checks both the screen and the store's membership.
 */
package jp.allania.android.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import jp.allania.android.R;
import jp.allania.android.activity.MyGroupListActivity;
import jp.allania.android.fragment.dialog.ActionListDialogFragment;
import jp.allania.android.fragment.group.GroupMenuFragment;
import jp.allania.android.fragment.group.MemberListFragment;
import jp.allania.android.fragment.group.MyGroupListFragment;
import stubs.backend.GroupApi;
import stubs.backend.Store;

/** A group's members, removing a member or leaving the group, and inviting. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest extends GroupTestCase {

	/**
	 * Set by openMenu. waitForDialog reads the fragment manager from it, so a menu must be opened
	 * before any dialog is awaited.
	 */
	private MyGroupListActivity activity;
	private Store.User hanako;
	private Store.User jiro;

	/** Taro, Hanako and Jiro in the group; admin is Taro or Hanako. */
	private Store.Group group(boolean taroIsAdmin) {
		// Signs in first so that me exists before the admin is chosen. Whoever is not the admin is
		// added as a plain member, so all three users belong to the group either way.
		me = storedSignIn("taro@example.com", "password1");
		hanako = store().addUser("Hanako", "hanako@example.com", "password2");
		jiro = store().addUser("Jiro", "jiro@example.com", "password3");
		Store.Group group = addGroup("サッカー部", 101, taroIsAdmin ? me : hanako);
		store().addMember(group.id, taroIsAdmin ? hanako.id : me.id);
		store().addMember(group.id, jiro.id);
		return group;
	}

	/** Opens the group tab and the group's menu, once it shows the group. */
	private GroupMenuFragment openMenu() throws Exception {
		activity = openGroupTab();
		final GroupMenuFragment menu = openGroupMenu(activity, "スポーツ", "サッカー部");
		// openGroupMenu can return before the menu has loaded. Waiting for the group's name
		// ensures the menu's buttons act on this group.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "サッカー部".equals(text(menu.getView(), R.id.groupName));
			}
		});
		return menu;
	}

	/** The group menu's member list. */
	private MemberListFragment openMembers() throws Exception {
		openMenu().getView().findViewById(R.id.memberButton).performClick();
		// Returns only once the member list fragment is on top of the tab's back stack.
		return waitForTop(activity, MemberListFragment.class);
	}

	private static List<String> members(MemberListFragment fragment) {
		// Builds each row through the adapter rather than reading visible children, so rows that
		// are off screen count too. A null adapter, before loading, yields an empty list. Sorting
		// makes the result independent of server order, so callers must pass expected names
		// already sorted.
		ListView list = fragment.getListView();
		ListAdapter adapter = list.getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			names.add(text(adapter.getView(i, null, list), android.R.id.text1));
		}
		Collections.sort(names);
		return names;
	}

	private void waitForMembers(final MemberListFragment fragment, String... names) throws Exception {
		// Polls until the sorted names match exactly. For example, after removing Hanako from
		// [Hanako, Jiro, Taro], it waits for [Jiro, Taro].
		final List<String> expected = Arrays.asList(names);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return members(fragment).equals(expected);
			}
		});
	}

	/** Long-presses the member's row, as the user would. */
	private void longPress(MemberListFragment fragment, String name) {
		// Calls the list's long-click listener directly with the adapter-built row, its position
		// and its id, since no real touch happens here. Needs a loaded adapter, so call it after
		// waitForMembers. Fails with an AssertionError when no row shows the name.
		ListView list = fragment.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (name.equals(text(row, android.R.id.text1))) {
				list.getOnItemLongClickListener().onItemLongClick(list, row, i, adapter.getItemId(i));
				return;
			}
		}
		throw new AssertionError("no member " + name);
	}

	private AlertDialog waitForNewDialog(final AlertDialog previous) throws Exception {
		return waitFor(new Callable<AlertDialog>() {
			public AlertDialog call() {
				// Accepts only a showing dialog that differs from previous, so passing the dialog
				// just used waits for the next one. Passing null accepts any showing dialog.
				// Returning null keeps waitFor polling.
				AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
				return latest != previous && latest != null && latest.isShowing() ? latest : null;
			}
		});
	}

	/** The dialog of the app's dialog fragment with that tag, once it shows. */
	private AlertDialog waitForDialog(final String tag) throws Exception {
		return waitFor(new Callable<AlertDialog>() {
			public AlertDialog call() {
				// Looks the dialog up by its fragment tag, so the right one is found even if other
				// dialogs were created later. Keeps polling while the fragment is missing, is not
				// a DialogFragment, or its dialog is not showing.
				Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
				Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
				return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
			}
		});
	}

	/** Long-press, "削除" in the action list, then "はい" in the confirmation. */
	private void remove(MemberListFragment fragment, String name) throws Exception {
		longPress(fragment, name);
		AlertDialog actions = waitForDialog(ActionListDialogFragment.TAG);
		// Checks that item 0 is removal before clicking it, so a reordered action list fails here
		// instead of doing something else.
		assertEquals("削除", shadowOf(actions).getItems()[0].toString());
		shadowOf(actions).clickOnItem(0);
		// The confirmation is a separate fragment tagged REMOVE_MEMBER, and the request goes out
		// only after its positive button is clicked.
		waitForDialog("REMOVE_MEMBER").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void memberListShowsTheMembersFromTheServer() throws Exception {
		group(false);
		MemberListFragment members = openMembers();
		waitForMembers(members, "Hanako", "Jiro", "Taro");
	}

	@Test
	public void adminRemovesAMember() throws Exception {
		Store.Group group = group(true);
		MemberListFragment members = openMembers();
		waitForMembers(members, "Hanako", "Jiro", "Taro");
		remove(members, "Hanako");
		waitForMembers(members, "Jiro", "Taro");
		assertFalse(store().isMember(group.id, hanako.id));
	}

	@Test
	public void memberLeavesTheGroup() throws Exception {
		Store.Group group = group(false);
		MemberListFragment members = openMembers();
		waitForMembers(members, "Hanako", "Jiro", "Taro");
		// Removing oneself means leaving the group. The app returns to my groups, and the list is
		// empty because this was the user's only group.
		remove(members, "Taro");
		waitForTop(activity, MyGroupListFragment.class);
		// With no names given, waitForRows waits for an empty list.
		waitForRows(groupList(activity));
		assertFalse(store().isMember(group.id, me.id));
	}

	@Test
	public void memberLeavesFromTheGroupMenu() throws Exception {
		Store.Group group = group(false);
		openMenu().getView().findViewById(R.id.groupSettingButton).performClick();
		AlertDialog actions = waitForDialog(ActionListDialogFragment.TAG);
		// In the settings action list, item 1 is leaving the group. Index 0 is not used by this
		// test.
		assertEquals("グループ退会", shadowOf(actions).getItems()[1].toString());
		shadowOf(actions).clickOnItem(1);
		waitForDialog("LEAVE_GROUP").getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		waitForTop(activity, MyGroupListFragment.class);
		waitForRows(groupList(activity));
		assertFalse(store().isMember(group.id, me.id));
	}

	@Test
	public void memberMayNotRemoveOthersButHimself() throws Exception {
		group(false);
		MemberListFragment members = openMembers();
		waitForMembers(members, "Hanako", "Jiro", "Taro");
		longPress(members, "Jiro");
		// Runs the main looper's pending work, so any dialog the long-press posted would exist
		// before asserting that none does.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag(ActionListDialogFragment.TAG));
		longPress(members, "Taro");
		assertTrue(waitForDialog(ActionListDialogFragment.TAG).isShowing());
	}

	@Test
	public void serverRefusalIsShown() throws Exception {
		Store.Group group = group(true);
		MemberListFragment members = openMembers();
		waitForMembers(members, "Hanako", "Jiro", "Taro");
		// Changing the store object directly leaves the app's copy of the admin unchanged. The app
		// therefore still offers removal, and the server refuses it.
		group.adminUserId = hanako.id;   // Taro is no longer the admin, the app does not know yet
		remove(members, "Jiro");
		waitForToast("このメンバーを削除する権限がありません。");
		assertTrue(store().isMember(group.id, jiro.id));
	}

	@Test
	public void inviteByMailOpensAMailDraft() throws Exception {
		group(true);
		MemberListFragment members = openMembers();
		// The navigation bar's right button opens the invite choices. null is passed because no
		// alert dialog has been shown yet.
		members.getView().findViewById(R.id.navigationBarRightButton).performClick();
		shadowOf(waitForNewDialog(null)).clickOnItem(0);   // メールで招待

		// getNextStartedActivity returns null until the app starts the mail intent, so waitFor
		// keeps polling until then.
		Intent mail = waitFor(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(activity).getNextStartedActivity();
			}
		});
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertEquals("Taroさんから「サッカー部」への招待が届いています", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The invitation is created by the app while inviting; it is the first one the server
		// holds.
		GroupApi.Invitation invitation = groupApi().invitations().get(0);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(GroupApi.INVITE_LINK + invitation.code));
		assertEquals(me.id, invitation.inviterId);
	}

	@Test
	public void inviteBySnsCopiesTheShortInvitation() throws Exception {
		group(true);
		MemberListFragment members = openMembers();
		members.getView().findViewById(R.id.navigationBarRightButton).performClick();
		AlertDialog actions = waitForNewDialog(null);
		shadowOf(actions).clickOnItem(1);   // SNSで招待
		// Inviting by SNS shows a second dialog. Passing actions skips the action list, which is
		// still the latest dialog until the new one appears.
		waitForNewDialog(actions).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		waitForToast(app.getString(R.string.copied_to_clipboard));
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		String code = groupApi().invitations().get(0).code;
		// The clipboard holds the quoted group name and the link with the invitation's code,
		// separated by one space.
		assertEquals("「サッカー部」に参加しよう！ " + GroupApi.INVITE_LINK + code,
				clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
