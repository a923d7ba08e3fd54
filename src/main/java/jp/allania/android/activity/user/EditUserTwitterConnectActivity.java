/*
 * Connects a Twitter account through OAuth and then closes. onCreate shows a loading dialog and
 * requests a request token asynchronously, passing the callback URL. The listener receives the
 * token and opens the authorization URL in a browser. The browser's redirect returns through
 * onNewIntent, which exchanges the oauth_verifier for an access token. The listener then verifies
 * the credentials, stores the user id and both token parts encrypted, and finishes.
 * mTwitterRequestToken and mIsCallback are shared between the listener, onNewIntent and onResume.
 */
package jp.allania.android.activity.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import jp.allania.android.R;
import jp.allania.android.fragment.dialog.LoadingDialogFragment;
import jp.allania.android.util.Log;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.util.Utility;

import twitter4j.AsyncTwitter;
import twitter4j.AsyncTwitterFactory;
import twitter4j.TwitterAdapter;
import twitter4j.TwitterListener;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter接続処理用アクティビティ 一度接続したら閉じます
 */
public class EditUserTwitterConnectActivity extends FragmentActivity {

    private static final int twitterIntentReqCode = 1;

    /** LOGCAT */
    private static final String TAG = EditUserTwitterConnectActivity.class
            .getSimpleName();

    /**
     * Created when the activity is constructed, on the main thread, so work posted to it runs on
     * that thread's looper.
     */
    private Handler mHandler = new Handler();
    /** コールバックのフラグ */
    private boolean mIsCallback = false;
    /** Twitter4J */
    private final AsyncTwitterFactory factory = new AsyncTwitterFactory();
    private final AsyncTwitter twitter = factory.getInstance();
    private RequestToken mTwitterRequestToken;
    private AccessToken mTwitterAccessToken = null;

    /** Twitterの結果を受け取るリスナー */
    private final TwitterListener listener = new TwitterAdapter() {

        @Override
        public void gotOAuthRequestToken(RequestToken token) {

            Log.trace();

            mTwitterRequestToken = token;

            Log.d(TAG, "RequestToken = " + (mTwitterRequestToken != null ? "received" : "null"));

            // Twitterが開いてくれる
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mTwitterRequestToken.getAuthorizationURL()));
            // NO_HISTORY keeps the browser page out of the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);

        }

        /**
         * Twitterから認証されたアクセストークンを受け取る
         */
        @Override
        public void gotOAuthAccessToken(AccessToken token) {

            Log.trace();

            mTwitterAccessToken = token;
            // mTwitterAccessToken must be assigned before this call because verifiedCredentials
            // reads it when the result arrives.
            twitter.verifyCredentials();
        }

        @Override
        public void verifiedCredentials(User user) {

            Log.trace();

            ResourceUtil res = new ResourceUtil(EditUserTwitterConnectActivity.this);

            // The user id, token and token secret are written encrypted under "twitter_id",
            // "access_token" and "secret_token".
            res.putPreferenceStringCrypted("twitter_id", String.valueOf(user.getId()));

            res.putPreferenceStringCrypted("access_token", mTwitterAccessToken.getToken());
            res.putPreferenceStringCrypted("secret_token", mTwitterAccessToken.getTokenSecret());

            // こっちを閉じる
            finish();
           
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_edit_user_twitter);
        
        Log.trace();

        // ローディング表示
        showLoadingDialog();

        // Twitterのリクエスト
        try {
            // If this setup throws IllegalStateException, the exception is only logged, no request
            // token is requested, and the loading dialog stays up.
            twitter.setOAuthConsumer(Utility.getTwitterConsumerKey(this), Utility.getTwitterConsumerSecret(this));
            twitter.addListener(listener);
            twitter.getOAuthRequestTokenAsync(getString(R.string.twitter_callback_connect));

        } catch (IllegalStateException e) {
            Log.d(TAG, "loginTwitter#" + e.getMessage());
        }

    }

    @Override
    protected void onResume() {

        Log.trace();

        super.onResume();

        // Android calls onNewIntent before onResume, so a returning redirect sets mIsCallback
        // first. The activity finishes only when a request token exists and no verifier has
        // arrived, meaning the user came back from the browser without authorizing.
        if (mIsCallback == false) {

            if (mTwitterRequestToken != null) {
                // Twitterコールバックが無い場合は閉じる
                finish();
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.trace();

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {

        Log.trace();
        Log.d(TAG, "onNewIntent " + intent);

        final String action = intent.getAction();

        if (Intent.ACTION_VIEW.equals(action)) {

            Uri uri = intent.getData();

            if (uri != null) {

                String host = uri.getHost();
                String path = uri.getPath();

                // Only a redirect whose host is "auth" and whose path starts with "/twitter/" is
                // accepted; a URI such as host auth, path /twitter/connect with oauth_verifier=abc
                // yields code "abc".
                if (host != null && host.equals("auth") && path != null && path.startsWith("/twitter/")) {

                    Log.d(TAG, "RequestToken = " + (mTwitterRequestToken != null ? "received" : "null"));

                    String code = uri.getQueryParameter("oauth_verifier");

                    if (code != null) {
                        mIsCallback = true;
                        // The verifier is paired with the request token kept from
                        // gotOAuthRequestToken to request the access token.
                        twitter.getOAuthAccessTokenAsync(mTwitterRequestToken, code);
                    }
                }
            }
        }
    }

    /**
     * ローディング表示
     */
    private void showLoadingDialog() {

        // The transaction is posted to the handler rather than run directly, and any dialog
        // already tagged LoadingDialogFragment.TAG is removed in the same transaction, so only one
        // loading dialog is shown.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment prev = getSupportFragmentManager().findFragmentByTag(LoadingDialogFragment.TAG);

                if (prev != null) {
                    ft.remove(prev);
                }

                LoadingDialogFragment dialogFragment = new LoadingDialogFragment();
                dialogFragment.show(ft, LoadingDialogFragment.TAG);
            }
        });
    }

}
