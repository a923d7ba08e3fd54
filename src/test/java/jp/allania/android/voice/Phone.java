/*
 * Fakes sound for Robolectric. install() hooks ShadowMediaPlayer so that every new player is
 * recorded and every source's duration is read from a WAV header. Microphone writes such a WAV
 * when recording stops. For a FileDescriptor source, the header is read when the descriptor is
 * set, and its length is folded into the source's name. The media-info provider then parses that
 * name through millis(String). install() must run before the app creates players, which
 * VoiceTestCase does before each test. playing() searches the list that install() resets.
 */
package jp.allania.android.voice;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands for the phone's audio hardware, on top of Robolectric's MediaRecorder and MediaPlayer.
 * The microphone ({@link Microphone}) writes what the recorder took as a silent WAV (8 kHz, 8-bit,
 * mono) lasting as long as the recorder ran by the looper's clock. The player plays a sound (a
 * file path, a raw resource or an open file) for as long as its WAV data lasts; every player made
 * is kept, to see what plays.
 */
public class Phone {

	/** The microphone: the recorder's output file holds the sound from start() to stop(). */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		/**
		 * Uptime at start(). Robolectric advances it as the looper clock moves, so idle(1000)
		 * between start and stop yields a 1000 ms, 8044-byte file.
		 */
		private long started;

		@Override
		@Implementation
		protected void start() {
			super.start();
			started = SystemClock.uptimeMillis();
		}

		@Override
		@Implementation
		protected void stop() {
			super.stop();
			// Written after super.stop() to the path the app passed to setOutputFile. An I/O
			// failure is rethrown unchecked because stop() declares no checked exception.
			try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
				out.write(wav(SystemClock.uptimeMillis() - started));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Matches an android.resource URI and captures its numeric raw resource id.
	 */
	private static final Pattern RESOURCE = Pattern.compile("android\\.resource://[^/]+/(\\d+)");
	/**
	 * Matches the names built by the file-descriptor transform in install(), capturing the
	 * milliseconds; the trailing .* skips the descriptor and offset.
	 */
	private static final Pattern OPEN_FILE = Pattern.compile("open file of (\\d+) ms.*");

	/**
	 * Every MediaPlayer created since the last install(), in creation order. The list is static,
	 * so it outlives a test until install() clears it.
	 */
	static final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	/** Lets the players play the sounds they are given. */
	static void install() {
		players.clear();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// For a player given a FileDescriptor, the 44-byte header is read at the given offset and
		// the length goes into the source's name, because the media-info provider later sees only
		// that name.
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			ByteBuffer header = ByteBuffer.allocate(44);
			try {
				// FileChannel.read with an explicit position leaves the descriptor's own file
				// position where it was.
				new FileInputStream(fd).getChannel().read(header, offset);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			// The fd and offset keep names of different open files apart.
			return "open file of " + millis(header.array()) + " ms " + fd + " " + offset;
		});
		// Each source's duration comes from its name; the second MediaInfo argument is a
		// preparation delay of 0.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(millis(name(source)), 0));
	}

	/** The player that plays the sound at that path or raw resource id, playing now, or null. */
	static MediaPlayer playing(Object source) {
		// Returns the first match in creation order; players with another source, or not in the
		// STARTED state, are passed over.
		for (MediaPlayer player : players) {
			ShadowMediaPlayer shadow = Shadow.extract(player);
			// An Integer is compared with the raw resource id the shadow recorded. A String path
			// is converted with DataSource.toDataSource, as the player's source was, so equal
			// paths match.
			boolean same = source instanceof Integer ? shadow.getSourceResId() == (Integer) source
					: shadow.getDataSource() != null && shadow.getDataSource().equals(DataSource.toDataSource((String) source));
			if (same && shadow.getState() == ShadowMediaPlayer.State.STARTED) {
				return player;
			}
		}
		return null;
	}

	/** A silent WAV of that length. */
	static byte[] wav(long millis) {
		// 8 bytes per millisecond at 8000 one-byte samples a second; for example, 500 ms gives
		// 4000 data bytes.
		int size = (int) (millis * 8);
		ByteBuffer wav = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
		// The canonical 44-byte header: RIFF size of 36 plus data, a 16-byte fmt chunk, PCM format
		// 1, mono, 8000 Hz, byte rate 8000, block align 1, 8 bits, then the data chunk size.
		wav.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
				.put("data".getBytes()).putInt(size);
		for (int i = 0; i < size; i++) {
			// For unsigned 8-bit PCM, 0x80 is the zero level, that is, silence.
			wav.put((byte) 0x80);
		}
		return wav.array();
	}

	/** What the data source names: a path, a resource URI, or the open file's key from above. */
	private static String name(DataSource source) {
		try {
			// The source string sits in DataSource's private field dataSource and is read by
			// reflection. If that field were missing, this would surface as IllegalStateException.
			Field name = DataSource.class.getDeclaredField("dataSource");
			name.setAccessible(true);
			return (String) name.get(source);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * An open-file name already carries the length. A resource URI or a plain path is opened
	 * instead, and its header is read.
	 */
	private static int millis(String source) {
		Matcher openFile = OPEN_FILE.matcher(source);
		if (openFile.matches()) {
			return Integer.parseInt(openFile.group(1));
		}
		Matcher resource = RESOURCE.matcher(source);
		try (InputStream in = resource.matches()
				? RuntimeEnvironment.getApplication().getResources().openRawResource(Integer.parseInt(resource.group(1)))
				: new FileInputStream(new File(source))) {
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			byte[] buffer = new byte[44];
			int n;
			// Loops because read may return fewer bytes than asked. It stops at 44 bytes or at end
			// of stream; a shorter file then fails in millis(byte[]) when reading offset 40.
			while (header.size() < 44 && (n = in.read(buffer, 0, 44 - header.size())) > 0) {
				header.write(buffer, 0, n);
			}
			return millis(header.toByteArray());
		} catch (IOException e) {
			// Any I/O failure, including a missing file, becomes IllegalArgumentException naming
			// the source.
			throw new IllegalArgumentException("no sound at " + source, e);
		}
	}

	/** The length of a WAV by its header: data bytes over bytes a second. */
	private static int millis(byte[] header) {
		ByteBuffer wav = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
		// Offset 40 holds the data size and offset 28 the byte rate, as in the header wav()
		// writes; for example, 160000 × 1000 / 8000 = 20000 ms. The long multiply keeps the
		// product from overflowing int before the division.
		return (int) (wav.getInt(40) * 1000L / wav.getInt(28));
	}
}
