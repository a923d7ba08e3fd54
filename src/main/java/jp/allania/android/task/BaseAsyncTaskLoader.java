package jp.allania.android.task;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.allania.android.R;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.util.UserAgentUtil;
import jp.allania.android.util.Utility;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 非同期でサーバにリクエストを送信し、レスポンスを処理するクラス
 * 
 */
public abstract class BaseAsyncTaskLoader<D> extends AsyncTaskLoader<D> {

	/**
	 * HTTP通信・Cookie・JSON変換を担当するHttpUtilityクラスのインスタンス
	 */
	private HttpUtility mHttpUtility;

	/**
	 * ログ出力用タグ
	 */
	private static final String TAG = BaseAsyncTaskLoader.class.getSimpleName();

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public BaseAsyncTaskLoader(Context context) {
		// cookieString is static and shared by every loader. It is read from encrypted preferences
		// only while it is still null.
		super(context);
		mHttpUtility = new HttpUtility(getContext());

		if (getCookieString() == null) {
			setCookieString(new ResourceUtil(getContext()).getPreferenceStringCrypted("Cookie", null));
		}
	}

	@Override
	protected void onStartLoading() {
		// Every start forces a new background load, so a previous result is never reused.
		forceLoad();
	}

	/**
	 * クッキーを同期するメソッド
	 * 
	 * @param cookies
	 *            クッキーリスト
	 */
	protected void syncCookies(List<Cookie> cookies) {
		// Each cookie overwrites the last one, so only the final cookie in the list is kept, as
		// "name=value". With an empty list, the value already held is saved again.
		for (Cookie cookie : cookies) {
			String cookieString = cookie.getName() + "=" + cookie.getValue();
			setCookieString(cookieString);
		}

		String cookieString = getCookieString();
		if (cookieString != null) {
			ResourceUtil res = new ResourceUtil(getContext());
			res.putPreferenceStringCrypted("Cookie", cookieString);

			HttpUtility.setCookie(cookieString);
		}
	}

	/**
	 * Cookie文字列をセットするメソッド
	 * 
	 * @param cookie
	 */
	protected void setCookieString(String cookie) {
		HttpUtility.setCookie(cookie);
	}

	/**
	 * Cookie文字列を取得するメソッド
	 * 
	 * @return cookieString Cookie文字列
	 */
	protected String getCookieString() {
		return HttpUtility.getCookie();
	}

	/**
	 * 文字列をJSONObjectに変換するメソッド
	 * 
	 * @param jsonString
	 *            JSONオブジェクトの文字列
	 * @return JSONObject
	 * @throws JSONException
	 */
	public JSONObject toJSONObject(String jsonString) throws JSONException {
		// Strips U+FEFF byte-order marks, which JSONObject would reject. A null string gives null
		// rather than an exception.
		return mHttpUtility.toJSONObject(jsonString);
	}

	/**
	 * 接続先サーバのベースURLを取得するメソッド
	 * 
	 * @return 接続先サーバのURL
	 */
	protected String getBaseURL() {
		return Utility.getBaseUrl(getContext());
	}

	/**
	 * ユーザーエージェントを取得するメソッド
	 * 
	 * @return userAgent ユーザーエージェント
	 */
	protected String getUserAgent() {
		return UserAgentUtil.getApplicationUserAgentString(getContext());
	}

	/**
	 * HttpGetを取得するメソッド
	 * 
	 * @param url
	 *            リクエスト送信先のURL
	 * @return HttpGet
	 */
	protected HttpGet getHttpGet(String url) {
		return mHttpUtility.getHttpGet(url);
	}

	/**
	 * GETリクエストを送信するメソッド
	 * 
	 * @param url
	 *            リクエスト送信先のURL
	 * @return GETリクエストのレスポンス
	 * @throws IOException
	 */
	protected String httpGet(String url) throws IOException {
		// The body is returned whatever the status code is.
		return mHttpUtility.getResponseString(getHttpGet(url));
	}

	/**
	 * HttpPostを取得するメソッド
	 * 
	 * @param url
	 *            リクエスト送信先のURL
	 * @return HttpPost
	 */
	protected HttpPost getHttpPost(String url) {
		return mHttpUtility.getHttpPost(url);
	}

	/**
	 * POSTリクエストを送信するメソッド
	 * 
	 * @param url
	 *            リクエスト送信先のURL
	 * @param params
	 *            POSTデータ
	 * @return POSTリクエストのレスポンス
	 * @throws IOException
	 */
	protected String httpPost(String url, ArrayList<NameValuePair> params) throws IOException {
		HttpPost httpPost = getHttpPost(url);
		// Form fields use the same api_encode charset as the response.
		httpPost.setEntity(new UrlEncodedFormEntity(params, getContext().getString(R.string.api_encode)));
		return mHttpUtility.getResponseString(httpPost);
	}

}
