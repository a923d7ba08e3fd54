/*
 * Shows the Facebook registration fragment inside the registration layout, with the soft keyboard
 * hidden when the screen opens. onCreate calls showRegisterByFacebookFragment, which adds the
 * fragment into R.id.content through pushFragment.
 */
package jp.allania.android.activity.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import jp.allania.android.R;
import jp.allania.android.fragment.user.RegisterByFacebookFragment;

public class RegisterFacebookActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_register);

        // A new fragment is created and added on every onCreate call; savedInstanceState is not
        // checked first.
        showRegisterByFacebookFragment();
    }

    /**
     * Fragment 新規登録
     * ソーシャルログイン
     */
    private void showRegisterByFacebookFragment() {

        RegisterByFacebookFragment mRegisterByFacebook = new RegisterByFacebookFragment();

        pushFragment(mRegisterByFacebook);
    }

    /**
     * Fragment追加
     */
    private void pushFragment(Fragment mFragment) {

        // The add into R.id.content is committed asynchronously, so the fragment appears after
        // onCreate returns.
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        mFragmentTransaction.add(R.id.content, mFragment);
        mFragmentTransaction.commit();
    }
}
