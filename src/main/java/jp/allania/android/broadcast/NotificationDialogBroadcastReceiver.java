/*
 * Turns a received broadcast into an AlertDialogActivity launch, copying all of the broadcast's
 * extras into the activity intent and starting it through a PendingIntent.
 */
package jp.allania.android.broadcast;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jp.allania.android.activity.AlertDialogActivity;

public class NotificationDialogBroadcastReceiver extends BroadcastReceiver {

	public NotificationDialogBroadcastReceiver() {

	}
	
	@Override
	public void onReceive(Context context, Intent dataIntent) {

		if( dataIntent==null ) return;
		Bundle msg = dataIntent.getExtras();
		// With no extras there is nothing to show, so no activity is started.
		if( msg == null ) return;
		
		Intent intent = new Intent(context, AlertDialogActivity.class);
		intent.putExtras(msg);
		PendingIntent pend = PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		
		try {
			pend.send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}

	}

}
