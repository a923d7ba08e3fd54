/*
 * Reports a sent message to a SendMessageListener, passing the GROUP_ID and MESSAGE_ID extras from
 * the broadcast.
 */
package jp.allania.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.allania.android.listener.SendMessageListener;

public class SendMessageBroadcastReceiver extends BroadcastReceiver{
	
	private SendMessageListener mListener;
	
	public SendMessageBroadcastReceiver(SendMessageListener listener){
		mListener = listener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Absent extras default to 0, so the listener is still called, with 0 for either missing
		// id.
		int groupId = intent.getIntExtra("GROUP_ID", 0);
		int messageId = intent.getIntExtra("MESSAGE_ID", 0);
		
		mListener.onSent(groupId, messageId);
	}
	
}
