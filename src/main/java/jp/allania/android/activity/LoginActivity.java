/*
 * Login screen. Mail-address login passes the trimmed field values to a LoginAsyncTaskLoader, and
 * the inner LoginLoader hands the loader's result back to LoginCallbacks. On success that method
 * stores the credentials encrypted and opens the tab screen; on failure it shows a toast chosen by
 * the exception type. The Twitter, Facebook and sign-up buttons open registration screens tagged
 * with a LOGIN_METHOD extra. An authentication broadcast receiver lives from onCreate to onDestroy
 * and is given this activity; of its listener methods only onLogin does more than trace, closing
 * the screen.
 */
package jp.allania.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;

import jp.allania.android.R;
import jp.allania.android.activity.base.GroupersActivity;
import jp.allania.android.activity.user.RegisterActivity;
import jp.allania.android.activity.user.RegisterFacebookActivity;
import jp.allania.android.broadcast.AuthenticateBroadcastReceiver;
import jp.allania.android.constant.AllaniaConstant;
import jp.allania.android.dialog.HowToDialog;
import jp.allania.android.fragment.user.LoginLoaderCallbacks;
import jp.allania.android.listener.AuthenticateListener;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.task.AsyncResult;
import jp.allania.android.task.LoginAsyncTaskLoader;
import jp.allania.android.util.Log;

/**
 * ログイン画面.
 *
 */
public class LoginActivity extends GroupersActivity 
implements View.OnClickListener, View.OnFocusChangeListener, LoginLoaderCallbacks, AuthenticateListener {
	/** デバッグタグ */
    private String TAG = getClass().getName();

    /**
     * Registered in onCreate and unregistered in onDestroy, so it keeps receiving while the screen
     * sits in the background.
     */
    private AuthenticateBroadcastReceiver mAuthBroadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate");
        
        // 起動タイミングでキーボードを起動しない
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The soft input mode is set before the layout is inflated, so the keyboard stays hidden
        // at launch.
        super.onCreate(savedInstanceState);

        // レイアウトXMLを展開
        setContentView(R.layout.login);
        
        // ログインボタン押下
        findViewById(R.id.button_login).setOnClickListener(this);
        // パスワードリマインダー
        findViewById(R.id.login_reminder_link).setOnClickListener(this);

        // 会員登録
        findViewById(R.id.button_regist_link).setOnClickListener(this);
        
        // 使い方
        findViewById(R.id.button_howto).setOnClickListener(this);

        // Twitter & Facebookログインボタン追加
        findViewById(R.id.twitterButton).setOnClickListener(this);
        // Every button and link here sends its clicks to onClick, which tells them apart by view
        // id.
        findViewById(R.id.facebookButton).setOnClickListener(this);

        // データクリア
        getContentResolver().delete(AllaniaProvider.Group.CONTENT_URI, null, null);
        
        // Registration listens only for the "ACTION_AUTHENTICATE" action; the unregister call in
        // onDestroy must stay paired with this.
        mAuthBroadcastReceiver = new AuthenticateBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_AUTHENTICATE");
        registerReceiver(mAuthBroadcastReceiver, intentFilter);        
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	unregisterReceiver(mAuthBroadcastReceiver);
   }

    @Override
    public void onClick(View v) {
    	Log.v(TAG, "onClick:"+getText(v.getId()).toString());

        switch (v.getId()) {
        	// 使い方
	        case R.id.button_howto:
	        	// ダイアログ
	        	HowToDialog howtodialog = new HowToDialog(this,R.style.Theme_NolineDialog);
	        	// Cancelling with back or an outside touch just dismisses the how-to dialog.
	        	howtodialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
			            dialog.dismiss();
					}
				});
	        	howtodialog.show();

	            break;

        	// Twitterログイン.
        	case R.id.twitterButton: {
        			// REORDER_TO_FRONT brings an existing RegisterActivity forward instead of
        			// stacking a new one. Twitter login and mail sign-up open the same screen and
        			// differ only by LOGIN_METHOD.
        			final Intent intent = new Intent(this, RegisterActivity.class); 
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        			intent.putExtra("LOGIN_METHOD", AllaniaConstant.LoginMethod.TWITTER); 
                    startActivity(intent);
        		}
        		break;

        	// Facebookログイン.
        	case R.id.facebookButton: {
        			final Intent intent = new Intent(this, RegisterFacebookActivity.class); 
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        			intent.putExtra("LOGIN_METHOD", AllaniaConstant.LoginMethod.FACEBOOK); 
                    startActivity(intent);
        		}
        		break;

        	// 会員登録
            case R.id.button_regist_link:
            	// Any failure to start registration is caught and logged, so the login screen
            	// stays up.
            	try {
            		final Intent intent = new Intent(this, RegisterActivity.class); 
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            		intent.putExtra("LOGIN_METHOD", AllaniaConstant.LoginMethod.MAIL_ADDRESS); 
                    startActivity(intent);
            	} catch (Exception e) {
            		Log.e(TAG,"button_regist_link",e);
            	}
                break;

            case R.id.button_login:
                // [ログイン]
                showLoadingDialog(false);
            	
                // Field values are trimmed before they go into the loader's arguments, so leading
                // or trailing spaces are never sent.
                String mailaddress = ((EditText) findViewById(R.id.editText_mailaddress)).getText().toString();
                String password = ((EditText) findViewById(R.id.editText_password)).getText().toString();

                Bundle args = new Bundle();
		    	args.putString("username", mailaddress.trim());
		    	args.putString("password", password.trim());

		    	// restartLoader discards any earlier loader with this ID, so every tap starts a
		    	// fresh login with the current arguments rather than reusing a cached result.
		    	getSupportLoaderManager().restartLoader(LoginAsyncTaskLoader.ID, args, new LoginLoader(this));        
                break;

            case R.id.login_reminder_link:
            	try {
                    // The reminder page is built from the base URL plus a path string resource and
                    // opened in an external viewer through ACTION_VIEW.
                    Uri uri = Uri.parse(getBaseUrl() + getString(R.string.uri_path_reminder));
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(i);
            	} catch (Exception e) {
            		Log.e(TAG,"login_reminder_link",e);
            	}
                break;

            default:
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Back finishes the screen directly; every key, Back included, returns false.
        case KeyEvent.KEYCODE_BACK:
            Log.v(TAG, "onKeyDown:KEYCODE_BACK");
            finish();
	        break;
        }
        return false;
    }

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
    	Log.v(TAG, "onFocusChange:"+getText(v.getId()).toString());

        switch (v.getId()) {
	        case R.id.editText_mailaddress:
	        case R.id.editText_password:
	    	    // Text fields hide the keyboard when they lose focus, and the buttons and link
	    	    // hide it when they gain focus.
	    	    if (!hasFocus) {
		            hideSoftwareKeyboard(v);
		    	}
	            break;
	        case R.id.button_regist_link:
	        case R.id.button_login:
	        case R.id.login_reminder_link:
	    	    if (hasFocus) {
		    		hideSoftwareKeyboard(v);
		    	}
	    	    break;
        }
    }

	@Override
	public void LoginCallbacks(AsyncResult<Boolean> result) {
		// The loading dialog shown when login started is hidden on every outcome. A failure that
		// carries no exception shows no message.
		hideLoadingDialog();

		boolean isSuccess = result.getData();
		if (isSuccess) {
			// The fields are read again and trimmed the same way as at submission, then stored
			// through the encrypted preference helper.
			String mailAddress = ((EditText) findViewById(R.id.editText_mailaddress)).getText().toString();
			String password = ((EditText) findViewById(R.id.editText_password)).getText().toString();

			// ID・PASSWORDを保持する
			getRes().putPreferenceStringCrypted("mailaddress", mailAddress.trim());
			getRes().putPreferenceStringCrypted("password", password.trim());

			// タブ画面に資移動する
			showTabLayoutActivity();
		} else if (result.getException() != null) {
			Exception e = result.getException();
			// TODO:各種エラー対応
			Log.d(TAG, "Exception Message = " + e.getMessage());
			Log.d(TAG, "Exception = " + e);
			// A LoginException's own message is shown as is; an IOException shows the network
			// error text; any other exception shows the generic error text.
			if (e instanceof LoginAsyncTaskLoader.LoginException) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			} else if (e instanceof IOException) {
				Toast.makeText(this, getString(R.string.error_network_connectivity), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, getString(R.string.error_message_other), Toast.LENGTH_LONG).show();
			}
		}
	}


	/**
	 * ログインローダーコールバック.
	 *
	 */
	private class LoginLoader implements LoaderManager.LoaderCallbacks<AsyncResult<Boolean>> {
		/**
		 * Receives the loader's result; LoginActivity passes itself here.
		 */
		private LoginLoaderCallbacks mInterface;

		/**
		 * コンストラクタ.
		 * @param myInterface
		 */
        public LoginLoader(LoginLoaderCallbacks myInterface) {
            this.mInterface = myInterface;
        }

		@Override
		public Loader<AsyncResult<Boolean>> onCreateLoader(int id, Bundle args) {
			// Reads the credentials from the bundle given to restartLoader.
			String username = args.getString("username");
			String password = args.getString("password");

			Loader<AsyncResult<Boolean>> loader = new LoginAsyncTaskLoader(LoginActivity.this, username, password);
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<AsyncResult<Boolean>> loader, AsyncResult<Boolean> data) {
		           // Forwards the loader's result unchanged to LoginCallbacks.
		           mInterface.LoginCallbacks(data);
		}

		@Override
		public void onLoaderReset(Loader<AsyncResult<Boolean>> loader) {
		}

	}
	
	/**
	 * タブ画面を表示する.
	 */
	private void showTabLayoutActivity() {
        // Starts the tab screen, then finishes this one so that Back does not return to login.
        final Intent intent = new Intent();
        intent.setClass(this, TabLayoutActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);

        finish();
    }
	
	@Override
	public void onLogout() {
		Log.trace();
	}

	@Override
	public void onLogin() {
		Log.trace();
		finish();
	}

	@Override
	public void onNeedAuthenticate() {
		Log.trace();
	}

}
