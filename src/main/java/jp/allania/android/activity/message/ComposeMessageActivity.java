/*
 * Opens the text message form and closes itself when a send is reported. onCreate hands the intent
 * extras unchanged to the fragment as its arguments. It also registers a receiver for the
 * "ACTION_MESSAGE_SENT" broadcast, built with this activity as its SendMessageListener. onSent
 * sets RESULT_OK and finishes, and finish unregisters the receiver before the real finish, so the
 * receiver is active from onCreate until the first finish.
 */
package jp.allania.android.activity.message;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import jp.allania.android.R;
import jp.allania.android.activity.base.GroupersActivity;
import jp.allania.android.broadcast.SendMessageBroadcastReceiver;
import jp.allania.android.fragment.mbox.ComposeTextMessageFragment;
import jp.allania.android.listener.SendMessageListener;
import jp.allania.android.util.Log;

/**
 * Hosts the text message form (ComposeTextMessageFragment), the text twin of SoundFormActivity.
 * The extras (GROUP_ID, REPLY_ID, MESSAGE_SUBJECT, MESSAGE_BODY, MESSAGE_RECIPIENT_ALL,
 * MESSAGE_RECIPIENT, MESSAGE_TYPE) become the fragment's arguments.
 */
public class ComposeMessageActivity extends GroupersActivity implements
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
		Bundle bundle = getIntent().getExtras();
		// Without extras the fragment backs out at once, so none is added.
		if (bundle != null) {
			Fragment fragment = new ComposeTextMessageFragment();
			//Set Argument
			fragment.setArguments(bundle);

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// After a recreation the manager has already restored the tagged fragment, so it is
			// removed in the same transaction that adds the new one, keeping a single form under
			// the tag "content".
			Fragment prev = getSupportFragmentManager().findFragmentByTag("content");
			if (prev != null) {
				transaction.remove(prev);
			}
			transaction.add(R.id.content, fragment, "content");
			transaction.commit();
		}
		//ブロードキャストレシーバーを登録
		mSendMessageBroadcastReceiver = new SendMessageBroadcastReceiver(this);
		// Registered whether or not a form was added, so finish always has a receiver to
		// unregister.
		IntentFilter messageSentIFilter = new IntentFilter();
		messageSentIFilter.addAction("ACTION_MESSAGE_SENT");
		registerReceiver(mSendMessageBroadcastReceiver, messageSentIFilter);
	}

	/**
	 * Unregisters here rather than in onDestroy, as SoundFormActivity does: finish() runs twice
	 * after a send (fragment and broadcast), and the second unregister is caught.
	 */
	@Override
	public void finish() {
		if (mSendMessageBroadcastReceiver != null) {
			try {
				unregisterReceiver(mSendMessageBroadcastReceiver);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "Error SendMessage Broadcast receiver is not registered.");
			}
		}
		super.finish();
	}

	@Override
	public void onSent(int groupId, int messageId) {
		//RESULT_OKを設定してfinish()させる
		this.setResult(RESULT_OK);
		finish();
	}
}
