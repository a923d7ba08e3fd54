/*
 * Tests one received text message opened through a message link, shown on MessageActivity. The
 * open helper starts the app with a view intent and lets the group tab load the groups. It then
 * follows the message tab to the MessageActivity it starts and waits until the text fragment shows
 * the body. The field shown keeps that activity for the tests' later waits. The tests cover the
 * picture and read marks, the reply dialogs and the intents they lead to, and the confirmed delete
 * on both the server and the local table.
 */
package jp.allania.android.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.concurrent.Callable;

import jp.allania.android.R;
import jp.allania.android.fragment.dialog.DisplayImageDialogFragment;
import jp.allania.android.activity.message.ComposeMessageActivity;
import jp.allania.android.activity.message.MessageActivity;
import jp.allania.android.activity.message.MsgBoxListActivity;
import jp.allania.android.activity.sound.SoundFormActivity;
import jp.allania.android.fragment.mbox.ComposeTextMessageFragment;
import jp.allania.android.fragment.mbox.TextMessageFragment;
import stubs.backend.MessageApi;

/**
 * A received text message, opened from a message link: reading it and its picture, replying
 * as text or voice, and deleting it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceivedMessageTest extends MessageTestCase {

	/**
	 * Set by open or by the background test; the Callables below read its fragment manager and
	 * finishing state.
	 */
	private MessageActivity shown;

	@Test
	public void theMessageShowsWithItsPictureAndIsMarkedRead() throws Exception {
		// Attaches a 48 by 32 image to a message delivered to me, so both the picture view and the
		// read flags apply.
		final MessageApi.Message practice = messages().attach(
				messages().deliver(hanako, tennis, "Practice", "Sunday at ten", me), "court.png", "image/png", png(48, 32));
		View view = open(practice).getView();
		assertEquals("Practice", text(view, R.id.subjectTextView));
		assertEquals("Hanako", text(view, R.id.fromTextView));
		final ImageView picture = (ImageView) view.findViewById(R.id.attachmentImageView);
		assertEquals(View.VISIBLE, picture.getVisibility());
		// Waits until the image view holds a BitmapDrawable 48 pixels wide, the width of the
		// attached image, not just any drawable.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Drawable drawable = picture.getDrawable();
				Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
				return bitmap != null && bitmap.getWidth() == 48;
			}
		});
		picture.performClick();
		// Tapping the picture adds the full image dialog under its TAG in the activity's support
		// fragment manager; the wait returns it once it is found.
		final DisplayImageDialogFragment full = waitFor(new Callable<DisplayImageDialogFragment>() {
			public DisplayImageDialogFragment call() {
				return (DisplayImageDialogFragment) shown.getSupportFragmentManager()
						.findFragmentByTag(DisplayImageDialogFragment.TAG);
			}
		});
		// The dialog is given this message's attachment URL.
		assertTrue(full.getArguments().get("URL").toString().endsWith("/api/message/" + practice.id + "/attachment"));
		// Only me was a recipient, so the line holds one entry.
		assertEquals("Taro - Tennis\n", waitForText(view, R.id.recipientsTextView));
		assertEquals("Tennis", text(view, R.id.fromGroupNameTextView));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Reading must mark the message on both sides: the server's readBy gains me, and
				// the local row's read column becomes "1".
				return practice.readBy.contains(me.id) && "1".equals(localMessage(practice.id, "read")[0]);
			}
		});
	}

	@Test
	public void replyToAllAsTextReachesTheWholeGroup() throws Exception {
		// Delivered with no recipients listed, yet the reply-all below goes to hanako and jiro,
		// every group member but me.
		MessageApi.Message practice = messages().deliver(hanako, tennis, "Practice", "Sunday at ten");
		click(open(practice), R.id.replyAllButton);
		// Item 1 of the reply dialog leads to the text form, while item 0 leads to the voice form,
		// as the next test shows.
		shadowOf(shownDialog()).clickOnItem(1);
		ComposeMessageActivity compose = follow(shown, ComposeMessageActivity.class);
		assertEquals(practice.id, compose.getIntent().getIntExtra("REPLY_ID", 0));
		View form = waitForTop(compose, ComposeTextMessageFragment.class).getView();
		assertEquals("Re: Practice", text(form, R.id.subjectEditText));
		assertEquals("全員 - Tennis", waitForText(form, R.id.recipientsTextView));
		EditText body = (EditText) form.findViewById(R.id.bodyEditText);
		// The body starts with two empty lines and the quoted original, so the text set next lands
		// above the quote.
		assertEquals("\n\n> Sunday at ten\n", body.getText().toString());
		body.setText("I'll come" + body.getText());

		click(top(compose), R.id.navigationBarRightButton);
		MessageApi.Message reply = waitForMessageFrom(me);
		assertEquals("Re: Practice", reply.title);
		assertEquals("I'll come\n\n> Sunday at ten\n", reply.body);
		assertEquals(practice.id, reply.replyId);
		// Everyone in the group but the sender, in this order.
		assertEquals(Arrays.asList(hanako.id, jiro.id), reply.recipients);
		assertTrue(reply.sent);
		waitForToast("メッセージを送信しました");
		// A successful send closes the compose activity.
		assertTrue(compose.isFinishing());
	}

	@Test
	public void replyToTheSenderAsVoiceOpensTheVoiceForm() throws Exception {
		MessageApi.Message practice = messages().deliver(hanako, tennis, "Practice", "Sunday at ten");
		click(open(practice), R.id.replySenderButton);
		shadowOf(shownDialog()).clickOnItem(0);
		// Reads the intent the activity started, without launching the voice form.
		Intent voice = shadowOf(shown).getNextStartedActivity();
		assertEquals(SoundFormActivity.class.getName(), voice.getComponent().getClassName());
		assertEquals(practice.id, voice.getIntExtra("REPLY_ID", 0));
		assertEquals(tennis.id, voice.getIntExtra("GROUP_ID", 0));
		assertEquals("Re: Practice", voice.getStringExtra("MESSAGE_SUBJECT"));
		// Because the default is true, this passes only if the extra is present and false; the -1
		// default below does the same for MESSAGE_TYPE.
		assertFalse(voice.getBooleanExtra("MESSAGE_RECIPIENT_ALL", true));
		assertEquals(Arrays.asList(hanako.id), voice.getIntegerArrayListExtra("MESSAGE_RECIPIENT"));
		assertEquals(0, voice.getIntExtra("MESSAGE_TYPE", -1));
	}

	@Test
	public void trashDeletesTheMessageOnlyWhenConfirmed() throws Exception {
		final MessageApi.Message practice = messages().deliver(hanako, tennis, "Practice", "Sunday at ten", me);
		TextMessageFragment message = open(practice);
		click(message, R.id.trashButton);
		// Cancelling first must leave the message in place, which is checked after the second tap.
		shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		click(message, R.id.trashButton);
		AlertDialog confirm = shownDialog();
		assertFalse(practice.deletedBy.contains(me.id));

		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The confirmed delete closes the screen; the server and local table are checked only
		// after that.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown.isFinishing();
			}
		});
		assertTrue(practice.deletedBy.contains(me.id));
		assertEquals(null, localMessage(practice.id, "id"));
	}

	/** The screen goes to the background while its message loads: the message shows once it is back. */
	@Test
	public void aMessageThatLoadsInTheBackgroundShowsOnReturn() throws Exception {
		MessageApi.Message practice = messages().deliver(hanako, tennis, "Practice", "Sunday at ten");
		openApp();
		// The activity is created but not started, and its state is saved, so the message loads
		// while the activity is as if in the background.
		final ActivityController<MessageActivity> screen = Robolectric.buildActivity(MessageActivity.class,
				new Intent(app, MessageActivity.class).putExtra("MESSAGE_ID", practice.id)).create();
		screen.saveInstanceState(new Bundle());
		// The spinner going GONE shows the load finished before start and resume, and the body
		// must still appear after them.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.get().findViewById(R.id.loading_spinner).getVisibility() == View.GONE;
			}
		});
		shown = screen.start().resume().get();
		assertEquals("Sunday at ten", waitForText(waitForTop(shown, TextMessageFragment.class).getView(), R.id.bodyTextView));
	}

	/** Opens the app from a link to the message (allania://android?p=/m/<id>), the groups loaded. */
	private TextMessageFragment open(MessageApi.Message message) throws Exception {
		// The view intent names this message's id, and the message tab then starts MessageActivity
		// for it, which the follow call below picks up.
		openApp(new Intent(Intent.ACTION_VIEW, Uri.parse("allania://android?p=/m/" + message.id)));
		// The groups are loaded into the provider before the message tab is opened.
		openGroupTab();
		shown = follow(launchTab(tabs, "sound", MsgBoxListActivity.class), MessageActivity.class);
		TextMessageFragment fragment = waitForTop(shown, TextMessageFragment.class);
		// Waiting for the body ensures the message has loaded before a test touches the screen.
		assertEquals(message.body, waitForText(fragment.getView(), R.id.bodyTextView));
		return fragment;
	}
}
