/*
 * Robolectric tests of the menu that a group opens from the group tab, and of the group page
 * behind the menu's info area. openMenu opens the tab and taps the group, storing the activity in
 * a field that waitForDialog and the screen checks read. One test walks every menu button to its
 * screen and back, another checks the page's texts, member count and full-size image, and a third
 * checks what an official group's page hides.
 */
package jp.allania.android.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.concurrent.Callable;

import jp.allania.android.R;
import jp.allania.android.activity.MyGroupListActivity;
import jp.allania.android.fragment.board.BoardListFragment;
import jp.allania.android.fragment.dialog.ActionListDialogFragment;
import jp.allania.android.fragment.dialog.DisplayImageDialogFragment;
import jp.allania.android.fragment.dialog.EditGroupActionListDialogFragment;
import jp.allania.android.fragment.dialog.SendMessageActionListDialogFragment;
import jp.allania.android.fragment.enquete.EnqueteListFragment;
import jp.allania.android.fragment.group.GroupMenuFragment;
import jp.allania.android.fragment.group.GroupPageFragment;
import jp.allania.android.fragment.group.MemberListFragment;
import jp.allania.android.fragment.mbox.MessageListFragment;
import jp.allania.android.fragment.schedule.GroupScheduleListFragment;
import stubs.backend.Store;

/** A group's menu, and a group's page with the members that the menu fetches. */
@RunWith(RobolectricTestRunner.class)
public class GroupMenuTest extends GroupTestCase {

	/**
	 * Set by openMenu; waitForDialog looks for dialogs in this activity's fragment manager.
	 */
	private MyGroupListActivity activity;

	/** Opens the group tab and taps the group. */
	private GroupMenuFragment openMenu(String groupName, String section) throws Exception {
		activity = openGroupTab();
		return openGroupMenu(activity, section, groupName);
	}

	@Test
	public void groupMenuButtonsOpenTheGroupsScreens() throws Exception {
		me = storedSignIn("taro@example.com", "password1");
		Store.Group group = addGroup("サッカー部", 101, me);
		GroupMenuFragment menu = openMenu("サッカー部", "スポーツ");
		assertEquals("サッカー部", text(menu.getView(), R.id.groupName));

		// Each row pairs a menu button with the screen it must open; the received and sent message
		// buttons both open the message list.
		Object[][] screens = {
				{ R.id.groupInfoLayout, GroupPageFragment.class },
				{ R.id.boardButton, BoardListFragment.class },
				{ R.id.enqueteButton, EnqueteListFragment.class },
				{ R.id.scheduleButton, GroupScheduleListFragment.class },
				{ R.id.memberButton, MemberListFragment.class },
				{ R.id.messageBoxButton, MessageListFragment.class },
				{ R.id.sendBoxButton, MessageListFragment.class },
		};
		for (Object[] screen : screens) {
			menu.getView().findViewById((Integer) screen[0]).performClick();
			@SuppressWarnings("unchecked")
			Fragment shown = waitForTop(activity, (Class<Fragment>) screen[1]);
			// Every screen receives the group's id as its argument.
			assertEquals(group.id, shown.getArguments().getInt("GROUP_ID"));
			activity.onBackPressed();
			// After Back the menu is fetched again and its view is used for the next click, so
			// each button is tapped on the menu that is on top.
			menu = waitForTop(activity, GroupMenuFragment.class);
		}
		menu.getView().findViewById(R.id.sendMessageButton).performClick();
		// These two buttons open action-list dialogs instead of screens.
		assertTrue(waitForDialog(SendMessageActionListDialogFragment.class) != null);
		menu.getView().findViewById(R.id.groupSettingButton).performClick();
		assertTrue(waitForDialog(EditGroupActionListDialogFragment.class) != null);
	}

	@Test
	public void groupPageShowsTheGroupItsMembersAndItsFullImage() throws Exception {
		me = storedSignIn("taro@example.com", "password1");
		Store.Group group = addGroup("サッカー部", 101, me);
		store().addMember(group.id, store().addUser("Hanako", "hanako@example.com", "password2").id);
		group.image = png(64, 40);
		group.imageType = "image/png";
		GroupMenuFragment menu = openMenu("サッカー部", "スポーツ");
		// The menu fetches the members, which the page counts.
		waitForMembers(group.id, 2);
		menu.getView().findViewById(R.id.groupInfoLayout).performClick();

		GroupPageFragment page = waitForTop(activity, GroupPageFragment.class);
		View view = page.getView();
		assertEquals("サッカー部", text(view, R.id.groupTitleTextView));
		assertEquals("サッカー", text(view, R.id.groupCategoryTextView));
		assertEquals("東京都", text(view, R.id.groupPrefectureTextView));
		assertEquals("サッカー部のグループです", text(view, R.id.groupProfileTextView));
		assertEquals("2", text(view, R.id.groupMemberCountTextView));
		// The stored creation time is parsed with the store's format and re-formatted as year,
		// month and day, which is how the page shows it.
		String created = new SimpleDateFormat("yyyy年MM月dd日")
				.format(new SimpleDateFormat(Store.DATE_FORMAT).parse(group.created));
		assertEquals(created, text(view, R.id.groupCreateDateTextView));
		assertEquals("編集", text(view, R.id.navigationBarRightButton));
		waitForImage((ImageView) view.findViewById(R.id.groupThumbnailImageView), 64);

		// The full-size dialog must show the same 64-pixel-wide picture as the thumbnail.
		view.findViewById(R.id.groupThumbnailImageView).performClick();
		DisplayImageDialogFragment full = waitForDialog(DisplayImageDialogFragment.class);
		Dialog dialog = full.getDialog();
		waitForImage((ImageView) dialog.findViewById(R.id.imageView), 64);
	}

	@Test
	public void officialGroupPageShowsItsPromoterAndNoEditButton() throws Exception {
		me = storedSignIn("taro@example.com", "password1");
		Store.User office = store().addUser("Office", "office@example.com", "password9");
		Store.Group official = addGroup("公式テニス", 103, office);
		official.promotion = true;
		official.promoter = "テニス協会";
		official.profile = "公式テニスのお知らせ";
		store().addMember(official.id, me.id);
		GroupMenuFragment menu = openMenu("公式テニス", "スポーツ");
		menu.getView().findViewById(R.id.groupInfoLayout).performClick();

		final GroupPageFragment page = waitForTop(activity, GroupPageFragment.class);
		// The promoter text arrives after the page is on top, so the test waits for it instead of
		// reading it once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "テニス協会".equals(text(page.getView(), R.id.promoterTextView));
			}
		});
		assertEquals(View.GONE, page.getView().findViewById(R.id.groupPrefectureLayout).getVisibility());
		// The check is for not visible rather than one exact state, so both hidden and gone pass.
		assertTrue(page.getView().findViewById(R.id.navigationBarRightButton).getVisibility() != View.VISIBLE);
	}

	private <D extends DialogFragment> D waitForDialog(final Class<D> type) throws Exception {
		return waitFor(new Callable<D>() {
			public D call() {
				// Action lists and the image dialog use different tags, so both tags are looked up
				// and the requested type decides which one matches.
				for (String tag : new String[] { ActionListDialogFragment.TAG, DisplayImageDialogFragment.TAG }) {
					Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
					// A fragment found before its dialog exists answers null, so the caller only
					// gets a dialog that has been created.
					if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null) {
						return type.cast(fragment);
					}
				}
				return null;
			}
		});
	}
}
