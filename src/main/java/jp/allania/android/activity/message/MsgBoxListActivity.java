/*
 * Runs the message tab with MessageTabFragment as the root of R.id.content, added only when there
 * is no saved state; later screens are stacked over it on the fragment back stack. showTopFragment
 * returns to the root by popping every entry on that back stack.
 */
package jp.allania.android.activity.message;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import jp.allania.android.R;
import jp.allania.android.activity.base.BaseActivity;
import jp.allania.android.fragment.mbox.MessageTabFragment;

/**
 * Message tab. Hosts MessageTabFragment (voice, hasty voice and text buttons) in R.id.content.
 */
public class MsgBoxListActivity extends BaseActivity {

	@SuppressWarnings("unused")
	private static String TAG = MsgBoxListActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_msgbox);

		// Restored fragments are kept; the root fragment is added only on first creation.
		if (savedInstanceState == null) {
			showContentFragment(new MessageTabFragment());
		}
	}

	// ************************************************************************
	// public method
	// ************************************************************************
	/*
	 * MessageTabFragmentに戻る
	 */
	public void showTopFragment() {
		// Each popBackStack call removes one entry, newest first, when the manager runs its
		// pending operations.
		FragmentManager fm = getSupportFragmentManager();
		// popBackStack is asynchronous, so the count stays fixed during the loop.
		for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
			fm.popBackStack();
		}
	}
}
