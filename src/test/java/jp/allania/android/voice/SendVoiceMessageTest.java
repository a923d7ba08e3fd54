/*
 * Robolectric tests of composing a voice message. Each test picks a group with
 * VoiceTestCase.pickGroup and walks SoundFormActivity through its form, recorder and confirm
 * fragments. It then checks what the MessageApi backend received. The recording's length comes
 * from Phone's microphone and the looper clock that idle advances, so fixed idle times become
 * exact recording times and attachment sizes (8 bytes a millisecond plus 44). Choosers are started
 * for a result and answered with chooser, choose and returnResult, and dialogs are awaited by
 * their message text.
 */
package jp.allania.android.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import jp.allania.android.R;
import jp.allania.android.activity.message.SelectMyGroupListActivity;
import jp.allania.android.activity.sound.SoundFormActivity;
import jp.allania.android.activity.sound.form.SoundFormBgmSelectActivity;
import jp.allania.android.activity.sound.form.SoundFormOriginalBgmSelectActivity;
import jp.allania.android.activity.sound.form.SoundFormSeSelectActivity;
import jp.allania.android.fragment.mbox.SelectMemberListFragment;
import jp.allania.android.fragment.mbox.sound.SoundConfirmFragment;
import jp.allania.android.fragment.mbox.sound.SoundFormFragment;
import jp.allania.android.fragment.mbox.sound.SoundRecorderFragment;
import jp.allania.android.util.ResourceUtil;
import stubs.backend.MessageApi;

/**
 * Recording and sending a voice message with BGM and sound effects, the hasty one to the
 * whole group), and the form's other branches: an original BGM file, "redo", a refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class SendVoiceMessageTest extends VoiceTestCase {

	@Test
	public void voiceWithBgmAndEffectsReachesTheCheckedMember() throws Exception {
		SelectMyGroupListActivity picker = pickGroup(R.id.voiceCastButton, "Tennis");
		// The ordinary voice button leads to the member list first; selecting Jiro's row and then
		// the right navigation button opens the form for him alone.
		clickRow(list(waitForTop(picker, SelectMemberListFragment.class)), android.R.id.text1, "Jiro");
		click(top(picker), R.id.navigationBarRightButton);
		SoundFormActivity form = follow(picker, SoundFormActivity.class);
		View fields = waitForTop(form, SoundFormFragment.class).getView();
		((EditText) fields.findViewById(R.id.edittext_title)).setText("Match");
		click(top(form), R.id.button_bgm);
		// The BGM button and each of the two effect slots open their own chooser; the buttons then
		// show the picked titles.
		choose(form, SoundFormBgmSelectActivity.class, "ロック");
		click(top(form), R.id.button_se_01);
		choose(form, SoundFormSeSelectActivity.class, "拍手");
		click(top(form), R.id.button_se_02);
		choose(form, SoundFormSeSelectActivity.class, "ベル");
		assertEquals("ロック", text(fields, R.id.button_bgm));
		assertEquals("拍手", text(fields, R.id.button_se_01));
		assertEquals("ベル", text(fields, R.id.button_se_02));

		click(top(form), R.id.button_submit);
		View recorder = waitForTop(form, SoundRecorderFragment.class).getView();
		assertEquals("Match", text(recorder, R.id.text_bgm_subject));
		assertEquals("ロック", text(recorder, R.id.textview_BGM_NAME));
		// Starting the recording also starts the chosen BGM, so the rock track's raw resource must
		// be playing right after.
		click(top(form), R.id.button_record);
		assertNotNull(Phone.playing(R.raw.bgm_04_rock));
		// One second of looper time before each tap puts effect 1 at about 1 s and effect 2 at
		// about 2 s, with the stop at 3 s.
		idle(1000);
		click(top(form), R.id.button_se1);
		idle(1000);
		click(top(form), R.id.button_se2);
		idle(1000);
		// After 3 s the countdown reads 27, which fits the 30-second limit that the hasty test
		// runs into.
		assertEquals("27", text(recorder, R.id.textView_record_minutes));
		click(top(form), R.id.button_record);

		View confirm = waitForTop(form, SoundConfirmFragment.class).getView();
		// 3000 ms of looper time shows as 録音時間 3秒.
		assertEquals("録音時間 3秒", text(confirm, R.id.sound_confirm_recording_time));
		assertEquals("Jiro,（Tennis）宛", text(confirm, R.id.sound_confirm_to_address));
		assertEquals("ロック", text(confirm, R.id.textview_BGM_NAME));
		// Play on the confirm screen plays the recording and the BGM together and turns the button
		// into stop; a second tap stops the recording.
		click(top(form), R.id.button_sound_confirm_play);
		assertNotNull(Phone.playing(recordingPath()));
		assertNotNull(Phone.playing(R.raw.bgm_04_rock));
		assertEquals(app.getString(R.string.str_stop), text(confirm, R.id.button_sound_confirm_play));
		click(top(form), R.id.button_sound_confirm_play);
		assertNull(Phone.playing(recordingPath()));

		// The send result is a dialog; its positive button is pressed before the message is
		// checked and before waiting for both activities to finish.
		click(top(form), R.id.button_sound_confirm_send);
		dialogSaying("送信しました。").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MessageApi.Message sent = waitForMessageFrom(me);
		assertEquals(MessageApi.CATEGORY_VOICE, sent.categoryId);
		assertEquals("Match", sent.title);
		assertTrue(sent.receivedBy(jiro.id));
		assertEquals(Arrays.asList(jiro.id), sent.recipients);
		// Fields arrive as strings: the recording time in whole seconds, the rock BGM as id 4, and
		// the effects 拍手 and ベル as 13 and 16 in slot order.
		assertEquals("3", sent.field("recording_time"));
		assertEquals("4", sent.field("bgm_id"));
		assertEquals(Arrays.asList("13", "16"), sent.fields.get("effect_ids"));
		// Only the count and format of the timings are checked: one per effect, each in seconds
		// with exactly three decimals, such as 1.000.
		List<String> timings = sent.fields.get("timings");
		assertEquals(2, timings.size());
		assertTrue(timings.toString(), timings.get(0).matches("\\d+\\.\\d{3}") && timings.get(1).matches("\\d+\\.\\d{3}"));
		// The upload is the very file the microphone wrote: 3000 ms × 8 + 44 = 24044 bytes.
		assertArrayEquals(Files.readAllBytes(new File(recordingPath()).toPath()), sent.file("attachment").bytes);
		assertEquals(3000 * 8 + 44, sent.file("attachment").bytes.length);
		waitFor(finished(form, picker));
		assertFalse(ResourceUtil.getInstance(app).getSharedPreference().contains("voice_message_bgm_id"));
	}

	@Test
	public void hastyVoiceRecordsUntilTheTimeIsUpAndReachesTheWholeGroup() throws Exception {
		// The hasty button skips the member list, so the picker leads straight to the form's
		// recorder.
		SelectMyGroupListActivity picker = pickGroup(R.id.hastyVoiceCastButton, "Tennis");
		SoundFormActivity form = follow(picker, SoundFormActivity.class);
		click(waitForTop(form, SoundRecorderFragment.class), R.id.button_record);
		// There is no second tap: idling 30 s lets the recorder stop itself at its limit and move
		// on to the confirm screen.
		idle(30000);
		View confirm = waitForTop(form, SoundConfirmFragment.class).getView();
		assertEquals("録音時間 30秒", text(confirm, R.id.sound_confirm_recording_time));
		// With no member picked, the address reads 全員 (everyone), and with no BGM it reads なし.
		assertEquals("全員（Tennis）宛", text(confirm, R.id.sound_confirm_to_address));
		assertEquals("なし", text(confirm, R.id.textview_BGM_NAME));

		click(top(form), R.id.button_sound_confirm_send);
		dialogSaying("送信しました。").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MessageApi.Message sent = waitForMessageFrom(me);
		// No title was entered, so the fixed title Voice Message is sent.
		assertEquals("Voice Message", sent.title);
		assertTrue(sent.sendAllMembers);
		// Sending to all still lists the other group members, here hanako and jiro, without the
		// sender.
		assertEquals(Arrays.asList(hanako.id, jiro.id), sent.recipients);
		assertEquals("30", sent.field("recording_time"));
		// With no BGM or effects, those fields are absent rather than empty.
		assertNull(sent.field("bgm_id"));
		assertNull(sent.fields.get("effect_ids"));
		// 30000 ms × 8 + 44 = 240044 bytes shows that the recording ran the full 30 s.
		assertEquals(30000 * 8 + 44, sent.file("attachment").bytes.length);
		waitFor(finished(form, picker));
	}

	@Test
	public void anOriginalBgmFileIsPlayedAndUploaded() throws Exception {
		// A 500 ms WAV under external storage's Music folder; the original-BGM chooser lists it by
		// its name without extension.
		File music = new File(Environment.getExternalStorageDirectory(), "Music/Theme.wav");
		music.getParentFile().mkdirs();
		Files.write(music.toPath(), Phone.wav(500));
		SelectMyGroupListActivity picker = pickGroup(R.id.voiceCastButton, "Tennis");
		waitForRow(list(waitForTop(picker, SelectMemberListFragment.class)), android.R.id.text1, "Jiro");
		click(top(picker), R.id.sendAllMemberList);
		SoundFormActivity form = follow(picker, SoundFormActivity.class);
		View fields = waitForTop(form, SoundFormFragment.class).getView();
		click(top(form), R.id.button_bgm);
		// The preset chooser is not answered directly. Its own button starts the original-file
		// chooser, whose result goes back to the presets, and the presets' result then goes to the
		// form.
		SoundFormBgmSelectActivity presets = chooser(form, SoundFormBgmSelectActivity.class);
		presets.findViewById(R.id.button_goto_origianl_bgm).performClick();
		choose(presets, SoundFormOriginalBgmSelectActivity.class, "Theme");
		returnResult(form, presets);
		assertEquals("Theme", text(fields, R.id.button_bgm));

		click(top(form), R.id.button_submit);
		click(waitForTop(form, SoundRecorderFragment.class), R.id.button_record);
		// The original file plays from its absolute path, matched against the player's DataSource.
		assertNotNull(Phone.playing(music.getAbsolutePath()));
		idle(1000);
		click(top(form), R.id.button_record);
		View confirm = waitForTop(form, SoundConfirmFragment.class).getView();
		// The confirm screen shows the file name with its extension, unlike the form's BGM button.
		assertEquals("Theme.wav", text(confirm, R.id.textview_BGM_NAME));
		click(top(form), R.id.button_sound_confirm_send);
		dialogSaying("送信しました。");
		MessageApi.Message sent = waitForMessageFrom(me);
		// An original file travels as the bgm file part instead of a bgm_id, and bgm_format
		// repeats that part's content type.
		assertNull(sent.field("bgm_id"));
		assertArrayEquals(Phone.wav(500), sent.file("bgm").bytes);
		assertEquals(sent.file("bgm").contentType, sent.field("bgm_format"));
	}

	@Test
	public void redoClearsTheBgmAndEffectsOnlyWhenConfirmed() throws Exception {
		SelectMyGroupListActivity picker = pickGroup(R.id.voiceCastButton, "Tennis");
		waitForRow(list(waitForTop(picker, SelectMemberListFragment.class)), android.R.id.text1, "Jiro");
		click(top(picker), R.id.sendAllMemberList);
		SoundFormActivity form = follow(picker, SoundFormActivity.class);
		waitForTop(form, SoundFormFragment.class);
		click(top(form), R.id.button_bgm);
		choose(form, SoundFormBgmSelectActivity.class, "ロック");
		click(top(form), R.id.button_se_01);
		choose(form, SoundFormSeSelectActivity.class, "拍手");
		click(top(form), R.id.button_submit);
		// Records 1 s and waits for the confirm screen.
		record(form, 1000);

		// Revert asks first: the negative button keeps the confirm screen, and the positive one
		// returns to the form.
		click(top(form), R.id.button_sound_confirm_revert);
		shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(top(form) instanceof SoundConfirmFragment);
		click(top(form), R.id.button_sound_confirm_revert);
		shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		View fields = waitForTop(form, SoundFormFragment.class).getView();
		// After the positive answer, the BGM and effect labels are empty, and a new recording
		// shows なし as its BGM.
		assertEquals("", text(fields, R.id.button_bgm));
		assertEquals("", text(fields, R.id.button_se_01));
		click(top(form), R.id.button_submit);
		assertEquals("なし", text(waitForTop(form, SoundRecorderFragment.class).getView(), R.id.textview_BGM_NAME));
	}

	@Test
	public void aRefusalIsShownAndNothingIsSent() throws Exception {
		SelectMyGroupListActivity picker = pickGroup(R.id.hastyVoiceCastButton, "Tennis");
		SoundFormActivity form = follow(picker, SoundFormActivity.class);
		record(form, 2000);
		// Removing this user from Tennis after recording makes the backend refuse the send.
		store().removeMember(tennis.id, me.id);
		click(top(form), R.id.button_sound_confirm_send);
		dialogSaying("このグループのメンバーではありません。");
		// Nothing is stored, and the form activity is not finishing.
		assertTrue(messages().messages().isEmpty());
		assertFalse(form.isFinishing());
	}

	private static Callable<Boolean> finished(final SoundFormActivity form, final SelectMyGroupListActivity picker) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// True only once both the form and the group picker are finishing.
				return form.isFinishing() && picker.isFinishing();
			}
		};
	}
}
