/*
 * Hosts the member-selection fragment used to compose a message, and closes itself once a message
 * is sent. onCreate copies MESSAGE_TYPE and GROUP_ID from the intent into the fragment's
 * arguments, using 0 when either is absent, and replaces any fragment tagged content. It then
 * registers a SendMessageBroadcastReceiver for ACTION_MESSAGE_SENT that calls onSent on this
 * activity. The receiver registered in onCreate is unregistered in onDestroy.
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
import jp.allania.android.fragment.mbox.SelectMemberListFragment;
import jp.allania.android.listener.SendMessageListener;

public class SelectMemberListActivity extends BaseActivity implements SendMessageListener {
    @SuppressWarnings("unused")
    private static String TAG = SelectMemberListActivity.class.getSimpleName();
    private SendMessageBroadcastReceiver mSendMessageBroadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mygroup_list);

        Intent intent = getIntent();
        int messageType = intent.getIntExtra("MESSAGE_TYPE", 0);
        int groupId = intent.getIntExtra("GROUP_ID", 0);

        Bundle args = new Bundle();
        args.putInt("MESSAGE_TYPE", messageType);
        args.putInt("GROUP_ID", groupId);

        Fragment fragment = new SelectMemberListFragment();
        fragment.setArguments(args);

        // Removing the fragment already tagged content, such as one restored after recreation,
        // keeps exactly one fragment in the container.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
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
    	// Stays registered until onDestroy, so the broadcast is still received while this activity
    	// is stopped behind another screen.
    	registerReceiver(mSendMessageBroadcastReceiver, messageSentIFilter);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Pairs with the registration in onCreate so the receiver is not left registered after the
    	// activity is gone.
    	unregisterReceiver(mSendMessageBroadcastReceiver);
    }
    
	@Override
	public void onSent(int groupId, int messageId) {
		// Any sent message closes the screen; groupId and messageId are ignored.
		finish();
		
	}
	
}
