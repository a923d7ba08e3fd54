/*
 * Base class for the group tests: it keeps the signed-in user, brings the app up to the group tab
 * or any other tab, and offers readers and waits over what the group screens show. openTab signs
 * in before the tabs are opened and reuses any user a test signed in earlier. The row helpers
 * build each row view from the list's adapter, so rows, waitForRows, position and openGroupMenu
 * work on what the adapter would display. The image, dialog and schedule helpers poll views until
 * loaded content appears.
 */
package jp.allania.android.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jp.allania.android.AppTestCase;
import jp.allania.android.R;
import jp.allania.android.activity.MainActivity;
import jp.allania.android.activity.MyGroupListActivity;
import jp.allania.android.activity.schedule.ScheduleListActivity;
import jp.allania.android.fragment.group.GroupMenuFragment;
import jp.allania.android.fragment.schedule.ScheduleFragment;
import jp.allania.android.fragment.schedule.ScheduleListFragment;
import jp.allania.android.util.ResourceUtil;
import stubs.backend.GroupApi;
import stubs.backend.ScheduleApi;
import stubs.backend.Store;

/** The group tab as the user reaches it, and what the group screens show. */
abstract class GroupTestCase extends AppTestCase {

	/**
	 * The signed-in user; a test may set it before opening a tab, and openTab fills it when the
	 * test has not.
	 */
	protected Store.User me;

	protected GroupApi groupApi() {
		return server.area(GroupApi.class);
	}

	/** Signs Taro in (once) and opens the app: the tabs, then the group tab's activity. */
	protected MyGroupListActivity openGroupTab() throws Exception {
		return openGroupTab(new Intent(app, MainActivity.class));
	}

	protected MyGroupListActivity openGroupTab(Intent start) throws Exception {
		return openTab(start, "group", MyGroupListActivity.class);
	}

	/** Signs Taro in (once), starts the app with that intent and opens the tab of that tag
	 *  (the app's first tab is the group tab). */
	protected <A extends Activity> A openTab(Intent start, String tag, Class<A> type) throws Exception {
		// Signing in only when no user is set lets a test create its groups for a user first and
		// then open the tab as that same user.
		if (me == null) {
			me = storedSignIn("taro@example.com", "password1");
		}
		return launchTab(openTabs(start, me), tag, type);
	}

	protected ListView groupList(MyGroupListActivity activity) {
		// The list lives in the view of the fragment on top of the group tab's activity.
		return (ListView) top(activity).getView().findViewById(android.R.id.list);
	}

	/** Texts of the list rows (section headers and group names), footer left out. */
	protected List<String> rows(ListView list) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// The count leaves out footer rows, and a missing adapter gives an empty list.
		for (int i = 0; adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView name = (TextView) row.findViewById(R.id.groupName);
			TextView section = (TextView) row.findViewById(R.id.sectionTitle);
			// A row without a group name is read as a section header.
			texts.add(name != null ? name.getText().toString() : section.getText().toString());
		}
		return texts;
	}

	/** Waits until the list shows exactly these rows. */
	protected void waitForRows(final ListView list, final String... expected) throws Exception {
		final List<String> want = java.util.Arrays.asList(expected);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Order and count must both match, so any extra or missing row keeps the wait
				// going.
				return rows(list).equals(want);
			}
		});
	}

	/** The list position of the group's row. */
	protected int position(ListView list, String groupName) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.isEnabled(i)) {
				TextView name = (TextView) adapter.getView(i, null, list).findViewById(R.id.groupName);
				if (name != null && groupName.equals(name.getText().toString())) {
					return i;
				}
			}
		}
		// The failure lists the rows shown, which tells a missing group apart from a misnamed one.
		throw new AssertionError("no row " + groupName + " in " + rows(list));
	}

	/** Once the group tab lists the group under its section, taps it: the group's menu. */
	protected GroupMenuFragment openGroupMenu(MyGroupListActivity groups, String section, String groupName) throws Exception {
		ListView list = groupList(groups);
		// The list must show exactly this section and this group, so the tab is expected to hold
		// this one group only.
		waitForRows(list, section, groupName);
		clickRow(list, position(list, groupName));
		return waitForTop(groups, GroupMenuFragment.class);
	}

	/** Waits until the image view shows a picture of that width (not its placeholder). */
	protected Bitmap waitForImage(final ImageView view, final int width) throws Exception {
		return waitFor(new Callable<Bitmap>() {
			public Bitmap call() {
				Drawable drawable = view.getDrawable();
				if (drawable instanceof BitmapDrawable) {
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					// The width check tells the loaded picture apart from a placeholder of another
					// width.
					return bitmap != null && bitmap.getWidth() == width ? bitmap : null;
				}
				return null;
			}
		});
	}

	/** Waits for the invitation that a link or the banner offers. */
	protected AlertDialog waitForInvitationDialog() throws Exception {
		return waitFor(new Callable<AlertDialog>() {
			public AlertDialog call() {
				AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
				// Only the latest alert dialog is checked, and it must be showing with the
				// invitation title.
				return latest != null && latest.isShowing()
						&& "招待を受け取りました".equals(String.valueOf(shadowOf(latest).getTitle())) ? latest : null;
			}
		});
	}

	/** The schedule tab shows the linked schedule over its list, once; Back shows the list. */
	protected void assertScheduleTabOpens(ScheduleListActivity scheduleTab, final ScheduleApi.Schedule schedule) throws Exception {
		final ScheduleFragment shown = waitForTop(scheduleTab, ScheduleFragment.class);
		assertEquals(schedule.id, shown.getArguments().getInt("KEY_SCHEDULE_ID"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return schedule.title.equals(text(shown.getView(), R.id.scheduleTitleTextView));
			}
		});
		// A cleared link parameter in the shared preferences shows the link was used up, which is
		// why the schedule opens only once.
		assertNull(ResourceUtil.getInstance(app).getSharedPreference().getString("url_scheme_parameter", null));
		scheduleTab.onBackPressed();
		waitForTop(scheduleTab, ScheduleListFragment.class);
	}

	/** Width and height of a PNG, from its header. */
	protected static int[] pngSize(byte[] png) {
		java.nio.ByteBuffer buffer = java.nio.ByteBuffer.wrap(png);
		// A PNG starts with an 8-byte signature followed by the IHDR chunk's 4-byte length and
		// 4-byte type, so width and height are the big-endian ints at offsets 16 and 20, which
		// matches ByteBuffer's default order.
		return new int[] { buffer.getInt(16), buffer.getInt(20) };
	}
}
