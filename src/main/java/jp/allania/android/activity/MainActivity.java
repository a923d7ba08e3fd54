/*
 * The launch screen: it shows the app version, calls removeCacheFiles, starts a software-update
 * check, saves URL-scheme parameters to preferences and runs a login-status check. The status
 * result goes through CheckLoginStatusLoader to CheckLoginStatusCallbacks. If it fails, stored
 * credentials are packed into a Bundle and sent to LoginLoader, and LoginCallbacks then opens
 * either the tab layout or the login screen. The update check runs alongside the login check and
 * can only raise a dialog. mStartTime is set just before the first login check and is read by
 * LoginCallbacks to work out the splash delay.
 */
package jp.allania.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import jp.allania.android.R;
import jp.allania.android.activity.base.GroupersActivity;
import jp.allania.android.constant.AllaniaConstant;
import jp.allania.android.object.User.UserBasic;
import jp.allania.android.object.User.UserTwitter;
import jp.allania.android.service.UserIntentService;
import jp.allania.android.task.AsyncResult;
import jp.allania.android.task.CheckLoginStatusAsyncTaskLoader;
import jp.allania.android.task.CheckSoftwareUpdateAsyncTaskLoader;
import jp.allania.android.task.LoginAsyncTaskLoader;
import jp.allania.android.util.Log;

public class MainActivity extends GroupersActivity implements View.OnClickListener, AllaniaLoaderCallbacks {
	String TAG = getClass().getName();
	private TextView textViewAppVersion;
	/**
	 * Set in onStart just before the login check, and read in LoginCallbacks to measure how long
	 * the check and login took.
	 */
	private long mStartTime;

	/**
	 * The Handler is created during field initialisation, so it uses the looper of the thread that
	 * builds the activity; delayed navigation runs on that thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		Log.v(TAG, "onStart");
		super.onStart();
		// Layout, listener and version label are set in onStart, so they are rebuilt each time the
		// activity becomes visible again.
		setContentView(R.layout.main);
		// ButtonイベントのListner設定
		findViewById(R.id.main_toppage).setOnClickListener(this);
		textViewAppVersion = (TextView) findViewById(R.id.textview_app_version);
		try {
			// If the package lookup throws NameNotFoundException, the catch only logs, and the
			// label keeps its layout text and visibility.
			String app_version = "ver." + getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
			textViewAppVersion.setText(app_version);
			// A show_version value of 0 hides the label; any other value leaves it visible.
			if (getRes().getInteger(R.integer.show_version) == 0) {
				textViewAppVersion.setVisibility(View.GONE);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "textViewAppVersion", e);
		}
		removeCacheFiles();
		// restartLoader replaces any earlier loader with this ID, so each onStart starts a new
		// update check.
		getSupportLoaderManager().restartLoader(CheckSoftwareUpdateAsyncTaskLoader.ID, null, new CheckSoftwareUpdateLoader(this));
		// URLスキームパラメータ処理.
		if (getRes().getInteger(R.integer.url_scheme_switch) == 1) {
			// Both keys are cleared first, so values from an earlier launch are not left behind
			// when this intent has none.
			getRes().removePreference("url_scheme_parameter");
			getRes().removePreference("url_scheme_tab");

			Intent intent = getIntent();
			String action = intent.getAction();
			if (Intent.ACTION_VIEW.equals(action)) {
				Uri data = intent.getData();
				if (data != null) {
					String host = data.getHost();
					if(host != null && host.equals("android")){
						// The "p" query value is stored even when it is null. The checks run in
						// order: for example, p=/schedules/5 gives tab "schedule", p=/m/3 gives
						// "sound", and anything else gives "group".
						String param = data.getQueryParameter("p");
						getRes().putPreferenceString("url_scheme_parameter", param);
						if (param != null) {
							if (param.contains("/schedules/")) {
								getRes().putPreferenceString("url_scheme_tab",
										"schedule");
							} else if (param.contains("/m/")) {
								getRes().putPreferenceString("url_scheme_tab",
										"sound");
							} else if(param.contains("invite/")){
								getRes().putPreferenceString("url_scheme_tab",
										"group");
							} else {
								getRes().putPreferenceString("url_scheme_tab",
										"group");
							}
						}
					} else if (host != null && host.equals("og")){
						// For host "og" the whole URI path is stored and the tab is "setting"; any
						// other host stores nothing.
						String param = data.getPath();
						getRes().putPreferenceString("url_scheme_parameter", param);
						getRes().putPreferenceString("url_scheme_tab",
								"setting");
					}
				}
			}
		}
		mStartTime = System.currentTimeMillis();
		doLoginCheck();
	}

	public void onClick(View v) {
		Log.v(TAG, "onClick:" + getText(v.getId()).toString());
		switch (v.getId()) {
			case R.id.main_toppage:
				doLoginCheck();
				break;
		}
	}

	/**
	 * restartLoader runs a new check on every call, including taps on the top page after a check
	 * has already finished; the result arrives in CheckLoginStatusCallbacks.
	 */
	private void doLoginCheck() {
		// loginチェックをする
		getSupportLoaderManager().restartLoader(CheckLoginStatusAsyncTaskLoader.ID, null, new CheckLoginStatusLoader(this));
	}

	// レイヤータブレイアウトを起動する
	private void showTabLayoutActivity() {
		// UserIntentService is started before the tab layout opens; finish() then removes this
		// screen from the back stack.
		Intent userIntent = new Intent(this, UserIntentService.class);
		this.startService(userIntent);
		// モバイルTOPを表示する
		Intent intent = new Intent();
		intent.setClass(this, TabLayoutActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}

	// レイヤーログイン画面を起動する
	private void showLoginActivity() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.v(TAG, "onKeyDown:KEYCODE_BACK");
		}
		// Every key, back included, returns false without calling super; for back the only added
		// step is a log line.
		return false;
	}

	@Override
	public void CheckLoginStatusCallbacks(AsyncResult<Boolean> result) {
		//Loginに成功
		boolean isSuccess = result.getData().booleanValue();
		if (isSuccess) {
			showTabLayoutActivity();
		} else {
			// ロダーを作成し、このインターフェースを設定する
			int loginMethod = getRes().getPreferenceInteger("LOGIN_METHOD", AllaniaConstant.LoginMethod.MAIL_ADDRESS);
			Bundle args = new Bundle();
			String mailaddress;
			String password;
			String twitterUserId;
			String oAuthToken;
			String oAuthTokenSecret;
			UserBasic user;
			UserTwitter userTwitter;

			Log.d(TAG, "Login Method = " + loginMethod);

			switch (loginMethod) {
				default:
					// Mail and password use "" as their defaults and are trimmed. The Twitter
					// values below default to null and are passed on untrimmed.
					mailaddress = getRes().getPreferenceStringCrypted("mailaddress", "");
					password = getRes().getPreferenceStringCrypted("password", "");

					user = new UserBasic();
					user.setMailAddress(mailaddress.trim());
					user.setPassword(password.trim());

					args.putParcelable("USER", user);
					break;
				case AllaniaConstant.LoginMethod.TWITTER:
					twitterUserId = getRes().getPreferenceStringCrypted("twitter_id", null);
					oAuthToken = getRes().getPreferenceStringCrypted("access_token", null);
					oAuthTokenSecret = getRes().getPreferenceStringCrypted("secret_token", null);

					userTwitter = new UserTwitter();
					userTwitter.setTwitterId(twitterUserId);
					userTwitter.setOauthToken(oAuthToken);
					userTwitter.setOauthTokenSecret(oAuthTokenSecret);

					args.putParcelable("USER", userTwitter);
					break;
				// FACEBOOK puts nothing in args, so LoginLoader sees no "USER" key and builds the
				// loader with null arguments.
				case AllaniaConstant.LoginMethod.FACEBOOK:
					break;
			}

			getSupportLoaderManager().restartLoader(LoginAsyncTaskLoader.ID, args, new LoginLoader(this));
		}
	}

	@Override
	public void CheckSoftwareUpdateCallbacks(AsyncResult<String> result) {
		final String build = result.getData();
		if (build != null) {
			// The dialog appears only when the fetched build is strictly newer than app_version.
			// For example, "1.10" against "1.9" compares 10 with 9 as numbers, so the result is
			// positive; a null build skips the check entirely.
			final String version = getText(R.string.app_version).toString();
			//buildがversionより、バージョンが新しいの場合のみ
			 if (compareVersions(build, version) > 0) {
				// ダイアログを表示し、最新版へのアップデートを問い合わせる
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				// ダイアログの設定
				alertDialogBuilder.setTitle("アップデート可能");
				alertDialogBuilder.setMessage("最新版へアップデートしますか?");
				alertDialogBuilder.setPositiveButton("はい", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// AlertDialogを閉じた後の処理
						Uri uri = Uri.parse(getText(R.string.url_update).toString());
						// "Yes" opens the url_update resource with ACTION_VIEW; "No" and
						// cancelling just close the dialog.
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(i);
					}
				});
				alertDialogBuilder.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertDialogBuilder.setCancelable(true);
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		}
	}

	// Compares dot-separated versions part by part: numeric parts as numbers, other parts as text.
	private static int compareVersions(String a, String b) {
		// The dot is escaped because split takes a regular expression.
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			// Missing trailing parts count as "0", so "1.2" and "1.2.0" compare equal.
			String x = i < pa.length ? pa[i] : "0";
			String y = i < pb.length ? pb[i] : "0";
			// BigInteger keeps long digit runs from overflowing. A mixed part compares as text, so
			// "2a" against "10" is positive because '2' > '1'.
			int c = (x.matches("\\d+") && y.matches("\\d+"))
					? new java.math.BigInteger(x).compareTo(new java.math.BigInteger(y))
					: x.compareToIgnoreCase(y);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	@Override
	public void LoginCallbacks(AsyncResult<Boolean> result) {
		final boolean isSuccess = result.getData().booleanValue();
		// Example: if login finishes 400 ms after mStartTime and wait_splash_sec is 2, the delay
		// is 2000 - 400 = 1600 ms. Anything over 1000 ms gives no delay.
		long processTimeInMillis = System.currentTimeMillis() - mStartTime;
		int waitTimeInMillis = 0;
		if(processTimeInMillis <= 1000L){
			waitTimeInMillis =(int)(getRes().getInteger(R.integer.wait_splash_sec) * 1000 - processTimeInMillis);
		}

		// Both targets call finish(), so this screen closes whichever way the login went.
		mHandler.postDelayed(new Runnable() {
			
			public void run() {
				if (isSuccess) {
					showTabLayoutActivity();
				} else {
					showLoginActivity();
				}
			}
		}, waitTimeInMillis);
	}

	// ログイン状態チェックのイベント
	private class CheckLoginStatusLoader implements LoaderManager.LoaderCallbacks<AsyncResult<Boolean>> {

		/**
		 * Holds the activity passed in as the callback target; onLoadFinished forwards the result
		 * to it unchanged.
		 */
		private AllaniaLoaderCallbacks mInterface;

		public CheckLoginStatusLoader(AllaniaLoaderCallbacks myInterface) {
			super();
			this.mInterface = myInterface;
		}

		@Override
		public Loader<AsyncResult<Boolean>> onCreateLoader(int id, Bundle args) {
			// 処理を管理するローダー
			Loader<AsyncResult<Boolean>> loader = new CheckLoginStatusAsyncTaskLoader(MainActivity.this);

			return loader;
		}

		@Override
		public void onLoadFinished(Loader<AsyncResult<Boolean>> loader, AsyncResult<Boolean> result) {
			// Sends the result to CheckLoginStatusCallbacks, which decides between the tab layout
			// and a stored-credential login.
			mInterface.CheckLoginStatusCallbacks(result);
		}

		@Override
		public void onLoaderReset(Loader<AsyncResult<Boolean>> arg0) {
		}
	}

	// ソフトアップデートチェックのイベント
	private class CheckSoftwareUpdateLoader implements LoaderManager.LoaderCallbacks<AsyncResult<String>> {

		/**
		 * Holds the activity as the callback target for the update check result.
		 */
		private AllaniaLoaderCallbacks mInterface;

		public CheckSoftwareUpdateLoader(AllaniaLoaderCallbacks myInterface) {
			super();
			this.mInterface = myInterface;
		}

		@Override
		public Loader<AsyncResult<String>> onCreateLoader(int id, Bundle args) {
			// 処理を管理するローダー
			Loader<AsyncResult<String>> loader = new CheckSoftwareUpdateAsyncTaskLoader(MainActivity.this);

			return loader;
		}

		@Override
		public void onLoadFinished(Loader<AsyncResult<String>> loader, AsyncResult<String> result) {
			// Sends the fetched build string to CheckSoftwareUpdateCallbacks.
			mInterface.CheckSoftwareUpdateCallbacks(result);
		}

		@Override
		public void onLoaderReset(Loader<AsyncResult<String>> arg0) {
		}
	}

	// ログインのイベント
	private class LoginLoader implements LoaderManager.LoaderCallbacks<AsyncResult<Boolean>> {

		/**
		 * Holds the activity as the callback target for the login result.
		 */
		private AllaniaLoaderCallbacks mInterface;

		public LoginLoader(AllaniaLoaderCallbacks myInterface) {
			super();
			this.mInterface = myInterface;
		}

		@Override
		public Loader<AsyncResult<Boolean>> onCreateLoader(int id, Bundle args) {
			// user情報を渡す（"USER" に入れた UserBasic / UserTwitter。無ければ空のログイン）
			// 処理を管理するローダー
			Loader<AsyncResult<Boolean>> loader = args.containsKey("USER")
					? new LoginAsyncTaskLoader(MainActivity.this, args)
					: new LoginAsyncTaskLoader(MainActivity.this, null, null);

			// args is never null here, because the only restartLoader call for this ID passes a
			// Bundle.
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<AsyncResult<Boolean>> loader, AsyncResult<Boolean> result) {
			// Sends the login result to LoginCallbacks, which waits out the splash delay and then
			// navigates.
			mInterface.LoginCallbacks(result);
		}

		@Override
		public void onLoaderReset(Loader<AsyncResult<Boolean>> arg0) {
		}
	}
}
