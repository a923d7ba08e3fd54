package jp.allania.android.message;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import jp.allania.android.AppTestCase;
import jp.allania.android.R;
import jp.allania.android.activity.MainActivity;
import jp.allania.android.activity.MyGroupListActivity;
import jp.allania.android.activity.TabLayoutActivity;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.util.ResourceUtil;
import stubs.backend.MessageApi;
import stubs.backend.Store;

/**
 * Taro, Hanako and Jiro in Hanako's group Tennis, and the app as Taro opens it: the tabs, the
 * group tab and the message tab.
 */
public abstract class MessageTestCase extends AppTestCase {

	protected Store.User me;
	protected Store.User hanako;
	protected Store.User jiro;
	protected Store.Group tennis;
	protected TabLayoutActivity tabs;

	@Before
	public void tennisGroup() {
		me = storedSignIn("taro@example.com", "password1");
		hanako = store().addUser("Hanako", "hanako@example.com", "password2");
		jiro = store().addUser("Jiro", "jiro@example.com", "password3");
		tennis = group("Tennis", hanako);
		store().addMember(tennis.id, me.id);
		store().addMember(tennis.id, jiro.id);
	}

	protected MessageApi messages() {
		return server.area(MessageApi.class);
	}

	protected Store.Group group(String name, Store.User admin) {
		Store.Group group = new Store.Group();
		group.name = name;
		group.categoryId = 101;
		group.adminUserId = admin.id;
		return store().addGroup(group);
	}

	/** Starts the app (signed in) with this intent, and waits for the tabs and Taro's user id. */
	protected TabLayoutActivity openApp(Intent start) throws Exception {
		tabs = follow(launch(MainActivity.class, start), TabLayoutActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ResourceUtil.getInstance(app).getPreferenceInteger("KEY_USER_ID", 0) == me.id;
			}
		});
		return tabs;
	}

	protected TabLayoutActivity openApp() throws Exception {
		return openApp(new Intent(app, MainActivity.class));
	}

	/** The tab's activity, as the tab host starts it. */
	protected <A extends Activity> A openTab(String tag, Class<A> type) {
		return launch(type, shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getContentAsIntent());
	}

	/** The group tab, once it has loaded the groups into the app's tables. */
	protected MyGroupListActivity openGroupTab() throws Exception {
		MyGroupListActivity groups = openTab("group", MyGroupListActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Cursor c = app.getContentResolver().query(AllaniaProvider.Group.CONTENT_URI, null, "id = ?",
						new String[] { "" + tennis.id }, null);
				boolean loaded = c.getCount() == 1;
				c.close();
				return loaded;
			}
		});
		return groups;
	}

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

	protected void click(Fragment fragment, int id) {
		fragment.getView().findViewById(id).performClick();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected ListView list(Fragment fragment) {
		return (ListView) fragment.getView().findViewById(android.R.id.list);
	}

	/** The texts of the rows' text views of that id. */
	protected List<String> rows(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			TextView text = (TextView) adapter.getView(i, null, list).findViewById(textId);
			if (text != null) {
				texts.add(text.getText().toString());
			}
		}
		return texts;
	}

	protected void waitForRow(final ListView list, final int textId, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list, textId).contains(text);
			}
		});
	}

	protected void waitForRows(final ListView list, final int textId, final String... expected) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list, textId).equals(Arrays.asList(expected));
			}
		});
	}

	/** Waits for the row whose text view of that id reads so, and taps it. */
	protected void clickRow(ListView list, int textId, String text) throws Exception {
		waitForRow(list, textId, text);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView view = (TextView) row.findViewById(textId);
			if (adapter.isEnabled(i) && view != null && text.equals(view.getText().toString())) {
				list.performItemClick(row, i, adapter.getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + rows(list, textId));
	}

	/** The message's columns in the app's table, or null when it has no row. */
	protected String[] localMessage(int messageId, String... columns) {
		Cursor c = app.getContentResolver().query(AllaniaProvider.Message.CONTENTS_URI, columns, "id = ?",
				new String[] { "" + messageId }, null);
		String[] values = null;
		if (c.moveToFirst()) {
			values = new String[columns.length];
			for (int i = 0; i < columns.length; i++) {
				values[i] = c.getString(i);
			}
		}
		c.close();
		return values;
	}

	protected int localMessageCount() {
		Cursor c = app.getContentResolver().query(AllaniaProvider.Message.CONTENTS_URI, null, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	/** Waits for the text view to show some text, and gives it. */
	protected String waitForText(final View view, final int id) throws Exception {
		return waitFor(new Callable<String>() {
			public String call() {
				String value = text(view, id);
				return value.isEmpty() ? null : value;
			}
		});
	}

	/** Waits for a message that the user has sent. */
	protected MessageApi.Message waitForMessageFrom(final Store.User user) throws Exception {
		return waitFor(new Callable<MessageApi.Message>() {
			public MessageApi.Message call() {
				for (MessageApi.Message message : messages().messages()) {
					if (message.fromUserId == user.id && message.sent) {
						return message;
					}
				}
				return null;
			}
		});
	}

	protected void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits for a dialog (an action list, a confirmation) to show. */
	protected AlertDialog shownDialog() throws Exception {
		return waitFor(new Callable<AlertDialog>() {
			public AlertDialog call() {
				AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && dialog.isShowing() ? dialog : null;
			}
		});
	}

	/** A PNG picture of that size. */
	protected static byte[] png(int width, int height) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}
}
