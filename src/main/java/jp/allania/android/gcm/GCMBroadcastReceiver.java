/*
 * Forwards each incoming push intent to GCMIntentService in this package through
 * WakefulBroadcastReceiver, so a wake lock is held from receipt until the service calls
 * completeWakefulIntent.
 */
package jp.allania.android.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM pushes (com.google.android.c2dm.intent.RECEIVE) and hands them to GCMIntentService
 * while holding a wake lock. GCMIntentService releases it with completeWakefulIntent.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Explicitly specify that GCMIntentService will handle the intent.
		ComponentName comp = new ComponentName(context.getPackageName(),
				GCMIntentService.class.getName());
		// Start the service, keeping the device awake while it is launching.
		startWakefulService(context, (intent.setComponent(comp)));
		// Reports success to the broadcast sender as soon as the service start has been requested,
		// before the service handles the message.
		setResultCode(Activity.RESULT_OK);
	}
}
