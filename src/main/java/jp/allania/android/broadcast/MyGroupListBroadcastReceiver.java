/*
 * Relays every received broadcast to an OnGroupListNeedUpdateListener without reading the intent,
 * so any intent delivered to this receiver triggers an update.
 */
package jp.allania.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.allania.android.listener.OnGroupListNeedUpdateListener;

public class MyGroupListBroadcastReceiver extends BroadcastReceiver{
	
	private OnGroupListNeedUpdateListener mListener;
	
	public MyGroupListBroadcastReceiver(OnGroupListNeedUpdateListener listener){
		mListener = listener;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		mListener.onNeedUpdate();
	}
	
}
