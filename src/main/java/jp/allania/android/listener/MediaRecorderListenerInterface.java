/*
 * Callbacks for recording start, stop with a state code, and errors with an error code.
 */
package jp.allania.android.listener;

/**
 * メッセージレコーダのリスナーIF
 */
public interface MediaRecorderListenerInterface {
	public void onStartRecording();
	public void onStopRecording(int state);
	public void onErrorRecording(int error);
}
