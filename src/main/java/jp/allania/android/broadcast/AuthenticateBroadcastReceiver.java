/*
 * Forwards authentication broadcasts to an AuthenticateListener, picking the callback from the
 * integer AUTH_ACTION extra.
 */
package jp.allania.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.allania.android.listener.AuthenticateListener;

public class AuthenticateBroadcastReceiver extends BroadcastReceiver{
	public static final int LOGOUT = 1;
	public static final int LOGIN = 2;
	public static final int NEED_AUTH = 3;
	
	private AuthenticateListener mListener;
	
	public AuthenticateBroadcastReceiver(AuthenticateListener listener){
		mListener = listener;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing AUTH_ACTION extra yields -1, which matches no case, so the broadcast is
		// ignored; only the values 1, 2 and 3 reach the listener.
		int action = intent.getIntExtra("AUTH_ACTION", -1);
		switch(action){
		case LOGIN:
			mListener.onLogin();
			break;
			
		 case LOGOUT:
			 mListener.onLogout();
			 break;
			 
		 case NEED_AUTH:
			 mListener.onNeedAuthenticate();
			 break;
		}
	}

}
