/*
 * Hosts the group-selection fragment used to compose a message, and closes itself once a message
 * is sent. The intent's MESSAGE_TYPE (default 0) and MESSAGE_SKIP_RECIPIENTS flag (default false)
 * become the fragment's arguments, and the fragment replaces any one tagged content. A
 * SendMessageBroadcastReceiver for ACTION_MESSAGE_SENT routes to onSent, and it is unregistered in
 * onDestroy.
 */
package jp.allania.android.activity.message;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import jp.allania.android.R;
import jp.allania.android.activity.base.BaseActivity;
import jp.allania.android.broadcast.SendMessageBroadcastReceiver;
import jp.allania.android.fragment.mbox.SelectMyGroupListFragment;
import jp.allania.android.listener.SendMessageListener;

public class SelectMyGroupListActivity extends BaseActivity implements SendMessageListener {
    @SuppressWarnings("unused")
	private static String TAG = SelectMyGroupListActivity.class.getSimpleName();
    private SendMessageBroadcastReceiver mSendMessageBroadcastReceiver;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mygroup_list);

        Intent intent = getIntent();
        int messageType = intent.getIntExtra("MESSAGE_TYPE", 0);
        // getBooleanExtra returns a primitive, so the boxed value is never null when it is unboxed
        // into the bundle.
        Boolean skipRecipients = intent.getBooleanExtra(
        		"MESSAGE_SKIP_RECIPIENTS", false);

        Bundle args = new Bundle();
        args.putInt("MESSAGE_TYPE", messageType);
        args.putBoolean("MESSAGE_SKIP_RECIPIENTS",skipRecipients);

        Fragment fragment = new SelectMyGroupListFragment();
        fragment.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Dropping any fragment already tagged content, such as one restored after recreation,
        // leaves only the new one.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("content");
        if (prev != null) {
            transaction.remove(prev);
        }

        transaction.add(R.id.content, fragment, "content");
        transaction.commit();
        
        //ブロードキャストレシーバーを登録
        mSendMessageBroadcastReceiver = new SendMessageBroadcastReceiver(this); 
        IntentFilter messageSentIFilter = new IntentFilter();
        messageSentIFilter.addAction("ACTION_MESSAGE_SENT");
    	// Stays registered until onDestroy, so a send reported while this activity sits behind
    	// another screen still finishes it.
    	registerReceiver(mSendMessageBroadcastReceiver, messageSentIFilter);
    }
    

    
    @Override
    protected void onDestroy() {
    	// The field is assigned only in onCreate, so the check covers the case where registration
    	// was not reached; unregistering happens before super.onDestroy.
    	if (mSendMessageBroadcastReceiver != null) {
    		unregisterReceiver(mSendMessageBroadcastReceiver);
    	}
    	super.onDestroy();
    }

	@Override
	public void onSent(int groupId, int messageId) {
		// Closes regardless of which group or message was sent.
		finish();
		
	}
	
}
