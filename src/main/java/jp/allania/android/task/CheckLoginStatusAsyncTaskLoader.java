/*
 * Asks the server whether the current session is logged in and returns the answer as a Boolean in
 * an AsyncResult. The GET request is built by the base loader and executed on a fresh
 * DefaultHttpClient. Only a 200 response whose data.login equals 1 counts as logged in, and in
 * that case the client's cookies are passed to syncCookies so they are stored for later requests.
 */
package jp.allania.android.task;

import android.content.Context;

import java.util.List;

import jp.allania.android.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * ログイン状態を確認するクラス
 * 
 */
public class CheckLoginStatusAsyncTaskLoader extends BaseAsyncTaskLoader<AsyncResult<Boolean>> {

	public static int ID = 1;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public CheckLoginStatusAsyncTaskLoader(Context context) {
		super(context);
	}

	@Override
	public AsyncResult<Boolean> loadInBackground() {

		AsyncResult<Boolean> result = new AsyncResult<Boolean>();

		String url = getBaseURL() + getContext().getString(R.string.api_path_is_login);

		DefaultHttpClient client = new DefaultHttpClient();

		HttpGet httpGet = getHttpGet(url);

		try {
			HttpResponse response = client.execute(httpGet);

			// GETリクエストの結果がHTTPステータスコード:200だった場合は、APIから返ってきたJSONデータを解析し、ログイン状態を判断する
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String responseString = EntityUtils.toString(response.getEntity(), getContext().getString(R.string.api_encode));
				JSONObject jsonObj = toJSONObject(responseString);

				// Any other login value, such as 0, yields false; a missing data or login key
				// throws and ends in the catch block.
				if (jsonObj.getJSONObject("data").getInt("login") == 1) {
					// ログイン済み状態と判断されるので、result.dataにtrueをセット
					result.setData(true);

					// この時点のクッキーを保存
					List<Cookie> cookies = client.getCookieStore().getCookies();
					syncCookies(cookies);
				} else {
					// 非ログイン状態と判断されるので、result.dataにfalseをセット
					result.setData(false);
				}
			} else {
				// ステータスコードが200以外の場合は、非ログイン状態と判断し、result.dataにfalseをセットする。
				result.setData(false);
			}

		} catch (Exception e) {
			// Failures carry both the exception and false, so data is always set on this path.
			result.setException(e);
			result.setData(false);
		}

		return result;
	}

}
