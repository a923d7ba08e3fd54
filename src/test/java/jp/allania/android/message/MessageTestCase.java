/*
 * Provides shared setup and helpers for the message tests. Before each test, tennisGroup signs me
 * in and builds a three-member group on the backend store. The helpers open the app as me, wait
 * for the group tab to copy the groups into the provider, and then find, read and tap list rows by
 * the text of a child view. Their Callables give false or null while the screen is still loading,
 * so a half-loaded list makes waitFor keep going instead of failing.
 */
package jp.allania.android.message;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import jp.allania.android.AppTestCase;
import jp.allania.android.R;
import jp.allania.android.activity.MainActivity;
import jp.allania.android.activity.MyGroupListActivity;
import jp.allania.android.activity.TabLayoutActivity;
import jp.allania.android.provider.AllaniaProvider;
import stubs.backend.MessageApi;
import stubs.backend.Store;

/**
 * Taro, Hanako and Jiro in Hanako's group Tennis, and the app as Taro opens it: the tabs, the
 * group tab and the message tab.
 */
public abstract class MessageTestCase extends AppTestCase {

	/**
	 * Filled by tennisGroup before each test; me is the signed-in account that openApp starts the
	 * tabs with.
	 */
	protected Store.User me;
	protected Store.User hanako;
	protected Store.User jiro;
	protected Store.Group tennis;

	@Before
	public void tennisGroup() {
		me = storedSignIn("taro@example.com", "password1");
		hanako = store().addUser("Hanako", "hanako@example.com", "password2");
		jiro = store().addUser("Jiro", "jiro@example.com", "password3");
		// hanako is passed to addGroup, and the two members added below bring the group to three,
		// the count that aMessageFromTheGroupMenuNamesEveryRecipient waits for.
		tennis = addGroup("Tennis", 101, hanako);
		store().addMember(tennis.id, me.id);
		store().addMember(tennis.id, jiro.id);
	}

	protected MessageApi messages() {
		return server.area(MessageApi.class);
	}

	/** Starts the app (signed in) with this intent, and waits for the tabs and Taro's user id. */
	protected TabLayoutActivity openApp(Intent start) throws Exception {
		return openTabs(start, me);
	}

	protected TabLayoutActivity openApp() throws Exception {
		// With no intent given, the app starts at MainActivity.
		return openApp(new Intent(app, MainActivity.class));
	}

	/** The group tab, once it has loaded the groups into the app's tables. */
	protected MyGroupListActivity openGroupTab() throws Exception {
		MyGroupListActivity groups = launchTab(tabs, "group", MyGroupListActivity.class);
		// Polls the provider for the Tennis row and closes the cursor on every poll, so repeated
		// queries leave no cursor open. A count of exactly one means the group tab has stored its
		// groups.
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

	protected void click(Fragment fragment, int id) {
		// Needs the fragment's view to exist; before the view is created, getView gives null and
		// this throws a NullPointerException.
		fragment.getView().findViewById(id).performClick();
	}

	protected ListView list(Fragment fragment) {
		// Looks up the standard android.R.id.list id, so it only finds lists in layouts that use
		// that id.
		return (ListView) fragment.getView().findViewById(android.R.id.list);
	}

	/** The texts of the rows' text views of that id. */
	protected List<String> rows(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// A list with no adapter yet gives an empty result instead of a NullPointerException, so
		// the waits below keep polling.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// A new view is built for every row, so rows off screen are read too; rows without a
			// text view of that id are skipped.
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
				// Any row with the text is enough, whatever the other rows hold.
				return rows(list, textId).contains(text);
			}
		});
	}

	protected void waitForRows(final ListView list, final int textId, final String... expected) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Needs exactly these rows in this order: with "Practice" expected, a box holding
				// both Practice and Court still fails.
				return rows(list, textId).equals(Arrays.asList(expected));
			}
		});
	}

	/** Waits for the row whose text view of that id reads so, and taps it. */
	protected void clickRow(ListView list, int textId, String text) throws Exception {
		// Once this returns, the adapter is set, because rows gives an empty list without one, so
		// the loop below needs no null check.
		waitForRow(list, textId, text);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView view = (TextView) adapter.getView(i, null, list).findViewById(textId);
			// Disabled rows are passed over. If the matching row is disabled or has gone by now,
			// the AssertionError lists the rows that are there.
			if (adapter.isEnabled(i) && view != null && text.equals(view.getText().toString())) {
				clickRow(list, i);
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + rows(list, textId));
	}

	/** Waits for the text view to show some text, and gives it. */
	protected String waitForText(final View view, final int id) throws Exception {
		return waitFor(new Callable<String>() {
			public String call() {
				String value = text(view, id);
				// Empty text counts as not yet shown, so the wait goes on until the view is
				// filled.
				return value.isEmpty() ? null : value;
			}
		});
	}

	/** Waits for a message that the user has sent. */
	protected MessageApi.Message waitForMessageFrom(final Store.User user) throws Exception {
		return waitFor(new Callable<MessageApi.Message>() {
			public MessageApi.Message call() {
				for (MessageApi.Message message : messages().messages()) {
					// Takes the first server message from that user with the sent flag set.
					// Messages from other users, or not yet sent, are skipped, and null keeps the
					// wait going.
					if (message.fromUserId == user.id && message.sent) {
						return message;
					}
				}
				return null;
			}
		});
	}
}
