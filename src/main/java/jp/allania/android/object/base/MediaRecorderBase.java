/*
 * Template for audio recording: the base class owns the MediaRecorder lifecycle and reports start,
 * stop and errors to an optional listener, while subclasses only configure the recorder. Every
 * failure path and stopRecording release the recorder and set the field back to null.
 */
package jp.allania.android.object.base;

import android.media.MediaRecorder;

import java.io.IOException;

import jp.allania.android.listener.MediaRecorderListenerInterface;
import jp.allania.android.util.Log;

/**
 * MediaRecorderによる録音の基底クラス
 * 
 * startRecording creates the recorder, lets the subclass configure it in initRecorderMore
 * (source, format, encoder...), then sets the output file, prepares and starts it.
 */
public abstract class MediaRecorderBase {
	private static final String TAG = MediaRecorderBase.class.getSimpleName();

	/**
	 * 録音中のレコーダー（録音していない時はnull）
	 */
	protected MediaRecorder recorder;

	/**
	 * 録音ファイルのパス
	 */
	private String filePath;

	/**
	 * 録音状態の通知先（任意）
	 */
	private MediaRecorderListenerInterface listener;

	public MediaRecorderBase() {
	}

	/**
	 * レコーダーの設定（音源・フォーマット・エンコーダ等）
	 * 
	 * Called from startRecording after recorder is created and before setOutputFile.
	 */
	protected abstract void initRecorderMore();

	public void setListener(MediaRecorderListenerInterface listener) {
		this.listener = listener;
	}

	/**
	 * 録音ファイルのパス
	 */
	protected String getFilePath() {
		return filePath;
	}

	/**
	 * 録音開始
	 * 
	 * @param path
	 *            録音ファイルのパス
	 */
	public void startRecording(String path) {
		// Stored before the recorder is built, so a subclass can read it through getFilePath
		// inside initRecorderMore.
		filePath = path;
		recorder = new MediaRecorder();
		// Errors reported after start arrive here. The listener gets only the what code, and this
		// callback does not release the recorder.
		recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
			@Override
			public void onError(MediaRecorder mr, int what, int extra) {
				Log.e(TAG, "onError what=" + what + " extra=" + extra);
				if (listener != null) {
					listener.onErrorRecording(what);
				}
			}
		});
		// MediaRecorder needs source and format set before setOutputFile, and prepare before
		// start, so initRecorderMore must run first.
		try {
			initRecorderMore();
			recorder.setOutputFile(filePath);
			recorder.prepare();
			recorder.start();
			if (listener != null) {
				listener.onStartRecording();
			}
		} catch (IOException e) {
			Log.e(TAG, "startRecording failed", e);
			releaseRecorder();
			if (listener != null) {
				listener.onErrorRecording(MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN);
			}
		} catch (RuntimeException e) {
			Log.e(TAG, "startRecording failed", e);
			releaseRecorder();
			if (listener != null) {
				listener.onErrorRecording(MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN);
			}
		}
	}

	/**
	 * 録音停止
	 * 
	 * @throws RuntimeException
	 *             何も録音されていない場合 (from MediaRecorder.stop); the recorder is released anyway
	 */
	public void stopRecording() {
		if (recorder == null) {
			return;
		}
		// If stop throws, finally still releases the recorder, but the exception skips
		// onStopRecording.
		try {
			recorder.stop();
		} finally {
			releaseRecorder();
		}
		if (listener != null) {
			listener.onStopRecording(0);
		}
	}

	/**
	 * reset then release frees the native recorder; clearing the field makes a second
	 * stopRecording return early.
	 */
	private void releaseRecorder() {
		if (recorder != null) {
			recorder.reset();
			recorder.release();
			recorder = null;
		}
	}
}
