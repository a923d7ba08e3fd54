/*
 * Hosts EditUserFragment inside the R.id.content container of the registration layout, with the
 * soft keyboard hidden when the screen opens. The fragment is added only on first creation,
 * because after recreation the fragment manager restores it and another add would stack a second
 * copy. onActivityResult and onNewIntent only log and then pass the call to super.
 */
package jp.allania.android.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import jp.allania.android.R;
import jp.allania.android.fragment.user.EditUserFragment;
import jp.allania.android.util.Log;

public class EditUserActivity extends FragmentActivity {

    /** LOGCAT */
    private static final String TAG = EditUserActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_register);

        if (savedInstanceState == null) {
            // フラグメント生成
            Fragment mFragment = new EditUserFragment();
            // Retaining the instance keeps the same fragment object across configuration changes
            // instead of rebuilding it.
            mFragment.setRetainInstance(true);
            pushFragment(mFragment);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.trace();
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * フラグメント追加
     */
    private void pushFragment(Fragment mFragment) {

        // commit schedules the add on the fragment manager instead of running it immediately, so
        // the fragment appears after onCreate returns.
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        mFragmentTransaction.add(R.id.content, mFragment);
        mFragmentTransaction.commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        Log.trace();

        Log.d(TAG, "Intent = " + intent);
        super.onNewIntent(intent);
    }
}
