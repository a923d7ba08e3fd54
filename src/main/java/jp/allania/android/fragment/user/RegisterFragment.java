/*
 * Registration screen: it wires a form of name, mail and password fields, gender, prefecture and
 * birth-year pickers and two toggles, and hands network work to background loaders whose results
 * come back through RegisterCallbacks and LoginCallbacks. Each labelled button forwards its tap to
 * a spinner or toggle, and each spinner's choice is copied into a matching label by
 * onItemSelected. A login started by login() ends in LoginCallbacks: success saves authentication
 * and moves to TabLayoutActivity, a LoginException reveals the registration form, and any other
 * failure shows a generic toast. A registration result ends in RegisterCallbacks, which on success
 * saves authentication and pushes RegisteredFragment.
 */
package jp.allania.android.fragment.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import jp.allania.android.R;
import jp.allania.android.activity.TabLayoutActivity;
import jp.allania.android.fragment.BaseFragment;
import jp.allania.android.fragment.dialog.WebViewDialogFragment;
import jp.allania.android.object.User.UserBase;
import jp.allania.android.task.AsyncResult;
import jp.allania.android.task.LoginAsyncTaskLoader;
import jp.allania.android.task.UserRegisterAsyncTaskLoader;
import jp.allania.android.util.Log;
import jp.allania.android.util.Utility;
import jp.allania.android.view.NavigationBar;

/**
 * ユーザー登録画面です。
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener, LoginLoaderCallbacks,
		AllaniaRegisterLoaderCallbacks,
		AdapterView.OnItemSelectedListener {

	/* ========== Const ========== */
	/**
	 * ログ用Tag
	 */
	private static final String TAG = RegisterFragment.class.getSimpleName();

	/* ========== View ========== */
	protected LinearLayout passwordLayout;
	/**
	 * The view fields are assigned only in onActivityCreated, so they are null before that
	 * callback, and any method that touches them must run after it.
	 */
	protected FrameLayout loginMethodLayout;
	protected TextView loginMethodTextView;
	protected EditText nameEditText;
	protected EditText mailEditText;
	protected EditText passwordEditText;
	protected Spinner birthYearSpinner;
	protected Spinner prefectureSpinner;
	protected Spinner genderSpinner;
	protected View registerMainContainer;
	protected ToggleButton enablePushToggle;
	protected ToggleButton receiveMailToggle;
	protected TextView genderTextView;
	protected TextView prefectureTextView;
	protected TextView birthYearTextView;

	/**
	 * UIスレッドにTaskを投げるためのhandlerです。
	 */
	protected Handler mHandler = new Handler();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Every lookup goes through getView(), so this relies on the fragment already having its
		// view; an id missing from the layout gives null and fails on setOnClickListener below.
		Button useOfTermsButton = (Button) getView().findViewById(R.id.useOfTermsButton);
		Button memberOfTermsButton = (Button) getView().findViewById(R.id.memberOfTermsButton);
		Button registButton = (Button) getView().findViewById(R.id.registButton);
		Button genderButton = (Button) getView().findViewById(R.id.genderButton);
		Button prefectureButton = (Button) getView().findViewById(R.id.prefectureButton);
		Button birthYearButton = (Button) getView().findViewById(R.id.birthYearButton);
		Button receiveMailButton = (Button) getView().findViewById(R.id.receiveMailButton);
		Button enablePushToggleButton = (Button) getView().findViewById(R.id.enablePushNotificationButton);

		// All eight buttons share this fragment as their listener, and onClick tells them apart by
		// view id.
		useOfTermsButton.setOnClickListener(this);
		memberOfTermsButton.setOnClickListener(this);
		registButton.setOnClickListener(this);
		genderButton.setOnClickListener(this);
		prefectureButton.setOnClickListener(this);
		birthYearButton.setOnClickListener(this);
		receiveMailButton.setOnClickListener(this);
		enablePushToggleButton.setOnClickListener(this);

		// Builds the years 1900 through 2011 as strings: the loop stops before 2012, giving 112
		// entries at indices 0 to 111.
		List<String> yearList = new ArrayList<String>();
		for (int i = 1900; i < 2012; i++) {
			yearList.add(String.valueOf(i));
		}

		// The closed spinner uses the app's spinner_textview row, while the opened list uses the
		// platform's stock dropdown row.
		ArrayAdapter<String> yearArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_textview,
				yearList);
		yearArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		birthYearSpinner = (Spinner) getView().findViewById(R.id.birthYearSpinner);
		birthYearSpinner.setAdapter(yearArrayAdapter);
		birthYearSpinner.setOnItemSelectedListener(this);
		// Index 70 in the list above holds 1900 + 70, so the picker starts on 1970.
		birthYearSpinner.setSelection(70);

		prefectureSpinner = (Spinner) getView().findViewById(R.id.prefectureSpinner);
		prefectureSpinner.setOnItemSelectedListener(this);
		// No adapter is set on this spinner here, so its entries come from the layout; position 12
		// is the thirteenth of them.
		prefectureSpinner.setSelection(12);

		genderSpinner = (Spinner) getView().findViewById(R.id.genderSpinner);
		genderSpinner.setOnItemSelectedListener(this);

		passwordLayout = (LinearLayout) getView().findViewById(R.id.passwordLayout);
		loginMethodLayout = (FrameLayout) getView().findViewById(R.id.loginMethodLayout);
		loginMethodTextView = (TextView) getView().findViewById(R.id.loginMethodTextView);
		nameEditText = (EditText) getView().findViewById(R.id.NameEditText);
		mailEditText = (EditText) getView().findViewById(R.id.editText_mailaddress);
		passwordEditText = (EditText) getView().findViewById(R.id.editText_password);
		receiveMailToggle = (ToggleButton) getView().findViewById(R.id.receiveMailToggleButton);
		enablePushToggle = (ToggleButton) getView().findViewById(R.id.enablePushNotificationToggleButton);
		genderTextView = (TextView) getView().findViewById(R.id.genderTextView);
		prefectureTextView = (TextView) getView().findViewById(R.id.prefectureTextView);
		birthYearTextView = (TextView) getView().findViewById(R.id.birthYearTextView);
		registerMainContainer = getView().findViewById(R.id.registerMainContainer);
	}

	@Override
	public void onClick(View view) {
		Log.d(TAG, "onClick " + view);
		// The labelled buttons call performClick on the matching spinner or toggle, so it opens
		// its list or flips as if it had been tapped directly.
		switch (view.getId()) {
			case R.id.prefectureButton:
				prefectureSpinner.performClick();
			break;
			case R.id.registButton:
				registButtonPressed();
			break;
			case R.id.genderButton:
				genderSpinner.performClick();
			break;
			case R.id.birthYearButton:
				birthYearSpinner.performClick();
			break;
			case R.id.receiveMailButton:
				receiveMailToggle.performClick();
			break;
			case R.id.enablePushNotificationButton:
				enablePushToggle.performClick();
			break;
			case R.id.memberOfTermsButton:
				showMemberTerms();
			break;
			case R.id.useOfTermsButton:
				showTermOfService();
			break;
			default:
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Takes the text of the parent's current selection rather than using position, and copies
		// it into the label matching the spinner's id; any other AdapterView reaching this
		// listener is ignored.
		String selectedString = parent.getSelectedItem().toString();

		switch (parent.getId()) {
			case R.id.prefectureSpinner:
				prefectureTextView.setText(selectedString);
			break;
			case R.id.genderSpinner:
				genderTextView.setText(selectedString);
			break;
			case R.id.birthYearSpinner:
				birthYearTextView.setText(selectedString);
			break;
			default:
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	protected void showTermOfService() {
		// The address is the base URL followed by a path string resource; showMemberTerms differs
		// only in which path resource it appends.
		String raw = Utility.getBaseUrl(getActivity()) + getString(R.string.uri_path_term_of_use);
		showWebViewDialog(raw);
	}

	protected void showMemberTerms() {
		String raw = Utility.getBaseUrl(getActivity()) + getString(R.string.uri_path_term_of_member);
		showWebViewDialog(raw);
	}

	private void showWebViewDialog(String url) {
		// Any dialog already shown under the same tag is removed in this transaction, so repeated
		// taps leave at most one terms dialog; show() then adds the new dialog and commits the
		// transaction.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("WebViewDialogFragment");
		if (prev != null) {
			ft.remove(prev);
		}

		Bundle args = new Bundle();
		// The address reaches the dialog as the "URL" argument.
		args.putString("URL", url);

		WebViewDialogFragment dialogFragment = new WebViewDialogFragment();
		dialogFragment.setArguments(args);
		dialogFragment.show(ft, "WebViewDialogFragment");
	}

	/**
	 * 登録ボタン 押下時の処理です。
	 */
	protected void registButtonPressed() {
		// Only the loading dialog is shown here; it is hidden again at the start of
		// RegisterCallbacks and LoginCallbacks.
		showLoadingDialog();
	}

	/**
	 * 次の画面に進みます。
	 */
	protected void showTabLayoutActivity() {
		Intent intent = new Intent(getActivity(), TabLayoutActivity.class);
		// REORDER_TO_FRONT brings an existing TabLayoutActivity forward instead of stacking a new
		// one, and finishing the host activity keeps Back from returning to this screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		getActivity().finish();
	}

	/**
	 * 登録完了画面を表示します。
	 */
	protected void showRegistered() {
		// Posting defers the work until the current callback, such as a loader's onLoadFinished,
		// has returned; getActivity() and getView() are read only when the Runnable runs.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard left open by the form before the next fragment replaces
				// the screen.
				imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
				Fragment fragment = new RegisteredFragment();
				pushFragment(fragment);
			}
		});
	}

	/**
	 * ログイン処理を続行します。
	 */
	protected void login(UserBase user) {
		Bundle args = new Bundle();
		// The user goes to LoginAsyncTaskLoader as the "USER" parcelable; restartLoader drops any
		// run already going under LoginAsyncTaskLoader.ID and starts a fresh one with these args
		// and a new LoginLoader.
		args.putParcelable("USER", user);
		getLoaderManager().restartLoader(LoginAsyncTaskLoader.ID, args, new LoginLoader(this));
	}

	/**
	 * 認証情報を保存します。
	 */
	protected void saveAuthenticate() {
		// このフラグメントでは何もしない
	}

	/**
	 * ユーザー登録フォームを表示します。
	 */
	protected void showRegisterForm() {
		// Reached when login fails with a LoginException: sets the social registration title and
		// makes both the navigation bar and the form container visible.
		NavigationBar navigationBar = (NavigationBar) getView().findViewById(R.id.navigationBar1);
		navigationBar.setTitleText(getString(R.string.str_register_by_social));
		navigationBar.setVisibility(View.VISIBLE);
		registerMainContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void RegisterCallbacks(AsyncResult<Boolean> result) {
		Log.d(TAG, "RegisterCallbacks#result.exception = " + result.getException());
		Log.d(TAG, "RegisterCallbacks#result.data = " + String.valueOf(result.getData()));

		// The loading dialog is hidden first, whatever the outcome.
		hideLoadingDialog();

		/* エラーハンドリング */
		if (result.getException() != null) {
			// Only a RegisterException shows its own message, and other exception types show
			// nothing; the success check below runs even when an exception was reported.
			if (result.getException() instanceof UserRegisterAsyncTaskLoader.RegisterException) {
				Toast.makeText(getActivity(), result.getException().getMessage(), Toast.LENGTH_LONG).show();
			}
		}

		/* 登録に成功していたら登録完了画面へ進む */
		if (result.getData().booleanValue()) {
			// Authentication is saved before moving on, the same order LoginCallbacks uses.
			saveAuthenticate();
			showRegistered();
		}
	}

	@Override
	public void LoginCallbacks(AsyncResult<Boolean> result) {
		Log.trace();
		// resultの中身をみて次の処理を実行
		hideLoadingDialog();
		// Success is decided by the data flag alone; the exception is examined only when the flag
		// is false, and a false flag with no exception does nothing beyond hiding the dialog.
		boolean isSuccess = result.getData().booleanValue();
		if (isSuccess) {
			saveAuthenticate();
			showTabLayoutActivity();
		} else if (result.getException() != null) {
			Exception e = result.getException();
			// A LoginException is not shown as an error; instead it reveals the registration form.
			if (e instanceof LoginAsyncTaskLoader.LoginException) {
				showRegisterForm();
			} else {
				Toast.makeText(getActivity(), getString(R.string.error_message_other),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/* ========== Loader ========== */
	/**
	 * ログイン結果を返すLoaderです。
	 */
	protected class LoginLoader implements LoaderManager.LoaderCallbacks<AsyncResult<Boolean>> {

		/**
		 * Receiver of the finished result; login() passes the fragment itself.
		 */
		private LoginLoaderCallbacks mInterface;

		public LoginLoader(LoginLoaderCallbacks myInterface) {
			mInterface = myInterface;
		}

		@Override
		public Loader<AsyncResult<Boolean>> onCreateLoader(int id, Bundle args) {
			// As an inner class it takes getActivity() from the enclosing fragment, and it passes
			// the args bundle from restartLoader through unchanged.
			Loader<AsyncResult<Boolean>> loader = new LoginAsyncTaskLoader(getActivity(), args);
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<AsyncResult<Boolean>> loader, AsyncResult<Boolean> result) {
			// Hands the result to LoginCallbacks on the receiver given to the constructor.
			mInterface.LoginCallbacks(result);
		}

		@Override
		public void onLoaderReset(Loader<AsyncResult<Boolean>> loader) {

		}

	}

	/**
	 * ユーザー登録通信を実行するLoaderです。
	 */
	protected class RegisterLoader implements LoaderManager.LoaderCallbacks<AsyncResult<Boolean>> {

		/**
		 * Receiver of the registration result, delivered from onLoadFinished to RegisterCallbacks.
		 */
		private AllaniaRegisterLoaderCallbacks mInterface;

		public RegisterLoader(AllaniaRegisterLoaderCallbacks myInterface) {
			mInterface = myInterface;
		}

		@Override
		public Loader<AsyncResult<Boolean>> onCreateLoader(int id, Bundle args) {
			// Builds UserRegisterAsyncTaskLoader from whatever args bundle the LoaderManager call
			// supplied.
			Loader<AsyncResult<Boolean>> loader = new UserRegisterAsyncTaskLoader(getActivity(), args);
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<AsyncResult<Boolean>> loader, AsyncResult<Boolean> result) {
			mInterface.RegisterCallbacks(result);
		}

		@Override
		public void onLoaderReset(Loader<AsyncResult<Boolean>> loader) {

		}
	}

}
