/*
 * Edits the signed-in user's profile and login method (mail with password, Twitter, or Facebook),
 * then saves the changes through a chain of loaders. On creation it reads the stored login method
 * from preferences and loads the user into the form. Choosing another method in the spinner starts
 * that provider's connect flow, whose result is kept as a pending user object. Update builds the
 * request from the form and runs the edit loader. For a social account it then runs the matching
 * connect loader, and once every step succeeds it stores the credentials and finishes the
 * activity. The pending user's type decides which branch each later step takes.
 */
package jp.allania.android.fragment.user;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.allania.android.R;
import jp.allania.android.activity.user.EditUserTwitterConnectActivity;
import jp.allania.android.constant.AllaniaConstant;
import jp.allania.android.fragment.BaseFragment;
import jp.allania.android.fragment.dialog.ConfirmDialogFragment;
import jp.allania.android.object.User.UserBase;
import jp.allania.android.object.User.UserBasic;
import jp.allania.android.object.User.UserFacebook;
import jp.allania.android.object.User.UserTwitter;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.task.AsyncResult;
import jp.allania.android.task.ConnectFacebookAsyncTaskLoader;
import jp.allania.android.task.ConnectTwitterAsyncTaskLoader;
import jp.allania.android.task.UserAsyncTaskLoader;
import jp.allania.android.task.UserEditAsyncTaskLoader;
import jp.allania.android.task.loader.ConnectFacebookLoader;
import jp.allania.android.task.loader.ConnectTwitterLoader;
import jp.allania.android.task.loader.AllaniaLoaderCallback;
import jp.allania.android.task.loader.UserEditLoader;
import jp.allania.android.task.loader.UserLoader;
import jp.allania.android.util.Log;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.view.NavigationBar;

public class EditUserFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, ConfirmDialogFragment.OnConfirmListener,
		AllaniaLoaderCallback {
	private static final String TAG = EditUserFragment.class.getSimpleName();

	/**
	 * Positions in the login-method spinner, not stored preference values; their order (basic,
	 * Twitter, Facebook) differs from the order of the AllaniaConstant.LoginMethod values.
	 */
	private static final int LOGIN_METHOD_BASIC = 0;

	private static final int LOGIN_METHOD_TWITTER = 1;

	private static final int LOGIN_METHOD_FACEBOOK = 2;

	private TextView prefectureTextView;

	private Spinner prefectureSpinner;

	private TextView birthYearTextView;

	private Spinner birthYearSpinner;

	private TextView loginMethodTextView;

	private Spinner loginMethodSpinner;

	private TextView genderTextView;

	private Spinner genderSpinner;

	private EditText nameEditText;

	private EditText mailEditText;

	private ToggleButton receiveMailToggle;

	private ToggleButton enablePushToggle;

	private EditText passwordEditText;

	/**
	 * Login method read from preferences in onActivityCreated and not reassigned afterwards, so it
	 * always means the method in force before this edit; a spinner choice only starts a flow when
	 * it differs from this value.
	 */
	private int currentLoginMethod;

	/**
	 * Pending user to submit: null, a UserBasic, a UserTwitter from the connect activity, or a
	 * UserFacebook from the session callback; its runtime type drives validation, the loader chain
	 * and saveAuthenticate.
	 */
	private UserBase mUpdateUser;

	/**
	 * Created with the fragment, so it posts to the thread that built the fragment; used to fill
	 * the form after the user load.
	 */
	private final Handler mHandler = new Handler();

	private final String TAG_BASIC_AUTH = "BASIC_AUTH";

	private final Session.StatusCallback statusCallback = new SessionStatusCallback();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_edituser, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.trace();
		Log.d(TAG, "savedInstanceState = " + savedInstanceState);
		super.onActivityCreated(savedInstanceState);

		// find view
		Button prefectureButton = (Button) getView().findViewById(
				R.id.prefectureButton);
		Button genderButton = (Button) getView()
				.findViewById(R.id.genderButton);
		Button birthYearButton = (Button) getView().findViewById(
				R.id.birthYearButton);
		Button receiveMailButton = (Button) getView().findViewById(
				R.id.receiveMailButton);
		Button loginMethodButton = (Button) getView().findViewById(
				R.id.loginMethodButton);
		Button enablePushNotificationButton = (Button) getView()
				.findViewById(R.id.enablePushNotificationButton);

		// set onclick
		prefectureButton.setOnClickListener(this);
		genderButton.setOnClickListener(this);
		birthYearButton.setOnClickListener(this);
		receiveMailButton.setOnClickListener(this);
		loginMethodButton.setOnClickListener(this);
		enablePushNotificationButton.setOnClickListener(this);

		List<String> birthYearList = new ArrayList<String>();
		// Years 1900 to 2011 inclusive, so spinner index = year - 1900; index 70 selected below is
		// 1970, and updateButtonPressed and the load callback rely on this same offset.
		for (int i = 1900; i < 2012; i++) {
			birthYearList.add(String.valueOf(i));
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, birthYearList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// set up spinner
		birthYearSpinner = (Spinner) getView()
				.findViewById(R.id.birthYearSpinner);
		birthYearSpinner.setAdapter(adapter);
		birthYearSpinner.setOnItemSelectedListener(this);
		birthYearSpinner.setSelection(70);

		prefectureSpinner = (Spinner) getView().findViewById(
				R.id.prefectureSpinner);
		prefectureSpinner.setOnItemSelectedListener(this);
		// Prefecture ids are stored as spinner position + 1, so index 12 here corresponds to id
		// 13.
		prefectureSpinner.setSelection(12);

		genderSpinner = (Spinner) getView().findViewById(R.id.genderSpinner);
		genderSpinner.setOnItemSelectedListener(this);

		loginMethodSpinner = (Spinner) getView().findViewById(
				R.id.loginMethodSpinner);
		loginMethodSpinner.setOnItemSelectedListener(this);

		// find view
		loginMethodTextView = (TextView) getView().findViewById(
				R.id.loginMethodTextView);
		nameEditText = (EditText) getView().findViewById(R.id.NameEditText);
		mailEditText = (EditText) getView().findViewById(
				R.id.editText_mailaddress);
		receiveMailToggle = (ToggleButton) getView().findViewById(
				R.id.receiveMailToggleButton);
		enablePushToggle = (ToggleButton) getView().findViewById(
				R.id.enablePushNotificationToggleButton);
		genderTextView = (TextView) getView().findViewById(
				R.id.genderTextView);
		prefectureTextView = (TextView) getView().findViewById(
				R.id.prefectureTextView);
		birthYearTextView = (TextView) getView().findViewById(
				R.id.birthYearTextView);
		passwordEditText = (EditText) getView().findViewById(
				R.id.passwordEditText);

		// set onclick
		Button withDrawButton = (Button) getView().findViewById(
				R.id.withdrawButton);
		withDrawButton.setOnClickListener(this);

		// set up navigation bar
		NavigationBar naviBar = (NavigationBar) getView().findViewById(
				R.id.navigationBar1);
		naviBar.setTitleText(getString(R.string.edit_user));
		naviBar.setRightButtonText(getString(R.string.str_update));
		naviBar.setRightButtonOnClickListener(this);
		naviBar.setLeftButtonOnClickListener(this);
		naviBar.setLeftButtonText(getString(R.string.str_back));

		currentLoginMethod = new ResourceUtil(getActivity())
				.getPreferenceInteger("LOGIN_METHOD", AllaniaConstant.LoginMethod.MAIL_ADDRESS);

		// Must run after the spinners are bound, since it selects a spinner item and hides or
		// shows the password layout.
		resetLoginMethod();

		// load user info
		showLoadingDialog();
		// Its result arrives in onLoaderFinished under UserLoader.LOADER_ID, which fills the form
		// and hides this dialog.
		getLoaderManager().initLoader(UserLoader.LOADER_ID, null,
				new UserLoader(getActivity(), this));

	}

	/**
	 * Puts the spinner back on the stored method and drops any pending user. Because the selection
	 * then equals currentLoginMethod, the onItemSelected it triggers starts no connect flow; an
	 * unrecognised stored value changes only the pending user.
	 */
	private void resetLoginMethod() {
		// set login method (stored value: 1 = basic, 2 = facebook, 3 = twitter)
		switch (currentLoginMethod) {
		case AllaniaConstant.LoginMethod.MAIL_ADDRESS:
			getView().findViewById(R.id.passwordLayout).setVisibility(
					View.VISIBLE);
			loginMethodSpinner.setSelection(LOGIN_METHOD_BASIC);
			break;
		case AllaniaConstant.LoginMethod.FACEBOOK:
			getView().findViewById(R.id.passwordLayout).setVisibility(
					View.GONE);
			loginMethodSpinner.setSelection(LOGIN_METHOD_FACEBOOK);
			break;
		case AllaniaConstant.LoginMethod.TWITTER:
			getView().findViewById(R.id.passwordLayout).setVisibility(
					View.GONE);
			loginMethodSpinner.setSelection(LOGIN_METHOD_TWITTER);
			break;
		}

		setUser(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.trace();

		// The Twitter connect activity hands its result back through encrypted preferences; they
		// are read here when this fragment resumes after that activity closes.
		ResourceUtil res = new ResourceUtil(getActivity());
		// twitter
		String twitterUserId = res
				.getPreferenceStringCrypted("twitter_id", null);
		if (twitterUserId != null) {
			UserTwitter ut = new UserTwitter();
			ut.setTwitterId(twitterUserId);
			ut.setOauthToken(res.getPreferenceStringCrypted("access_token",
					null));
			ut.setOauthTokenSecret(res.getPreferenceStringCrypted(
					"secret_token", null));
			setUser(ut);
			// remove preference
			res.removePreference("twitter_id");
			res.removePreference("access_token");
			res.removePreference("secret_token");
		} else {
			// Twitter was chosen but no account came back (for example the user left the connect
			// screen), so the spinner is reverted to the stored method.
			if (currentLoginMethod != AllaniaConstant.LoginMethod.TWITTER
					&& loginMethodSpinner.getSelectedItemPosition() == LOGIN_METHOD_TWITTER) {
				resetLoginMethod();
			}
		}
	}

	@Override
	public void onStart() {
		Log.trace();
		super.onStart();
		// The status callback is attached only while the fragment is started, so Facebook state
		// changes reach it only between onStart and onStop.
		Session session = Session.getActiveSession();
		Log.d(TAG, "onStart Session = " + session);
		if (session != null) {
			session.addCallback(statusCallback);
		}
	}

	@Override
	public void onStop() {
		Log.trace();
		super.onStop();
		Session session = Session.getActiveSession();
		Log.d(TAG, "onStop Session = " + session);
		if (session != null) {
			session.removeCallback(statusCallback);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.trace();
		Session session = Session.getActiveSession();
		Session.saveSession(session, outState);
		super.onSaveInstanceState(outState);
		Log.d(TAG, "onSaveInstanceState Session = " + session);
		Log.d(TAG, "savedInstanceState = " + outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.trace();
		Log.d(TAG, "onActivityResult#requestCode = " + requestCode
				+ ", resultCode = " + resultCode);

		// cancel
		if (resultCode == Activity.RESULT_CANCELED) {
			hideLoadingDialog();
		}

		if (Session.getActiveSession() != null) {
			// Forwards the login result to the Facebook session, which then calls statusCallback
			// with the new state.
			Session.getActiveSession().onActivityResult(getActivity(),
					requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View view) {
		Log.d(TAG, "onClick " + view);
		switch (view.getId()) {
		// Each row button forwards its click to the spinner or toggle it wraps, so tapping
		// anywhere in the row opens it.
		case R.id.prefectureButton:
			// spinner
			prefectureSpinner.performClick();
			break;
		case R.id.loginMethodButton:
			// spinner
			loginMethodSpinner.performClick();
			break;
		case R.id.genderButton:
			// spinner
			genderSpinner.performClick();
			break;
		case R.id.birthYearButton:
			// spinner
			birthYearSpinner.performClick();
			break;
		case R.id.receiveMailButton:
			// togglebutton
			receiveMailToggle.performClick();
			break;
		case R.id.enablePushNotificationButton:
			// togglebutton
			enablePushToggle.performClick();
			break;
		case R.id.withdrawButton:
			// Drops any pending connected account and restores the stored method before leaving
			// for the withdraw screen.
			resetLoginMethod();
			WithdrawFragment fragment = new WithdrawFragment();
			pushFragment(fragment);
			break;
		// navigation bar
		case R.id.navigationBarLeftButton:
			getActivity().onBackPressed();
			break;
		case R.id.navigationBarRightButton:
			updateButtonPressed();
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> spinner, View itemView, int position,
			long id) {
		// Also fires for programmatic setSelection calls, such as those in resetLoginMethod and
		// the user-load callback, so the labels always mirror the current selection.
		Log.trace();
		Log.d(TAG, "onItemSelected " + spinner + ", " + itemView + ", "
				+ position + ", " + id);
		String item = spinner.getSelectedItem().toString();
		switch (spinner.getId()) {
		case R.id.prefectureSpinner:
			prefectureTextView.setText(item);
			break;
		case R.id.loginMethodSpinner:
			loginMethodSpinnerSelected(position);
			loginMethodTextView.setText(item);
			break;
		case R.id.genderSpinner:
			genderTextView.setText(item);
			break;
		case R.id.birthYearSpinner:
			birthYearTextView.setText(item);
			break;
		}
	}

	/**
	 * Starts the chosen provider's flow only when it differs from currentLoginMethod; reselecting
	 * the stored method does nothing here.
	 */
	private void loginMethodSpinnerSelected(int pos) {
		switch (pos) {
		case LOGIN_METHOD_BASIC:
			// basic
			// mail + password
			if (currentLoginMethod != AllaniaConstant.LoginMethod.MAIL_ADDRESS) {
				useBasicAuth();
			}
			break;
		case LOGIN_METHOD_TWITTER:
			// twitter
			if (currentLoginMethod != AllaniaConstant.LoginMethod.TWITTER) {
				useTwitterAuth();
			}
			break;
		case LOGIN_METHOD_FACEBOOK:
			// facebook
			if (currentLoginMethod != AllaniaConstant.LoginMethod.FACEBOOK) {
				useFacebookAuth();
			}
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		Log.trace();

	}

	/**
	 * Shows the password fields and a confirm dialog. The dialog callbacks only trace, so the
	 * switch takes effect on Update, where a null pending user becomes a UserBasic.
	 */
	private void useBasicAuth() {
		// alert
		getView().findViewById(R.id.passwordLayout).setVisibility(View.VISIBLE);
		if (currentLoginMethod != AllaniaConstant.LoginMethod.MAIL_ADDRESS) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			Fragment prev = getFragmentManager().findFragmentByTag(
					"ConfirmDialogFragment");
			// Removes an earlier confirm dialog with the same tag so repeated selections do not
			// stack dialogs.
			if (prev != null) {
				ft.remove(prev);
			}
			Bundle args = new Bundle();
			args.putString("MESSAGE", getString(R.string.use_basic_auth_message));
			args.putString("TAG", TAG_BASIC_AUTH);
			ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment();
			// Makes this fragment the dialog's target so its confirm and cancel buttons call back
			// into onConfirmButtonClick and onCancelButtonClick.
			dialogFragment.setTargetFragment(this, 0);
			dialogFragment.setArguments(args);
			dialogFragment.show(ft, "ConfirmDialogFragment");
		}
	}

	/**
	 * The loading dialog stays up until onResume, or a cancelled result in onActivityResult, after
	 * the connect activity returns.
	 */
	private void useTwitterAuth() {
		getView().findViewById(R.id.passwordLayout).setVisibility(View.GONE);
		showLoadingDialog();
		loginTwitter();
	}

	private void loginTwitter() {
		Intent intent = new Intent(getActivity(),
				EditUserTwitterConnectActivity.class);
		startActivity(intent);
	}

	private void useFacebookAuth() {
		getView().findViewById(R.id.passwordLayout).setVisibility(View.GONE);
		loginFacebook();
	}

	/**
	 * Builds a fresh session, makes it the active one and opens it for read with the email and
	 * birthday permissions; the outcome comes back through onActivityResult and then
	 * statusCallback.
	 */
	private void loginFacebook() {
		Log.trace();
		Session.OpenRequest openRequest = new Session.OpenRequest(this)
				.setCallback(statusCallback);
		openRequest.setPermissions(Arrays.asList("email", "user_birthday"));
		Session session = new Session.Builder(getActivity()).build();
		Session.setActiveSession(session);
		session.openForRead(openRequest);
	}

	/**
	 * Only records the Facebook account as the pending user; nothing is sent until Update is
	 * pressed.
	 */
	private void successFacebookConnect(String accessToken, String userId) {
		Log.trace();
		UserFacebook user = new UserFacebook();
		user.setFacebookId(userId);
		user.setAccessToken(accessToken);
		setUser(user);
	}

	@Override
	public void onConfirmButtonClick(String tag, Bundle data) {
		Log.trace();
	}

	@Override
	public void onCancelButtonClick(String tag, Bundle data) {
		Log.trace();
	}

	/**
	 * Reads the pending user, so it must run after updateButtonPressed calls setUser. Password
	 * checks apply only to a UserBasic: the trimmed password and confirmation must match, and an
	 * empty password is rejected when switching from another method. The mail address is required
	 * for every type.
	 */
	private boolean validateForm() {
		Log.trace();
		UserBase updateUser = getUser();
		if (updateUser instanceof UserBasic) {
			EditText confirmPasswordEditText = (EditText) getView()
				.findViewById(R.id.confirmPasswordEditText);
			String password = passwordEditText.getText().toString().trim();
			String confirmPassword = confirmPasswordEditText.getText().toString().trim();
			if (!password.equals(confirmPassword)) {
				Toast.makeText(
						getActivity(),
						getString(R.string.error_not_equal_password),
						Toast.LENGTH_LONG).show();
				return false;
			}
			// switching to basic auth requires a new password
			if (currentLoginMethod != AllaniaConstant.LoginMethod.MAIL_ADDRESS && passwordEditText.getText().length() == 0) {
				Toast.makeText(getActivity(), getString(R.string.error_empty_password), Toast.LENGTH_LONG).show();
				return false;
			}
		}

		if (mailEditText.getText().length() == 0) {
			Toast.makeText(getActivity(), getString(R.string.error_empty_mail),
					Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	private void updateButtonPressed() {
		Log.trace();
		showLoadingDialog();
		// A null pending user (no provider switch made) is submitted as a UserBasic.
		UserBase updateUser = getUser();
		if (updateUser == null) {
			updateUser = new UserBasic();
		}
		Log.d(TAG, "User = " + updateUser);
		updateUser.setUserName(nameEditText.getText().toString());
		updateUser.setMailAddress(mailEditText.getText().toString());
		// Gender position 0 means male; the load callback maps back with the same rule.
		updateUser.setMale(genderSpinner.getSelectedItemPosition() == 0);

		// Inverse of the load mapping: position 12 gives prefecture id 13, and birth-year position
		// 70 gives 1970.
		updateUser.setPrefectureId(prefectureSpinner.getSelectedItemPosition() + 1);
		updateUser.setBirthYear(birthYearSpinner.getSelectedItemPosition() + 1900);
		updateUser.setReceiveMail(receiveMailToggle.isChecked());
		updateUser.setEnablePushNotification(enablePushToggle.isChecked());

		if (passwordEditText != null && passwordEditText.getText() != null) {
			String password = passwordEditText.getText().toString();
			// An empty password field leaves the UserBasic's password unset rather than setting an
			// empty one.
			if (updateUser instanceof UserBasic && password != null && password.length() > 0) {
				((UserBasic) updateUser).setPassword(passwordEditText.getText().toString());
			}
		}

		// Stored before validating because validateForm reads the pending user back through
		// getUser.
		setUser(updateUser);

		if (!validateForm()) {
			hideLoadingDialog();
		} else {
			Bundle args = new Bundle();
			args.putParcelable("USER", updateUser);
			// restartLoader rather than initLoader, so each press starts a new edit request with
			// the current form values.
			getLoaderManager()
			.restartLoader(UserEditLoader.LOADER_ID, args,
					new UserEditLoader(getActivity(), this));

		}
	}

	/**
	 * Dispatches on the loader id. Any error stops the chain, but only the loader's own exception
	 * type is shown as a toast. A successful edit by a Twitter or Facebook user chains into the
	 * connect loader, while a basic edit or a successful connect falls through to saving the
	 * credentials and finishing the activity.
	 */
	@Override
	public void onLoaderFinished(Loader<AsyncResult<?>> loader,
			AsyncResult<?> result) {
		Log.trace();
		// Hidden first for every result; the chaining branches show it again for the next loader.
		hideLoadingDialog();
		if (loader.getId() == UserEditLoader.LOADER_ID) {
			if (result.getException() != null) {
				Exception e = result.getException();
				if (e instanceof UserEditAsyncTaskLoader.UserEditException) {
					Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
				}
				return;
			} else {

				// twitter
				UserBase updateUser = getUser();
				if (updateUser instanceof UserTwitter) {
					// call twitter connect
					Bundle args = new Bundle();
					args.putParcelable("USER", updateUser);
					getLoaderManager()
					.restartLoader(ConnectTwitterLoader.LOADER_ID, args,
							new ConnectTwitterLoader(getActivity(), this));

					showLoadingDialog();
					return;
				} else if (updateUser instanceof UserFacebook) {
					Bundle args = new Bundle();
					args.putParcelable("USER", updateUser);
					getLoaderManager()
					.restartLoader(ConnectFacebookLoader.LOADER_ID, args,
							new ConnectFacebookLoader(getActivity(), this));

					showLoadingDialog();
					return;
				}
			}
		} else if (loader.getId() == UserLoader.LOADER_ID) {
			if (result.getException() != null) {
				Exception e = result.getException();
				if (e instanceof UserAsyncTaskLoader.UserLoaderException) {
					Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
				}
				Log.d(TAG, "Exception " + result.getException());
				return;
			}
			// Successful user loads only fill the form and return, so they never reach the
			// save-and-finish step.
			final UserBase user = (UserBase) result.getData();
			Log.d(TAG, "User = " + user.toString());
			// Posted to the handler so the widgets are updated after this callback returns;
			// indices reverse the update mapping, e.g. birth year 1970 selects index 70.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					birthYearSpinner.setSelection(user.getBirthYear() - 1900);
					prefectureSpinner.setSelection(user.getPrefectureId() - 1);
					nameEditText.setText(user.getUserName());
					mailEditText.setText(user.getMailAddress());
					receiveMailToggle.setChecked(user.isReceiveMail());
					enablePushToggle.setChecked(user.isEnablePushNotification());
					genderSpinner.setSelection(user.isMale() ? 0 : 1);
				}
			});
			return;
		} else if (loader.getId() == ConnectTwitterLoader.LOADER_ID) {
			if (result.getException() != null) {
				Exception e = result.getException();
				if (e instanceof ConnectTwitterAsyncTaskLoader.ConnectTwitterException) {
					Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
				}
				Log.d(TAG, "Exception " + result.getException());
				// After a failed connect the spinner goes back to the stored method and the
				// pending account is discarded.
				resetLoginMethod();
				return;
			}
		} else if (loader.getId() == ConnectFacebookLoader.LOADER_ID) {
			if (result.getException() != null) {
				Exception e = result.getException();
				if (e instanceof ConnectFacebookAsyncTaskLoader.ConnectFacebookException) {
					Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
				}

				Log.d(TAG, "Exception " + result.getException());
				resetLoginMethod();
				return;
			}
		}

		saveAuthenticate();
		Toast.makeText(getActivity(), getString(R.string.success_edit_user), Toast.LENGTH_SHORT).show();
		getActivity().finish();

	}

	@Override
	public void onLoaderReset(Loader<AsyncResult<?>> loader) {

	}

	/**
	 * Stores the login method and its credentials in encrypted preferences by pending-user type;
	 * any other type, including a UserBasic, takes the mail-and-password branch. Then it copies
	 * the new name into the local user row whose id is the stored KEY_USER_ID (0 if absent).
	 */
	private void saveAuthenticate() {
		ResourceUtil res = ResourceUtil.getInstance(getActivity());
		UserBase updateUser = getUser();

		if (updateUser instanceof UserTwitter) {
			res.putPreferenceInteger("LOGIN_METHOD", AllaniaConstant.LoginMethod.TWITTER);
			res.putPreferenceStringCrypted("twitter_id",
					((UserTwitter) updateUser).getTwitterId());
			res.putPreferenceStringCrypted("access_token",
					((UserTwitter) updateUser).getOauthToken());
			res.putPreferenceStringCrypted("secret_token",
					((UserTwitter) updateUser).getOauthTokenSecret());
		} else if (updateUser instanceof UserFacebook) {
			res.putPreferenceInteger("LOGIN_METHOD", AllaniaConstant.LoginMethod.FACEBOOK);
			res.putPreferenceStringCrypted("facebook_id",
					((UserFacebook) updateUser).getFacebookId());
			res.putPreferenceStringCrypted("access_token",
					((UserFacebook) updateUser).getAccessToken());
		} else {
			res.putPreferenceInteger("LOGIN_METHOD", AllaniaConstant.LoginMethod.MAIL_ADDRESS);
			res.putPreferenceStringCrypted("mailaddress",
					updateUser.getMailAddress());
			res.putPreferenceStringCrypted("password",
					((UserBasic) updateUser).getPassword());
		}
		// contentprovider update
		// UserId
		int userId = res.getPreferenceInteger("KEY_USER_ID", 0);

		String where = "id = ? ";
		String[] selectionArgs = new String[] { String.valueOf(userId) };

		ContentValues contentValues = new ContentValues();
		contentValues.put("name", updateUser.getUserName());

		getActivity().getContentResolver().update(AllaniaProvider.User.CONTENTS_URI, contentValues, where, selectionArgs);

	}

	/**
	 * Receives Facebook session state changes while the fragment is started or while a login
	 * opened by loginFacebook is running.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			Log.d(TAG, "call(" + session + ", " + state + ", " + exception);

			// facebook
			if (session.isOpened()) {
				final String accessToken = session.getAccessToken();
				// Fetches the account for the opened session to get the user id that goes into the
				// pending UserFacebook together with this token.
				Request.executeMeRequestAsync(session,
						new Request.GraphUserCallback() {

							@Override
							public void onCompleted(GraphUser user,
									Response response) {
								Log.trace();
								// A request error or a missing user ends the whole edit screen,
								// not just the Facebook switch.
								if (response.getError() != null) {
									Log.d(TAG, "onComplete getError " + response.getError());
									Toast.makeText(getActivity(), getString(R.string.error_message_other), Toast.LENGTH_SHORT).show();
									getActivity().finish();
								} else if (user == null) {
									Log.d(TAG, "onComplete user is null ");
									Toast.makeText(getActivity(), getString(R.string.error_message_other), Toast.LENGTH_SHORT).show();
									getActivity().finish();
								} else {
									try {
										successFacebookConnect(accessToken,
												user.getId());
									} catch (Exception e) {
										Log.d(TAG, "Catch Exception = " + e);
									}
								}
							}
						});
			} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
				// err
				getActivity().finish();
			}
		}

	}

	private void setUser(UserBase user) {
		Log.trace();
		Log.d(TAG, "setUser#User = " + user);
		mUpdateUser = user;
	}

	private UserBase getUser() {
		Log.trace();
		return mUpdateUser;
	}
}
