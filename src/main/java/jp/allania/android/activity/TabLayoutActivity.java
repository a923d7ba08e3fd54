/*
 * Hosts the app's main tabbed screen, builds one tab per entry returned by TabConstant, and routes
 * incoming events to the right screen. onCreate builds the tabs, hides the tab bar while the soft
 * keyboard takes screen height, registers broadcast receivers for authentication and message-sent
 * events, and starts Google Cloud Messaging registration. Notification intents, whether they start
 * the activity or reach it later through onNewIntent, open a message through onReceiveMessage.
 * Each onStart rereads the stored URL scheme tab and parameter, and an "invite/" link is handed to
 * GroupInvitationTask. The GCM path checks Play Services, reuses a stored registration ID when the
 * app version matches, and otherwise registers in the background and stores the ID only after the
 * backend accepts it.
 */
package jp.allania.android.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TabHost;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import jp.allania.android.R;
import jp.allania.android.activity.message.MessageActivity;
import jp.allania.android.activity.message.MsgBoxListActivity;
import jp.allania.android.activity.schedule.ScheduleListActivity;
import jp.allania.android.broadcast.AuthenticateBroadcastReceiver;
import jp.allania.android.broadcast.SendMessageBroadcastReceiver;
import jp.allania.android.constant.AllaniaConstant;
import jp.allania.android.constant.TabConstant;
import jp.allania.android.listener.AuthenticateListener;
import jp.allania.android.listener.SendMessageListener;
import jp.allania.android.listener.TabChangeListener;
import jp.allania.android.listener.TabOnTouchListener;
import jp.allania.android.service.MessageIntentService;
import jp.allania.android.task.GroupInvitationTask;
import jp.allania.android.task.user.RegisterDeviceTokenTask;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.Log;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.util.UserAgentUtil;
import jp.allania.android.view.CustomTabContentView;

public class TabLayoutActivity extends TabActivity implements
		AuthenticateListener, SendMessageListener {

	/**
	 * Tab descriptions from TabConstant; each map is read for the keys "tag", "type", "label" and
	 * "icon", and setListener pairs the entry at index i with tab widget child i.
	 */
	private List<HashMap<String, Object>> tabList;

	private final String TAG = TabLayoutActivity.class.getSimpleName();
	private TabConstant tabConstant;

	/**
	 * Tab tag and link parameter read from shared preferences by loadPreference; processScheme
	 * sets the parameter to null once an invitation has been handled.
	 */
	private String urlSchemeTab = "";
	private String urlSchemeParameter = "";

	private AuthenticateBroadcastReceiver mAuthBroadcastReceiver;
	private SendMessageBroadcastReceiver mSendMessageBroadcastReceiver;

	/** GCM */
	private GoogleCloudMessaging gcm;
	/**
	 * Written by the background registration task and read by sendRegistrationIdToBackend on that
	 * same background thread.
	 */
	private String regid;

	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";

	/**
	 * Request code passed to the Play Services error dialog.
	 */
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		tabConstant = TabConstant.getInstance(getApplicationContext());
		setContentView(R.layout.tabs);

		tabList = getTabConstant().getAll();

		/**
		 * ソフトキーボード表示中はタブを隠す
		 */
		final View activityRootView = findViewById(R.id.layout_tabs);
		final ViewTreeObserver observer = activityRootView.getViewTreeObserver();
		if (observer != null) {
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					View rootView = activityRootView.getRootView();
					if (rootView != null) {
						// The activity root shrinks while the keyboard is open, so the gap to the
						// window root measures the keyboard; for example a root of 1920 and an
						// activity view of 1100 give 820, which is over 100, so the tab bar is
						// hidden.
						int heightDiff = rootView.getHeight()
								- activityRootView.getHeight();
						if (heightDiff > 100) { // if more than 100 pixels, its
												// probably a keyboard...
							Log.d(TAG, "******* " + heightDiff);
							getTabWidget().setVisibility(View.GONE);
						} else {
							getTabWidget().setVisibility(View.VISIBLE);
						}
					}
				}
			});
		}

		loadPreference();
		// Tabs are cleared and set up again before the loop, so each onCreate builds exactly one
		// tab per tabList entry.
		getTabHost().setCurrentTab(0);
		getTabHost().clearAllTabs();
		getTabHost().setup();
		for (HashMap map : tabList) {
			createTab(map);
		}
		// Runs after every tab exists, because it attaches listeners by tab widget child index.
		setListener();

		// Broadcast Receiver
		mAuthBroadcastReceiver = new AuthenticateBroadcastReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_AUTHENTICATE");
		registerReceiver(mAuthBroadcastReceiver, filter);

		// Push Notification 登録
		registerGCM();

		// Indicate messages has been sent
		mSendMessageBroadcastReceiver = new SendMessageBroadcastReceiver(this);
		IntentFilter messageSentIFilter = new IntentFilter();
		messageSentIFilter
				.addAction("ACTION_MESSAGE_SENT");
		registerReceiver(mSendMessageBroadcastReceiver, messageSentIFilter);

		// Sends the launch intent through the same notification handling as later intents, so a
		// notification that starts the activity still opens its message.
		onNewIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.trace();
		super.onNewIntent(intent);

		// Start MessageActivity
		if ((intent != null)
				&& (intent.getIntExtra(
						"notification_type", -1) == AllaniaConstant.NOTIFICATION_TYPE_MESSAGE)) {
			// if new message
			int messageId = intent.getIntExtra(
					"message_id", -1);
			if (messageId != -1) {
				onReceiveMessage(messageId);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		loadPreference();
		// Runs on every start, so a stored link is acted on each time the screen returns until
		// processScheme removes it from preferences.
		if ((urlSchemeTab != null) && (urlSchemeParameter != null)) {
			processScheme();
		}
		getTabWidget().setVisibility(View.VISIBLE);
	}

	public TabConstant getTabConstant() {
		return tabConstant;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		ResourceUtil.getInstance(this)
				.getDisplay();
	}

	private void loadPreference() {
		ResourceUtil res = ResourceUtil.getInstance(this);
		// Both values default to an empty string when unset, so processScheme's length checks see
		// "" instead of null.
		urlSchemeTab = res.getSharedPreference().getString("url_scheme_tab", "");
		urlSchemeParameter = res.getSharedPreference().getString(
				"url_scheme_parameter", "");

		// Selects the tab whose tag matches the stored scheme tab; the tag must equal one of the
		// "tag" values given to createTab.
		if ((urlSchemeTab != null) && (urlSchemeTab.length() != 0)) {
			getTabHost().setCurrentTabByTag(urlSchemeTab);
		}
	}

	private void setListener() {
		getTabHost().setOnTabChangedListener(new TabChangeListener(this));

		TabHost tabHost = getTabHost();
		tabHost.setup();
		for (int i = 0; i < tabList.size(); i++) {
			HashMap map = tabList.get(i);
			View tab = getTabWidget().getChildAt(i);
			// A null child is skipped, so a map without a matching tab view gets no touch
			// listener.
			if (tab == null) {
				continue;
			}
			tab.setOnTouchListener(new TabOnTouchListener(tabHost, map));
		}
	}

	@SuppressWarnings("unchecked")
	private void createTab(HashMap<String, Object> map) {
		Log.trace();
		Log.v(TAG, "createTab map:[" + map.toString() + "]");

		String tag = (String) map.get("tag");
		// The cast unboxes directly, so a map missing "type" throws instead of reaching the
		// default branch.
		int type = (Integer) map.get("type");

		// The indicator view is built before the switch, so it is created even for a type that
		// adds no tab.
		View lv = getTabContentView(map);

		switch (type) {
		case TabConstant.TYPE_MY_GROUP: {
			Intent intent = new Intent(this, MyGroupListActivity.class);
			TabHost.TabSpec spec = getTabHost().newTabSpec(tag).setIndicator(lv)
					.setContent(intent);
			getTabHost().addTab(spec);
			break;
		}
		case TabConstant.TYPE_MY_MSG: {
			Intent intent = new Intent(this, MsgBoxListActivity.class);

			// copy parameter
			Intent receiveIntent = getIntent();
			if (receiveIntent != null) {
				Bundle args = receiveIntent.getExtras();
				if (args != null) {
					intent.putExtras(args);
				}
			}
			TabHost.TabSpec spec = getTabHost().newTabSpec(tag).setIndicator(lv)
					.setContent(intent);
			getTabHost().addTab(spec);
			break;
		}
		case TabConstant.TYPE_MY_SCHEDULE: {
			Intent intent = new Intent(this, ScheduleListActivity.class);
			TabHost.TabSpec spec = getTabHost().newTabSpec(tag).setIndicator(lv)
					.setContent(intent);
			getTabHost().addTab(spec);
			break;
		}
		case TabConstant.TYPE_MENU: {
			Intent intent = new Intent(this, MenuActivity.class);
			TabHost.TabSpec spec = getTabHost().newTabSpec(tag).setIndicator(lv)
					.setContent(intent);
			getTabHost().addTab(spec);
			break;
		}
		// Unknown types add no tab.
		default:
			break;
		}
	}

	private void processScheme() {
		// Only parameters of the form "invite/X" are used; split gives {"invite", "X"}, and a bare
		// "invite/" splits to a single element, so nothing happens and the stored link is kept.
		if ((urlSchemeParameter.length() != 0)
				&& (urlSchemeParameter.startsWith("invite/"))) {
			String[] params = urlSchemeParameter.split("/");

			if ((params.length > 1)) {
				showInvitationDialog(params[1]);
				// Setting the field to null makes the null check in onStart skip processScheme for
				// the rest of this instance.
				urlSchemeParameter = null;
				// The stored link is used up too, or every later onStart would reload it.
				ResourceUtil.getInstance(this).removePreference("url_scheme_parameter");
				ResourceUtil.getInstance(this).removePreference("url_scheme_tab");
			}
		}
	}

	private void showInvitationDialog(String param) {
		GroupInvitationTask task = new GroupInvitationTask(this);
		task.execute(param);
	}

	private CustomTabContentView getTabContentView(HashMap<String, Object> map) {
		// Label and icon come from the same tab map and form the custom indicator view shown in
		// the tab bar.
		String label = (String) map.get("label");
		Drawable icon = (Drawable) map.get("icon");

		return new CustomTabContentView(this, label, icon);
	}

	@Override
	protected void onDestroy() {
		Log.v(TAG, "onDestroy");

		// The null checks let a receiver that was never registered be skipped; the fields are then
		// cleared so nothing keeps the receivers.
		if (mAuthBroadcastReceiver != null) {
			unregisterReceiver(mAuthBroadcastReceiver);
		}
		mAuthBroadcastReceiver = null;

		if (mSendMessageBroadcastReceiver != null) {
			unregisterReceiver(mSendMessageBroadcastReceiver);
		}
		mSendMessageBroadcastReceiver = null;
		super.onDestroy();
	}

	public void onReceiveMessage(int messageId) {
		if (messageId != -1) {
			// Tab index 1 is the second entry in tabList order, selected before MessageActivity is
			// started on top.
			getTabHost().setCurrentTab(1);

			// メッセージ画面へ遷移
			Intent i = new Intent(this, MessageActivity.class);
			Bundle args = new Bundle();
			args.putInt("MESSAGE_ID", messageId);
			i.putExtras(args);

			startActivity(i);
		}
	}

	@Override
	public void onLogout() {
		finish();
	}

	@Override
	public void onLogin() {
		// ログイン
	}

	@Override
	public void onNeedAuthenticate() {
		// 認証が必要
		Toast.makeText(this, R.string.error_need_authentication,
				Toast.LENGTH_LONG).show();

		// NEW_TASK with CLEAR_TOP starts login with the activities above it cleared; finishing
		// here and passing 0, 0 to overridePendingTransition removes the switch animation.
		Intent i = new Intent(this, LoginActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onSent(int groupId, int messageId) {
		// 送信完了通知が来た場合の処理
		Intent intent = new Intent(this, MessageIntentService.class);
		intent.putExtra("GROUP_ID", groupId);
		startService(intent);
	}

	/*-------------------------------------------------------------------------
	 * Push Notification Registration
	 *------------------------------------------------------------------------*/
	/**
	 * Register for the GCM
	 */
	private void registerGCM() {
		// Check device for Play Services APK.
		if (checkPlayServices()) {
			// Tried only when Play Services is available; registration starts only when no usable
			// stored ID exists.
			gcm = GoogleCloudMessaging.getInstance(this);
			regid = getRegistrationId(this);

			if ((regid == null) || (regid.equals(""))) {
				registerInBackground();
			}
		}
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		// Any result other than SUCCESS returns false, whether or not a fix dialog is shown, so
		// registerGCM skips registration for this launch.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	/**
	 * Gets the current registration ID for application on GCM service, if
	 * there is one.
	 * <p>
	 * If result is empty, the registration has failed.
	 * 
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId(Context context) {
		ResourceUtil res = ResourceUtil.getInstance(this);
		String registrationId = res.getPreferenceString(PROPERTY_REG_ID, "");
		if ((registrationId == null) || (registrationId.equals(""))) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = res.getPreferenceInteger(
				PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = UserAgentUtil.getVersionCode(context);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private void registerInBackground() {
		// gcm.register and the backend call do network I/O, so they run in doInBackground off the
		// main thread.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					// Creates the GCM instance here if registerGCM has not set it.
					if (gcm == null) {
						gcm = GoogleCloudMessaging
								.getInstance(TabLayoutActivity.this);
					}
					// The sender ID comes from the string resource gcm_sender_id.
					regid = gcm.register(getString(R.string.gcm_sender_id));
					msg = "Device registered, registration ID=" + regid;

					// Send the registration ID to the backend.
					boolean registered = sendRegistrationIdToBackend();

					// Persist the regID - no need to register again.
					if (registered) {
						// Storing only after the backend accepts the ID means a failed send leaves
						// no stored ID, so the next onCreate registers again.
						storeRegistrationId(TabLayoutActivity.this, regid);
					}
				} catch (IOException ex) {
					// On IOException nothing is stored, so the next launch tries again; the
					// returned text is not used by onPostExecute.
					msg = "Error :" + ex.getMessage();
					// todo 再送処理を入れる!!!
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
			}
		}.execute(null, null, null);
	}

	/**
	 * Registers the registration ID to the Backend.
	 * @return boolean if registration success, true, otherwise false
	 */
	private boolean sendRegistrationIdToBackend() {
		Log.d(TAG, "Registration Id = " + regid);

		RegisterDeviceTokenTask task = new RegisterDeviceTokenTask(this);
		try {
			// Runs synchronously on the calling background thread and returns whether the backend
			// accepted the token; either exception is printed and turns into false.
			return task.execute(regid);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (HttpUtility.HttpPostException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 * 
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		ResourceUtil res = ResourceUtil.getInstance(this);
		// Saving the current version code with the ID lets getRegistrationId discard the ID once
		// the app version changes.
		int appVersion = UserAgentUtil.getVersionCode(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		res.putPreferenceString(PROPERTY_REG_ID, regId);
		res.putPreferenceInteger(PROPERTY_APP_VERSION, appVersion);
	}
}
