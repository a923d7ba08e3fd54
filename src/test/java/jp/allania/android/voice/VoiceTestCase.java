/*
 * Base for the voice tests on top of MessageTestCase. It registers the Microphone and
 * AsyncQueryShadow shadows and installs Phone's player hooks before each test. It also pauses the
 * choreographer, so that only idle moves time. The helpers are meant to be chained in a user's
 * order: reach the group picker, then record, or answer choosers the activity started for a
 * result, then wait for a dialog's message. Recording lengths, and so every expected size and
 * time, follow from the millis given to idle.
 */
package jp.allania.android.voice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.concurrent.Callable;

import jp.allania.android.R;
import jp.allania.android.activity.message.MsgBoxListActivity;
import jp.allania.android.activity.message.SelectMyGroupListActivity;
import jp.allania.android.fragment.mbox.SelectMyGroupListFragment;
import jp.allania.android.fragment.mbox.sound.SoundConfirmFragment;
import jp.allania.android.fragment.mbox.sound.SoundRecorderFragment;
import jp.allania.android.message.MessageTestCase;
import jp.allania.android.util.ResourceUtil;

/** The message tests' group and app, on a phone that records and plays sound ({@link Phone}). */
@Config(shadows = { Phone.Microphone.class, AsyncQueryShadow.class })
public abstract class VoiceTestCase extends MessageTestCase {

	/**
	 * The recorder's countdown and the recording's length follow the looper's clock, so that clock
	 * moves only when a test lets time pass (idle), not by a frame at each layout.
	 */
	@Before
	public void phone() {
		// Runs before each test so the player list starts empty and the hooks are set before the
		// app creates any MediaPlayer.
		Phone.install();
		ShadowChoreographer.setPaused(true);
	}

	/** Opens the app, its message tab, taps that voice button and picks the group. */
	protected SelectMyGroupListActivity pickGroup(int voiceButton, String groupName) throws Exception {
		// The route a user takes: the app, the group tab, the sound tab's message box, then the
		// chosen voice button.
		openApp();
		openGroupTab();
		MsgBoxListActivity messageTab = launchTab(tabs, "sound", MsgBoxListActivity.class);
		click(top(messageTab), voiceButton);
		SelectMyGroupListActivity picker = follow(messageTab, SelectMyGroupListActivity.class);
		// Clicks the row whose groupName text equals the name. The picker is returned so callers
		// can follow it to the member list or the form.
		clickRow(list(waitForTop(picker, SelectMyGroupListFragment.class)), R.id.groupName, groupName);
		return picker;
	}

	/** Records for that long, by the looper's clock, tapping nothing. */
	protected SoundConfirmFragment record(FragmentActivity form, long millis) throws Exception {
		// Both taps go to the same button, which starts and then stops recording. The idle in
		// between sets the length; for example, 2000 ms gives a 16044-byte WAV.
		click(waitForTop(form, SoundRecorderFragment.class), R.id.button_record);
		idle(millis);
		click(top(form), R.id.button_record);
		return waitForTop(form, SoundConfirmFragment.class);
	}

	protected void idle(long millis) {
		// Runs the main-looper tasks due within that span and advances the clock by it, which is
		// the clock Microphone and the countdown read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Follows the chooser (BGM, original BGM, sound effect) that the activity started for a result. */
	protected <A extends Activity> A chooser(Activity from, Class<A> type) {
		// Takes the oldest pending start-for-result off the queue, so choosers must be followed in
		// the order they were started.
		ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
		// Fails at once if a different activity was started.
		assertEquals(type.getName(), request.intent.getComponent().getClassName());
		// The chooser is started with the intent as sent, so it sees the extras the caller set.
		return launch(type, request.intent);
	}

	/** In the chooser, taps the row of that title and saves. */
	protected void pick(Activity chooser, String title) {
		ListView list = (ListView) chooser.findViewById(R.id.bgm_list);
		ListAdapter adapter = list.getAdapter();
		// Rows are built from the adapter rather than taken from the list's laid-out children.
		// Every row with an equal title is clicked, not only the first.
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView row = (TextView) adapter.getView(i, null, list).findViewById(R.id.entry_music_title);
			if (title.equals(row.getText().toString())) {
				row.performClick();
			}
		}
		// Nothing checks that a row matched: with no match, the right navigation button still
		// saves.
		chooser.findViewById(R.id.navigationBarRightButton).performClick();
	}

	protected void choose(Activity from, Class<? extends Activity> type, String title) {
		// choose suits only a chooser started directly by from. When a chooser starts another,
		// tests call chooser, pick and returnResult themselves, as the original-BGM test does.
		Activity chooser = chooser(from, type);
		pick(chooser, title);
		returnResult(from, chooser);
	}

	/** The recording the phone made, where the recorder writes it. */
	protected String recordingPath() {
		// No separator is added between the tmp folder and the file name.
		return ResourceUtil.getInstance(app).getTmpFolder() + app.getString(R.string.sound_tmp_file);
	}

	/** Waits for a dialog with that message to show. */
	protected AlertDialog dialogSaying(final String message) throws Exception {
		return waitFor(new Callable<AlertDialog>() {
			public AlertDialog call() {
				// Only the newest alert dialog is examined, so an older one with the same message
				// does not count.
				AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
				// Null until that dialog is showing with exactly that message. String.valueOf
				// turns a null message into the text "null", so equals never throws.
				return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()))
						? dialog : null;
			}
		});
	}
}
