/*
 * Hosts the voice-message composition screen and returns RESULT_OK to its caller once a message is
 * sent. When the intent has extras, MESSAGE_SKIP_RECIPIENTS picks the recorder fragment (true) or
 * the form fragment (false or absent), and the whole extras bundle becomes that fragment's
 * arguments. Without extras no fragment is added. A SendMessageBroadcastReceiver for
 * ACTION_MESSAGE_SENT calls onSent, and the receiver is unregistered in finish rather than in a
 * lifecycle callback.
 */
package jp.allania.android.activity.sound;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import jp.allania.android.R;
import jp.allania.android.activity.base.GroupersActivity;
import jp.allania.android.broadcast.SendMessageBroadcastReceiver;
import jp.allania.android.fragment.mbox.sound.SoundFormFragment;
import jp.allania.android.fragment.mbox.sound.SoundRecorderFragment;
import jp.allania.android.listener.SendMessageListener;
import jp.allania.android.util.Log;

public class SoundFormActivity extends GroupersActivity implements
		SendMessageListener {
	// BroadcastReceiver
	private SendMessageBroadcastReceiver mSendMessageBroadcastReceiver;
	String TAG = getClass().getName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super
		super.onCreate(savedInstanceState);

		// set layout
		setContentView(R.layout.activity_fragment_container_without_navigationbar);

		//Get Intent Data
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// With no extras the container stays empty and only the receiver below is registered.
		if(bundle!=null){
			Fragment fragment;
			if(bundle.getBoolean("MESSAGE_SKIP_RECIPIENTS",false)){
				fragment = new SoundRecorderFragment();
			} else {
				fragment = new SoundFormFragment();
			}
			//Set Argument
			fragment.setArguments(bundle);
			
	        // Removing the fragment already tagged content, such as one restored after recreation,
	        // keeps a single fragment in the container.
	        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
	        Fragment prev = getSupportFragmentManager().findFragmentByTag("content");
		        if (prev != null) {
		            transaction.remove(prev);
		        }
		        transaction.add(R.id.content, fragment, "content");
		        transaction.commit();

		}
		//ブロードキャストレシーバーを登録
        mSendMessageBroadcastReceiver = new SendMessageBroadcastReceiver(this); 
        IntentFilter messageSentIFilter = new IntentFilter();
        messageSentIFilter.addAction("ACTION_MESSAGE_SENT");
    	registerReceiver(mSendMessageBroadcastReceiver, messageSentIFilter);
	}
	
	/**
	 * Ties the receiver's removal to finishing; a repeated finish finds the receiver already
	 * removed because the field is not cleared, and the resulting IllegalArgumentException is
	 * caught and logged.
	 */
	@Override
	public void finish() {
        if (mSendMessageBroadcastReceiver != null) {
        	try{
        		unregisterReceiver(mSendMessageBroadcastReceiver);
        	}catch(IllegalArgumentException e){
        		Log.e(TAG,"Error SendMessage Broadcast receiver is not registered.");
        		
        	}
        }
		super.finish();
	}


	@Override
	public void onSent(int groupId, int messageId) {
		//RESULT_OKを設定してfinish()させる
		this.setResult(RESULT_OK);
		// finish also unregisters the receiver, so no later send reaches this activity.
		finish();
	}
}
