package jp.allania.android.group;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.CRC32;
import java.util.zip.Deflater;


import jp.allania.android.AppTestCase;
import jp.allania.android.R;
import jp.allania.android.activity.MainActivity;
import jp.allania.android.activity.MyGroupListActivity;
import jp.allania.android.activity.TabLayoutActivity;
import jp.allania.android.util.ResourceUtil;
import stubs.backend.GroupApi;
import stubs.backend.Store;

/** The group tab as the user reaches it, and what the group screens show. */
abstract class GroupTestCase extends AppTestCase {

	protected Store.User me;
	protected TabLayoutActivity tabs;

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
		if (me == null) {
			me = storedSignIn("taro@example.com", "password1");
		}
		MainActivity main = launch(MainActivity.class, start);
		tabs = follow(main, TabLayoutActivity.class);
		// The app learns who is signed in in the background (UserIntentService); screens that
		// tell "me" from others read it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ResourceUtil.getInstance(app).getPreferenceInteger("KEY_USER_ID", 0) == me.id;
			}
		});
		return launchTab(tag, type);
	}

	/** Opens another tab of the running tabs (the user taps it). */
	protected <A extends Activity> A launchTab(String tag, Class<A> type) {
		Intent content = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		return launch(type, content);
	}

	/** A group of the stand-in, with its admin as first member. */
	protected Store.Group addGroup(String name, int categoryId, Store.User admin) {
		Store.Group group = new Store.Group();
		group.name = name;
		group.categoryId = categoryId;
		group.adminUserId = admin.id;
		group.profile = name + "のグループです";
		return store().addGroup(group);
	}

	/** The fragment the activity shows in R.id.content. */
	protected Fragment top(FragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	protected <F extends Fragment> F waitForTop(final FragmentActivity activity, final Class<F> type) throws Exception {
		return waitFor(new Callable<F>() {
			public F call() {
				Fragment fragment = top(activity);
				return type.isInstance(fragment) && fragment.getView() != null ? type.cast(fragment) : null;
			}
		});
	}

	protected ListView groupList(MyGroupListActivity activity) {
		return (ListView) top(activity).getView().findViewById(android.R.id.list);
	}

	/** Texts of the list rows (section headers and group names), footer left out. */
	protected List<String> rows(ListView list) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView name = (TextView) row.findViewById(R.id.groupName);
			TextView section = (TextView) row.findViewById(R.id.sectionTitle);
			texts.add(name != null ? name.getText().toString() : section.getText().toString());
		}
		return texts;
	}

	/** Waits until the list shows exactly these rows. */
	protected void waitForRows(final ListView list, final String... expected) throws Exception {
		final List<String> want = java.util.Arrays.asList(expected);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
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
		throw new AssertionError("no row " + groupName + " in " + rows(list));
	}

	/** Taps the group's row, as the user would. */
	protected void clickGroup(ListView list, String groupName) {
		int i = position(list, groupName);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
	}

	/** Waits until the image view shows a picture of that width (not its placeholder). */
	protected Bitmap waitForImage(final ImageView view, final int width) throws Exception {
		return waitFor(new Callable<Bitmap>() {
			public Bitmap call() {
				Drawable drawable = view.getDrawable();
				if (drawable instanceof BitmapDrawable) {
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					return bitmap != null && bitmap.getWidth() == width ? bitmap : null;
				}
				return null;
			}
		});
	}

	/** A PNG picture of one colour. */
	protected static byte[] png(int width, int height) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			raw.write(0);
			for (int x = 0; x < width; x++) {
				raw.write(40);
				raw.write(160);
				raw.write(90);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		while (!deflater.finished()) {
			idat.write(buffer, 0, deflater.deflate(buffer));
		}
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream ihdr = new DataOutputStream(header);
		ihdr.writeInt(width);
		ihdr.writeInt(height);
		ihdr.write(new byte[] { 8, 2, 0, 0, 0 });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream stream = new DataOutputStream(out);
		stream.writeInt(data.length);
		byte[] name = type.getBytes("US-ASCII");
		stream.write(name);
		stream.write(data);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		stream.writeInt((int) crc.getValue());
	}

	/** Width and height of a PNG, from its header. */
	protected static int[] pngSize(byte[] png) {
		java.nio.ByteBuffer buffer = java.nio.ByteBuffer.wrap(png);
		return new int[] { buffer.getInt(16), buffer.getInt(20) };
	}
}
