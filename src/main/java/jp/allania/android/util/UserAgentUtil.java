/*
 * Builds user-agent strings that mark HTTP clients as this app. The instance method and the
 * WebView overload start from a WebView's default agent and append the useragent_application and
 * app_version strings, unless the agent already ends with useragent_application. The static
 * one-argument form builds an agent from scratch out of the OS release, device maker and model,
 * package name, version name and version code. getInstance keeps one shared instance bound to the
 * first context it receives.
 */
package jp.allania.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebView;

import jp.allania.android.R;

public class UserAgentUtil {
	String TAG = getClass().getName();
	private static UserAgentUtil instance = null;
	
	/**
	 * getInstance
	 * @param context
	 * @return UserAgentUtil instance
	 */
	public static UserAgentUtil getInstance(Context context) {
		if(instance == null){
			instance = new UserAgentUtil(context);
		}
		return instance;
	}

	/**
	 * コンストラクタ
	 */
	private Context context = null;
	/**
	 * Binds the context later used both to create a WebView and to read the app strings.
	 */
	public UserAgentUtil(Context context){
		this.context = context;
	}
	
	/**
	 * アプリケーションユーザーエージェントを生成
	 * @return アプリケーションユーザーエージェント文字列
	 */
	public String getApplicationUserAgentString() {
		// Creates a WebView only to read its default agent string. WebView creation has to happen
		// on the main thread.
		String userAgent = new WebView(context).getSettings().getUserAgentString();
		// For example, a default agent D becomes D followed by a space, the useragent_application
		// text, a space, and the app_version text.
		if( !userAgent.endsWith(context.getString(R.string.useragent_application)) ){
			// ユーザーエージェントにアプリ名を追加する
			userAgent = userAgent + " " + context.getString(R.string.useragent_application);
			userAgent = userAgent + " " + context.getString(R.string.app_version);
		}
		Log.v(TAG, "userAgent:["+userAgent+"]");
		return userAgent;
	}
	
	
	/**
	 * アプリケーションユーザーエージェントを生成
	 * @param context
	 * @return アプリケーションユーザーエージェント文字列
	 */
	public static String getApplicationUserAgentString(Context context) {
		
		String appName = context.getPackageName(); // アプリケーション名
		String appVersion = getVersion(context);   // バージョン名
		int appVersionCode = getVersionCode(context); // バージョンコード
		
		// Produces Android/<release>/<maker>/<model> <package>/<versionName>/<versionCode>
		// <useragent_application> <versionName>, with the version name appearing twice.
		String userAgent = String.format("Android/%s/%s/%s %s/%s/%d %s %s", Build.VERSION.RELEASE
														 									, Build.MANUFACTURER
														 									, Build.MODEL
														 									, appName, appVersion, appVersionCode
														 									, context.getString(R.string.useragent_application)
														 									, appVersion);
		return userAgent;
	}
	
	/**
	 * バージョンコードの取得
	 * @param ctx
	 * @return int バージョンコード
	 */
	public static int getVersionCode(Context ctx) {
		int v = 0;
		try {
			// Returns 0 when the package lookup fails.
			v = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return v;
	}

	private static String getVersion(Context ctx){
		String v = "";
		try {
			// Returns an empty string when the package lookup fails.
			v = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return v;
	}
	
	/**
	 * アプリケーションユーザーエージェントを生成
	 * @param webView
	 * @return アプリケーションユーザーエージェント文字列
	 */
	public static String getApplicationUserAgentString(Context context,WebView webView) {
		// Reads the agent from a WebView the caller supplies, so no view is created here. The
		// append rule is the same as in the instance method.
		String userAgent = webView.getSettings().getUserAgentString();
		if( !userAgent.endsWith(context.getString(R.string.useragent_application)) ){
			// ユーザーエージェントにアプリ名を追加する
			userAgent = userAgent + " " + context.getString(R.string.useragent_application);
			userAgent = userAgent + " " + context.getString(R.string.app_version);
		}
		return userAgent;
	}
}
