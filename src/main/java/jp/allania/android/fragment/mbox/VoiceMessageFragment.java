/*
 * Plays a voice message; a tap on the play button stops playback if it is running and otherwise
 * starts it. playSound downloads the sound by message id. When the download completes, any earlier
 * player and timer are let go, the file is played, and a Timer refreshes the remaining-seconds
 * label every 200 ms. mPlayer and timer are shared by the UI thread, the download callback and the
 * timer thread. Creating, releasing and reading the player's times happen under the fragment's
 * monitor, and label changes are posted to mHandler. stopSound runs on a tap during playback and
 * in onDestroy.
 */
package jp.allania.android.fragment.mbox;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import jp.allania.android.R;
import jp.allania.android.task.SoundDownloadAsyncTask;

public class VoiceMessageFragment extends MessageFragment implements View.OnClickListener {
	private TextView mVoicePlayButton;
	private ImageView mVoicePlayImage;

	private Timer timer;
	private MediaPlayer mPlayer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_voice_message, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mVoicePlayButton = (TextView)getView().findViewById(R.id.voicePlayButton);
		mVoicePlayButton.setOnClickListener(this);

		mVoicePlayImage = (ImageView)getView().findViewById(R.id.voicePlayImageView);
	}

	@Override
	protected void setMessageData(Cursor cursor) {
		super.setMessageData(cursor);

		int recordingTimeIndex = cursor.getColumnIndex("recording_time");
		final int recordingTime = cursor.getInt(recordingTimeIndex);

		// Before playing, the label shows the recording_time value of the message row.
		mVoicePlayButton.setText(String.format(getString(R.string.format_voice_before_play), recordingTime));
	}

	/**
	 * Voice messages have no attachment to show, so this does nothing.
	 */
	@Override
	protected void showAttachment(int messageId) {

	}

	private void playSound() {
		// The stop icon is set before the download finishes; resetSeekCount puts the play icon
		// back.
		mVoicePlayImage.setImageResource(R.drawable.voice_stop);

		SoundDownloadAsyncTask task = new SoundDownloadAsyncTask(getActivity(), new SoundDownloadAsyncTask.DownloadCompleteListener() {
			@Override
			public void onComplete(File file) {
				synchronized (VoiceMessageFragment.this) {
					// A player or timer left from an earlier play is let go before the new one.
					if (timer != null) {
						timer.cancel();
					}
					if (mPlayer != null) {
						mPlayer.release();
					}
					mPlayer = new MediaPlayer();
				}

				try {
					// The stream stays open during playback and is closed by the completion
					// listener.
					final FileInputStream fis = new FileInputStream(file);
					if (fis != null) {
						mPlayer.setDataSource(fis.getFD());
					}

					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							if (timer != null) {
								timer.cancel();
							}
							try {
								fis.close();
							} catch (IOException e) {}
						}
					});

					// prepare runs synchronously on the file, then playback begins.
					mPlayer.prepare();
					mPlayer.start();

					timer = new Timer();
					// The first update runs at once (delay 0), then every 200 ms until the timer
					// is cancelled.
					timer.scheduleAtFixedRate(new TimerTask() {
						public void run() {
							updateSeekCount();
						}
					}, 0, 200);

				} catch (IOException e) {
					// Any IOException from opening, setting the source or preparing shows the
					// network error toast.
					showToast(R.string.error_network_connectivity);
				}
			}

			@Override
			public void onFail() {}
		});
		task.execute(getMessageId());
	}

	private void stopSound() {
		// The player is stopped only while it is playing and released whenever it exists; the timer
		// is cancelled and the label reset in every case.
		synchronized (this) {
			if (mPlayer != null) {
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
					mPlayer.stop();
				}
				mPlayer.release();
				mPlayer = null;
			}
		}

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		resetSeekCount();
	}

	private void updateSeekCount() {
		final int count;
		synchronized (this) {
			if (mPlayer == null) {
				return;
			}
			// Remaining whole seconds: a duration of 12500 ms at position 3000 gives 9500 / 1000 =
			// 9. Integer division makes the last second 0, which resets the label instead.
			count = (mPlayer.getDuration() - mPlayer.getCurrentPosition()) / 1000;
		}
		if (count != 0) {
			// The posted update is dropped if the fragment is detached, stopSound has cleared the
			// timer, or there is no activity.
			mHandler.post(new Runnable() {
				public void run()  {
					if(!isAdded()){
						return;
					}

					if (timer == null)
						return;

					if (getActivity() == null)
						return;

					String text = String.format(getString(R.string.format_voice_playing), count);
					mVoicePlayButton.setText(text);
				}
			});
		} else {
			resetSeekCount();
		}
	}

	private void resetSeekCount() {
		mHandler.post(new Runnable() {
			public void run()  {
				if(!isAdded()){
					return;
				}

				if (getActivity() == null)
					return;

				mVoicePlayButton.setText(R.string.word_play);
				mVoicePlayImage.setImageResource(R.drawable.voice_play);
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.voicePlayButton:
			// A player that finished on its own is no longer playing, so the next tap downloads
			// and plays again.
			if(mPlayer != null && mPlayer.isPlaying()) {
				stopSound();
			}
			else {
				playSound();
			}
			break;
		default:
			super.onClick(view);
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Releases the player and cancels the timer; the reset it posts is skipped by its isAdded
		// check once the fragment is gone.
		stopSound();
	}
}
