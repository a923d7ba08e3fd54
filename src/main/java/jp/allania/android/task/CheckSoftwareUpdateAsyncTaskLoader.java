/*
 * Downloads the build JSON from the server and returns the string found at android.build in an
 * AsyncResult. The GET request is built by the base loader and sent on a new DefaultHttpClient.
 */
package jp.allania.android.task;

import android.content.Context;

import jp.allania.android.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * ソフトウェアアップデートをサーバ側から取得するためのクラス
 * 
 */
public class CheckSoftwareUpdateAsyncTaskLoader extends BaseAsyncTaskLoader<AsyncResult<String>> {

	public static int ID = 3;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public CheckSoftwareUpdateAsyncTaskLoader(Context context) {
		super(context);
	}

	@Override
	public AsyncResult<String> loadInBackground() {

		AsyncResult<String> result = new AsyncResult<String>();

		// The path comes from the build_json string resource, appended to the configured base URL.
		String url = getBaseURL() + getContext().getString(R.string.build_json);

		DefaultHttpClient client = new DefaultHttpClient();

		HttpGet httpGet = getHttpGet(url);

		try {
			HttpResponse response = client.execute(httpGet);

			// GETリクエストの結果がHTTPステータスコード:200だった場合は、APIから返ってきたJSONデータを解析し、最新ビルドバージョン番号を取得する
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String responseString = EntityUtils.toString(response.getEntity(), getContext().getString(R.string.api_encode));
				JSONObject jsonObj = toJSONObject(responseString);

				String build = jsonObj.getJSONObject("android").getString("build");

				result.setData(build);
			}
		} catch (Exception e) {
			result.setException(e);
			result.setData(null);
		}

		// A non-200 status returns a result on which neither setData nor setException was called;
		// a thrown error instead sets the exception and null data.
		return result;
	}

}
