/*
 * Registers a user through Twitter OAuth with the twitter4j asynchronous client. onActivityCreated
 * hides the form, attaches the listener, sets the consumer key and secret, and requests a request
 * token for the register callback URL. The listener then opens the authorization URL in a browser.
 * When onCallback delivers the verifier, it exchanges it for an access token, verifies the
 * credentials, fills the name and calls login on mHandler. onResume finishes the activity if the
 * browser was opened but no callback came back. registButtonPressed and saveAuthenticate both read
 * the stored access token and user id.
 */
package jp.allania.android.fragment.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.allania.android.R;
import jp.allania.android.constant.AllaniaConstant;
import jp.allania.android.listener.TwitterCallbackListener;
import jp.allania.android.object.User.UserTwitter;
import jp.allania.android.task.UserRegisterAsyncTaskLoader;
import jp.allania.android.util.Log;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.util.Utility;
import jp.allania.android.view.NavigationBar;

import twitter4j.AsyncTwitter;
import twitter4j.AsyncTwitterFactory;
import twitter4j.TwitterAdapter;
import twitter4j.TwitterListener;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class RegisterByTwitterFragment extends RegisterFragment implements TwitterCallbackListener {

    private AccessToken mAccessToken;
    /**
     * Set in gotOAuthRequestToken. Its being non-null tells onResume that the browser has already
     * been opened.
     */
    private RequestToken mRequestToken;
    private String mTwitterUserId;
    /**
     * Set only by onCallback. onResume reads it to tell a completed authorization apart from the
     * user returning without one.
     */
    private boolean mIsCallback = false;

    final AsyncTwitterFactory factory = new AsyncTwitterFactory();
    /**
     * A single asynchronous client per fragment; every reply arrives through listener rather than
     * as a return value.
     */
    final AsyncTwitter twitter = factory.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_register, container, false);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.trace();
        NavigationBar naviBar = (NavigationBar) getView().findViewById(R.id.navigationBar1);
        naviBar.setVisibility(View.GONE);
        registerMainContainer.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.GONE);
        loginMethodLayout.setVisibility(View.VISIBLE);
        loginMethodTextView.setText(R.string.twitter);
        twitter.addListener(listener);
        twitter.setOAuthConsumer(Utility.getTwitterConsumerKey(getActivity()),
                Utility.getTwitterConsumerSecret(getActivity()));
        // The result is delivered to gotOAuthRequestToken, which launches the browser.
        twitter.getOAuthRequestTokenAsync(getString(R.string.twitter_callback_register));
        showLoadingDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.trace();
    }

    @Override
    public void onCallback(String oAuthVerifier) {
        mIsCallback = true;
        // The verifier is valid only together with the request token it was issued for, so
        // mRequestToken must already be set.
        twitter.getOAuthAccessTokenAsync(mRequestToken, oAuthVerifier);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Twitter認証のActivityから戻ってきたときの制御
        if(!mIsCallback && mRequestToken != null){
            getActivity().finish();
        }
    }

    /**
     * TwitterListener
     */
    private final TwitterListener listener = new TwitterAdapter() {
        @Override
        public void gotOAuthRequestToken(RequestToken token) {
            Log.trace();
            mRequestToken = token;
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(mRequestToken.getAuthorizationURL()));
            // FLAG_ACTIVITY_NO_HISTORY keeps the browser page out of the back stack, so leaving it
            // returns here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        }
        @Override
        public void gotOAuthAccessToken(AccessToken token) {
            Log.trace();
            mAccessToken = token;
            // Its result arrives at verifiedCredentials.
            twitter.verifyCredentials();
        }
        @Override
        public void verifiedCredentials(User user) {
            Log.trace();
            // updateProfile sets mTwitterUserId before login is posted.
            updateProfile(user);
            final UserTwitter userTwitter = new UserTwitter();
            userTwitter.setTwitterId(String.valueOf(user.getId()));
            // Both the token and its secret are needed to authenticate OAuth 1.0a requests.
            userTwitter.setOauthToken(mAccessToken.getToken());
            userTwitter.setOauthTokenSecret(mAccessToken.getTokenSecret());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // login runs through mHandler instead of directly in the listener.
                    login(userTwitter);
                }
            });
        }
    };

    private void updateProfile(final User user) {
        Log.trace();
        mTwitterUserId = String.valueOf(user.getId());
        // Only the view update is posted to mHandler, while the id is stored immediately.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                nameEditText.setText(user.getName());
            }
        });
    }

    @Override
    protected void registButtonPressed() {
        super.registButtonPressed();

        Bundle args = new Bundle();
        UserTwitter user = new UserTwitter();
        user.setUserName(nameEditText.getText().toString());
        user.setMailAddress(mailEditText.getText().toString());
        user.setMale(genderSpinner.getSelectedItemPosition() == 0);
        user.setPrefectureId(prefectureSpinner.getSelectedItemPosition() + 1);
        user.setBirthYear(birthYearSpinner.getSelectedItemPosition() + 1900);
        user.setReceiveMail(receiveMailToggle.isChecked());
        user.setEnablePushNotification(enablePushToggle.isChecked());
        user.setTwitterId(mTwitterUserId);
        // Requires gotOAuthAccessToken to have run; a null mAccessToken throws here.
        user.setOauthToken(mAccessToken.getToken());
        user.setOauthTokenSecret(mAccessToken.getTokenSecret());
        args.putParcelable("USER", user);
        getLoaderManager().restartLoader(UserRegisterAsyncTaskLoader.ID, args,
                new RegisterLoader(this));
    }

    @Override
    protected void saveAuthenticate() {
        ResourceUtil res = ResourceUtil.getInstance(getActivity());
        // Marks Twitter as the login method and stores the id, token and secret under their own
        // keys.
        res.putPreferenceInteger("LOGIN_METHOD", AllaniaConstant.LoginMethod.TWITTER);
        res.putPreferenceStringCrypted("twitter_id", mTwitterUserId);
        res.putPreferenceStringCrypted("access_token", mAccessToken.getToken());
        res.putPreferenceStringCrypted("secret_token", mAccessToken.getTokenSecret());
    }

}
