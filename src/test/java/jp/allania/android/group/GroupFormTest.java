/*
 * Robolectric tests of the group form, reached from the group tab's right navigation button for a
 * new group or from a group page for an existing one. The tests fill the fields, with choose
 * driving each picker dialog, submit, and then check both the group in the fake store and the
 * screens that should reflect it. A failed submission must leave the form open and the store
 * empty.
 */
package jp.allania.android.group;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import jp.allania.android.PhotoProvider;
import jp.allania.android.R;
import jp.allania.android.activity.MyGroupListActivity;
import jp.allania.android.activity.group.CreateGroupActivity;
import jp.allania.android.fragment.group.CreateGroupFragment;
import jp.allania.android.fragment.group.GroupPageFragment;
import stubs.backend.Store;

/** Creating a group and editing one. */
@RunWith(RobolectricTestRunner.class)
public class GroupFormTest extends GroupTestCase {

	@Test
	public void createdGroupIsInTheList() throws Exception {
		// Installs a 1000×800 PNG for the photo pick below; the stored image is expected at
		// 640×512, which keeps the same 1.25 ratio.
		PhotoProvider.install(png(1000, 800), "photo");

		MyGroupListActivity list = openGroupTab();
		// With no rows given this waits for an empty list, so the signed-in user starts without
		// groups and get(0) below is the new one.
		waitForRows(groupList(list));
		top(list).getView().findViewById(R.id.navigationBarRightButton).performClick();
		CreateGroupActivity form = follow(list, CreateGroupActivity.class);
		waitForTop(form, CreateGroupFragment.class);

		typeInto(form.findViewById(R.id.GroupNameButton), "ボードゲーム会");
		typeInto(form.findViewById(R.id.GroupDescriptionButton), "毎週土曜に遊びます");
		choose(form, R.id.groupCategoryButton, 1);      // 趣味
		choose(form, R.id.groupSubCategoryButton, 1);   // ゲーム
		choose(form, R.id.prefectureButton, 26);        // 大阪府
		form.findViewById(R.id.publicGroupButton).performClick();
		pickPhoto(form, form.findViewById(R.id.groupThumbnailButton));

		form.findViewById(R.id.registButton).performClick();
		waitForToast(app.getString(R.string.group_created));
		// A finishing form shows that the creation succeeded and the form closed itself.
		assertTrue(form.isFinishing());

		Store.Group created = store().groupsOf(me.id).get(0);
		assertEquals("ボードゲーム会", created.name);
		assertEquals("毎週土曜に遊びます", created.profile);
		assertEquals(202, created.categoryId);
		assertEquals(27, created.prefectureId);
		assertTrue(created.visible);
		assertEquals(me.id, created.adminUserId);
		assertArrayEquals(new int[] { 640, 512 }, pngSize(created.image));
		// The list refreshes to show the new group under its category's section.
		waitForRows(groupList(list), "趣味", "ボードゲーム会");
	}

	@Test
	public void emptyFormShowsTheServersErrors() throws Exception {
		MyGroupListActivity list = openGroupTab();
		top(list).getView().findViewById(R.id.navigationBarRightButton).performClick();
		CreateGroupActivity form = follow(list, CreateGroupActivity.class);
		waitForTop(form, CreateGroupFragment.class);

		form.findViewById(R.id.registButton).performClick();
		// Both server messages appear in one toast, joined by a newline.
		waitForToast("グループ名を入力してください。\nカテゴリを選択してください。");
		assertFalse(form.isFinishing());
		assertTrue(store().groups().isEmpty());
	}

	@Test
	public void editedGroupIsSavedAndShown() throws Exception {
		me = storedSignIn("taro@example.com", "password1");
		Store.Group group = addGroup("サッカー部", 101, me);
		MyGroupListActivity list = openGroupTab();
		openGroupMenu(list, "スポーツ", "サッカー部").getView().findViewById(R.id.groupInfoLayout).performClick();
		final GroupPageFragment page = waitForTop(list, GroupPageFragment.class);

		page.getView().findViewById(R.id.navigationBarRightButton).performClick();
		CreateGroupActivity form = follow(list, CreateGroupActivity.class);
		waitForTop(form, CreateGroupFragment.class);
		// The form fills its fields after it shows, so the old name is awaited before the
		// subcategory is read and the name is replaced.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "サッカー部".equals(text(form, R.id.GroupNameButton));
			}
		});
		assertEquals("サッカー", text(form, R.id.groupSubCategoryButton));
		typeInto(form.findViewById(R.id.GroupNameButton), "フットサル部");
		form.findViewById(R.id.navigationBarRightButton).performClick();

		waitForToast(app.getString(R.string.group_edited));
		// The edit changes only the name; category and prefecture keep the values the group was
		// created with.
		assertEquals("フットサル部", group.name);
		assertEquals(101, group.categoryId);
		assertEquals(13, group.prefectureId);
		// The edit makes the list refresh its rows, and the page shows the new name.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "フットサル部".equals(((TextView) page.getView().findViewById(R.id.groupTitleTextView)).getText().toString());
			}
		});
	}

	/** Taps the form's button and picks the item of the list it opens. */
	private void choose(final Activity form, final int button, int item) throws Exception {
		// The wait compares against the button's text from before the pick, so picking the item
		// already shown would never end the wait.
		final String before = text(form, button);
		form.findViewById(button).performClick();
		// Clicks, by its index, the item of the list dialog that the button opened.
		shadowOf(shownDialog()).clickOnItem(item);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !before.equals(text(form, button));
			}
		});
	}
}
