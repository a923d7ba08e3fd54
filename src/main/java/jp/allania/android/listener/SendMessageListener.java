/*
 * Callback reporting a sent message by its group id and message id.
 */
package jp.allania.android.listener;

public interface SendMessageListener {
	public void onSent(int groupId, int messageId);
}
