/*
 * Drives the group tab under Robolectric against the stub store: each test seeds users and groups
 * and opens the tab. It then waits for the list's heading and group rows in their order, changes
 * the store, and taps the navigation bar's reload button to check that the list follows. The
 * second test rebuilds the tab's activity with recreate before reloading, to check that the reload
 * button still works on the rebuilt screen.
 */
package jp.allania.android.group;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.allania.android.R;
import jp.allania.android.activity.MainActivity;
import jp.allania.android.activity.MyGroupListActivity;
import stubs.backend.Store;

/** My groups on the group tab, and refreshing them. */
@RunWith(RobolectricTestRunner.class)
public class GroupListTest extends GroupTestCase {

	@Test
	public void groupTabListsMyGroupsAndReloadsThem() throws Exception {
		me = storedSignIn("taro@example.com", "password1");
		Store.User hanako = store().addUser("Hanako", "hanako@example.com", "password2");
		Store.Group soccer = addGroup("サッカー部", 101, me);
		soccer.image = png(64, 40);
		soccer.imageType = "image/png";
		Store.Group band = addGroup("バンド", 201, hanako);
		store().addMember(band.id, me.id);
		// Taro is never added to this group, so none of the expected rows name it.
		addGroup("よその野球部", 102, hanako);

		MyGroupListActivity activity = openGroupTab();
		ListView list = groupList(activity);
		waitForRows(list, "スポーツ", "サッカー部", "趣味", "バンド");
		ImageView thumbnail = (ImageView) list.getAdapter().getView(position(list, "サッカー部"), null, list)
				.findViewById(R.id.groupThumbnailImageView);
		// The 64 is the width given to png for the stored image.
		waitForImage(thumbnail, 64);

		// Meanwhile a group is renamed, Taro leaves one and joins another.
		soccer.name = "フットサル部";
		store().touch(soccer);
		store().removeMember(band.id, me.id);
		addGroup("3年1組", 301, me);
		top(activity).getView().findViewById(R.id.navigationBarLeftReloadButton).performClick();
		// The expected rows now drop バンド and 趣味 and add 学校 with 3年1組, while サッカー部 shows under its
		// new name.
		waitForRows(list, "スポーツ", "フットサル部", "学校", "3年1組");
	}

	@Test
	public void groupTabStillReloadsAfterTurning() throws Exception {
		me = storedSignIn("taro@example.com", "password1");
		addGroup("サッカー部", 101, me);
		// The group tab's intent is taken from the tab host so that its activity can be built on
		// its own, through a controller that can recreate it.
		Intent tab = shadowOf(shadowOf(openTabs(new Intent(app, MainActivity.class), me).getTabHost())
				.getSpecByTag("group")).getContentAsIntent();
		ActivityController<MyGroupListActivity> controller = Robolectric.buildActivity(MyGroupListActivity.class, tab).setup();
		waitForRows(groupList(controller.get()), "スポーツ", "サッカー部");

		// The screen turns, and is made again from its saved state.
		MyGroupListActivity activity = controller.recreate().get();
		addGroup("3年1組", 301, me);
		top(activity).getView().findViewById(R.id.navigationBarLeftReloadButton).performClick();
		waitForRows(groupList(activity), "スポーツ", "サッカー部", "学校", "3年1組");
	}
}
