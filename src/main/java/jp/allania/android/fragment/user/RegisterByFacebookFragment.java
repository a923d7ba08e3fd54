/*
 * Registers a user through Facebook login. onActivityCreated hides the form, shows the loading
 * dialog and opens a new read session asking for the email and user_birthday permissions. The
 * session callback is attached between onStart and onStop. Once the session is open, it asks for
 * the signed-in user's profile. An error response, a null user or any exception shows a toast and
 * finishes the activity. On success, the access token and user id are kept in fields, the form is
 * filled, and login is called. registButtonPressed later sends the form plus those two fields to
 * the register loader, and saveAuthenticate writes them to preferences.
 */
package jp.allania.android.fragment.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.Arrays;

import jp.allania.android.R;
import jp.allania.android.constant.AllaniaConstant;
import jp.allania.android.object.User.UserFacebook;
import jp.allania.android.task.UserRegisterAsyncTaskLoader;
import jp.allania.android.util.Log;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.view.NavigationBar;

// TODO getActrivity().finish() でいいのか？

public class RegisterByFacebookFragment extends RegisterFragment {

    final private static String TAG = RegisterByFacebookFragment.class.getSimpleName();
    /**
     * The same instance is passed to addCallback, removeCallback and the OpenRequest, so
     * removeCallback in onStop detaches exactly the object that was attached.
     */
    private Session.StatusCallback statusCallback = new SessionStatusCallback();
    /**
     * Both stay null until successFacebookConnect sets them, and both are read by
     * registButtonPressed and saveAuthenticate.
     */
    String mAccessToken;
    String mUserId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.trace();
        View root = inflater.inflate(R.layout.fragment_register, container, false);
        return root;
    }

    @Override
    public void onStart() {
        Log.trace();
        super.onStart();
        // onActivityCreated, which sets the active session through loginFacebook, runs before
        // onStart. On first start, the callback is therefore added to that new session.
        Session.getActiveSession().addCallback(statusCallback);
    }

    @Override
    public void onStop() {
        Log.trace();
        super.onStop();
        Session.getActiveSession().removeCallback(statusCallback);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.trace();
        super.onSaveInstanceState(outState);
        Session session = Session.getActiveSession();
        // Writes the active session's state into the bundle so it can be restored with the
        // fragment.
        Session.saveSession(session, outState);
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
        loginMethodTextView.setText(R.string.facebook);
        showLoadingDialog();
        loginFacebook();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.trace();
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the session, because OpenRequest(this) starts the Facebook login
        // for this fragment. Without this line the session would never leave its opening state.
        Session.getActiveSession().onActivityResult(getActivity(),
                requestCode, resultCode, data);
    }

    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            Log.d(TAG, "call(" + session + ", " + state + ", " + exception);
            // Only an opened session triggers the profile request. CLOSED_LOGIN_FAILED finishes
            // the activity, and every other state is ignored.
            if (session.isOpened()) {
                // The token is read now, while the session is open, and captured for use in the
                // asynchronous completion.
                final String accessToken = session.getAccessToken();
                Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
                    @Override
                    public void onCompleted(GraphUser user, Response response) {
                        Log.trace();
                        // The response arrives asynchronously, so the fragment may already be
                        // detached. Without an activity there is nothing to toast or finish.
                        if (getActivity() == null) {
                            return;
                        }
                        if (response.getError() != null) {
                            Log.d(TAG, "onComplete getError " + response.getError());
                            Toast.makeText(getActivity(), getString(R.string.error_message_other),
                                    Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        } else if (user == null) {
                            Log.d(TAG, "onComplete user is null ");
                            Toast.makeText(getActivity(), getString(R.string.error_message_other),
                                    Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        } else {
                            // Any exception here, including a birthday that fails to parse, is
                            // logged and ends like an error response.
                            try {
                                Log.d(TAG, "User = " + user.toString());
                                // Email is read as a raw property and cast to String, so it is
                                // null when the user did not grant that permission.
                                String email = (String) user.getProperty("email");
                                successFacebookConnect(accessToken, user.getName(),
                                        user.getId(), email, user.getBirthday());
                            } catch (Exception e) {
                                Log.d(TAG, "Catch Exception = " + e);
                                Toast.makeText(getActivity(), getString(R.string.error_message_other),
                                        Toast.LENGTH_SHORT).show();
                                getActivity().finish();
                            }
                        }
                    }
                });
            } else if (state == SessionState.CLOSED_LOGIN_FAILED) {
                getActivity().finish();
            }
        }
    }

	/**
	 * Builds the registration payload from the form and restarts the loader. restartLoader
	 * replaces any earlier run with the same ID, so pressing again resends with the current
	 * values.
	 */
	@Override
    protected void registButtonPressed() {
        super.registButtonPressed();

        Bundle args = new Bundle();
        UserFacebook user = new UserFacebook();
        user.setUserName(nameEditText.getText().toString());
        user.setMailAddress(mailEditText.getText().toString());
        // Spinner position 0 means male, and every other position means not male.
        user.setMale(genderSpinner.getSelectedItemPosition() == 0);
        // Prefecture ids start at 1, so position 0 maps to id 1 and position 12 to id 13.
        user.setPrefectureId(prefectureSpinner.getSelectedItemPosition() + 1);
        // Reverses the mapping in successFacebookConnect: position 85 gives 1985.
        user.setBirthYear(birthYearSpinner.getSelectedItemPosition() + 1900);
        user.setReceiveMail(receiveMailToggle.isChecked());
        user.setEnablePushNotification(enablePushToggle.isChecked());
        // These come from the successful connect and are null if it has not happened yet.
        user.setFacebookId(mUserId);
        user.setAccessToken(mAccessToken);
        args.putParcelable("USER", user);
        getLoaderManager().restartLoader(UserRegisterAsyncTaskLoader.ID, args,
                new RegisterLoader(this));
    }

    /**
     * Stores the token and id, derives a birth year, fills the form through mHandler and then
     * calls login with only the id and token. A NumberFormatException or substring failure is
     * thrown back to the profile callback, which handles it like an error.
     */
    private void successFacebookConnect(String accessToken, final String username,
            String userId, final String email, final String birthDay) {
        Log.trace();
        Log.d(TAG, "username = " + username + ", userId = "
                + userId + ", email = " + email + ", birthDay = " + birthDay);
        mAccessToken = accessToken;
        mUserId = userId;
        final int birthYear;
        if (birthDay != null) {
            // Takes everything from index 6 onward. For "03/15/1985" that is "1985", giving 1985.
            birthYear = Integer.parseInt(birthDay.substring(6));
        } else {
            birthYear = 1970;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                nameEditText.setText(username);
                mailEditText.setText(email);
                // Selection index is year minus 1900, so 1985 selects position 85 and the default
                // 1970 selects position 70.
                birthYearSpinner.setSelection(birthYear - 1900);
            }
        });
        UserFacebook user = new UserFacebook();
        user.setFacebookId(userId);
        user.setAccessToken(accessToken);
        login(user);
    }

    @Override
    protected void saveAuthenticate() {
        Log.trace();
        ResourceUtil res = ResourceUtil.getInstance(getActivity());
        // Marks Facebook as the login method so the stored id and token are read under the right
        // keys.
        res.putPreferenceInteger("LOGIN_METHOD", AllaniaConstant.LoginMethod.FACEBOOK);
        res.putPreferenceStringCrypted("facebook_id", mUserId);
        res.putPreferenceStringCrypted("access_token", mAccessToken);
    }

    private void loginFacebook() {
        // OpenRequest bound to this fragment is why onActivityResult must forward results to the
        // session.
        Session.OpenRequest openRequest = new Session.OpenRequest(this).setCallback(statusCallback);
        openRequest.setPermissions(Arrays.asList("email", "user_birthday"));
        // A fresh session is built on each call and made active before opening, so the earlier
        // session is replaced.
        Session session = new Session.Builder(getActivity()).build();
        Session.setActiveSession(session);
        session.openForRead(openRequest);
    }
}
