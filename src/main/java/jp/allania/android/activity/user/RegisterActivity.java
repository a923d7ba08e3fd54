/*
 * Picks a registration fragment from the LOGIN_METHOD intent extra (mail, Facebook or Twitter) and
 * hosts it in R.id.content. Any unknown value falls back to mail. For Twitter the fragment is also
 * kept as a TwitterCallbackListener, and onNewIntent forwards the oauth_verifier from a returning
 * auth/twitter/ VIEW intent to it. After recreation no fragment is added; the restored one is
 * reused as the listener if it implements that interface.
 */
package jp.allania.android.activity.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import jp.allania.android.R;
import jp.allania.android.constant.AllaniaConstant;
import jp.allania.android.fragment.user.RegisterByFacebookFragment;
import jp.allania.android.fragment.user.RegisterByMailFragment;
import jp.allania.android.fragment.user.RegisterByTwitterFragment;
import jp.allania.android.listener.TwitterCallbackListener;
import jp.allania.android.util.Log;

public class RegisterActivity extends FragmentActivity {

    /** LOGCAT */
    private static final String TAG = RegisterActivity.class.getSimpleName();

    /** Twitterソーシャルサービスから得られるコールバックを受け取るリスナ */
    private TwitterCallbackListener mTwitterCallbackListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_register);

        // On recreation the fragment manager has already restored the content fragment, so only
        // the listener reference is rebuilt and no second fragment is added.
        if (savedInstanceState != null) {
            Fragment restored = getSupportFragmentManager().findFragmentById(R.id.content);
            if (restored instanceof TwitterCallbackListener) mTwitterCallbackListener = (TwitterCallbackListener) restored;
            return;
        }

        // 1: メール, 2: Facebook, 3: Twitter
        int loginMethod = getIntent().getIntExtra("LOGIN_METHOD", AllaniaConstant.LoginMethod.MAIL_ADDRESS);

        switch (loginMethod) {

            case AllaniaConstant.LoginMethod.MAIL_ADDRESS: {
                showRegisterByMailFragment();
                break;
            }

            case AllaniaConstant.LoginMethod.FACEBOOK: {
                showRegisterByFacebookFragment();
                break;
            }

            case AllaniaConstant.LoginMethod.TWITTER: {
                showRegisterByTwitterFragment();
                break;
            }

            default: {
                showRegisterByMailFragment();
                break;
            }

        }

    }

    @Override
    public void onNewIntent(Intent intent) {

        Log.d(TAG, "onNewIntent " + intent);

        final String action = intent.getAction();

        // Only VIEW intents carrying a URI whose host is "auth" and whose path starts with
        // "/twitter/" are treated as the Twitter callback.
        if (Intent.ACTION_VIEW.equals(action)) {

            Uri uri = intent.getData();

             if (uri != null) {
                 Log.d(TAG, "onNewIntent uri = " + uri.getHost() + uri.getPath());
                 if (uri.getHost().equals("auth") && uri.getPath().startsWith("/twitter/")) {

                     String code = uri.getQueryParameter("oauth_verifier");

                     // The verifier is passed on only when the redirect includes oauth_verifier; a
                     // redirect without it is ignored.
                     if (code != null) mTwitterCallbackListener.onCallback(code);
                 }
             }
         }
     }

    /**
     * Fragment 新規登録
     * ソーシャルログイン
     */
    private void showRegisterByTwitterFragment() {

        RegisterByTwitterFragment mRegisterByTwitterFragment = new RegisterByTwitterFragment();

        // The listener is assigned here or when the Twitter fragment is restored, so it is
        // non-null only when LOGIN_METHOD 3 picked the Twitter fragment.
        mTwitterCallbackListener = mRegisterByTwitterFragment;

        pushFragment(mRegisterByTwitterFragment);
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
     * Fragment ユーザー直接登録
     */
    private void showRegisterByMailFragment() {

        Fragment mRegisterByMailFragment = new RegisterByMailFragment();

        pushFragment(mRegisterByMailFragment);

    }

    /**
     * Fragment追加
     */
    private void pushFragment(Fragment mFragment) {

        // Every show method goes through this add into R.id.content, and commit applies it
        // asynchronously after the current call returns.
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        mFragmentTransaction.add(R.id.content, mFragment);
        mFragmentTransaction.commit();
    }

}
