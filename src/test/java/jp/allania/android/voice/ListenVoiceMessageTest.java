/*
 * Robolectric test of listening to a delivered voice message. It opens the message through a deep
 * link and follows the sound tab to the voice fragment. It then checks that the play button counts
 * down, that the sound lands in the app's cache, and that a replay needs no second download. Sound
 * lengths come from the WAV headers that VoiceTestCase's Phone hooks read. The countdown is
 * awaited by handing waitFor a Callable that gives null until the label's seconds drop.
 */
package jp.allania.android.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.allania.android.R;
import jp.allania.android.activity.message.MessageActivity;
import jp.allania.android.activity.message.MsgBoxListActivity;
import jp.allania.android.fragment.mbox.VoiceMessageFragment;
import jp.allania.android.util.StringUtil;
import jp.allania.android.util.Utility;
import stubs.backend.MessageApi;

/** Listening to a voice message, downloaded once into the cache. */
@RunWith(RobolectricTestRunner.class)
public class ListenVoiceMessageTest extends VoiceTestCase {

	@Test
	public void theVoicePlaysWithTheSecondsLeftAndIsDownloadedOnce() throws Exception {
		// Phone.wav(20000) is 20000 ms × 8 = 160000 data bytes at 8000 bytes a second, so the
		// player reports 20 s and the button reads 再生（20秒）.
		MessageApi.Message voice = messages().deliverVoice(hanako, tennis, "Practice", 20, "audio/x-wav", Phone.wav(20000), me);
		openApp(new Intent(Intent.ACTION_VIEW, Uri.parse("allania://android?p=/m/" + voice.id)));
		openGroupTab();
		MessageActivity shown = follow(launchTab(tabs, "sound", MsgBoxListActivity.class), MessageActivity.class);
		VoiceMessageFragment message = waitForTop(shown, VoiceMessageFragment.class);
		View view = message.getView();
		assertEquals("再生（20秒）", waitForText(view, R.id.voicePlayButton));

		click(message, R.id.voicePlayButton);
		// Any count below 21 proves playback started; that first count is kept so the next wait
		// can demand a lower one.
		int left = waitFor(secondsLeft(view, 21));
		// The expected cache path follows the app's naming: the sound folder under the cache dir,
		// with the file named by StringUtil.md5 of the base URL plus the voice API path for this
		// id.
		File cached = new File(new File(app.getCacheDir(), "sound"), StringUtil.md5(
				Utility.getBaseUrl(app) + String.format(app.getString(R.string.api_path_message_voide), voice.id)));
		assertArrayEquals(Phone.wav(20000), Files.readAllBytes(cached.toPath()));
		// A count lower than the first one shows that time is passing while the sound plays.
		waitFor(secondsLeft(view, left));

		// The second tap stops playback and the third starts it again; voiceDownloads staying at 1
		// then shows the replay was served from the cached file.
		click(message, R.id.voicePlayButton);
		assertEquals("再生", waitForText(view, R.id.voicePlayButton));
		click(message, R.id.voicePlayButton);
		waitFor(secondsLeft(view, 21));
		assertEquals(1, voice.voiceDownloads);
	}

	/** The seconds left that the play button shows, once fewer than that. */
	private static Callable<Integer> secondsLeft(final View view, final int fewerThan) {
		return new Callable<Integer>() {
			public Integer call() {
				// Matches only the whole label 停止（残り N秒）, capturing N. Any other label, such as
				// the stopped 再生（20秒）, gives no match and so null.
				Matcher label = Pattern.compile("停止（残り(\\d+)秒）").matcher(text(view, R.id.voicePlayButton));
				// Null means not yet. For example, with fewerThan 21 a label showing 20 returns
				// 20, while one showing 21 returns null.
				return label.matches() && Integer.parseInt(label.group(1)) < fewerThan ? Integer.valueOf(label.group(1)) : null;
			}
		};
	}
}
