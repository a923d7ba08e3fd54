/*
 * Base loader for subclasses that fetch and parse server JSON. It owns one HttpUtility built from
 * the loader's context, passes GET requests and JSON parsing to it, and begins loading as soon as
 * the loader is started.
 */
package jp.allania.android.task;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.io.IOException;

import jp.allania.android.util.HttpUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 非同期でサーバにリクエストを送信し、レスポンスを処理するクラス
 * 
 */
public abstract class BaseAsyncTaskLoader2<D> extends AsyncTaskLoader<D> {

	/**
	 * ロジック部を担当するHttpUtilityクラスのインスタンス
	 */
	private HttpUtility mHttpUtility;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public BaseAsyncTaskLoader2(Context context) {
		super(context);
		mHttpUtility = new HttpUtility(context);
	}

	@Override
	protected void onStartLoading() {
		// No earlier result is kept here, so every start, including a restart, runs
		// loadInBackground again.
		forceLoad();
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
		return mHttpUtility.toJSONObject(jsonString);
	}

	/**
	 * GETリクエストを送信するメソッド
	 * 
	 * @param url
	 *            リクエスト送信先のURL
	 * @return GETリクエストのレスポンス
	 * @throws IOException
	 */
	protected String httpGet(String url) throws IOException, HttpUtility.NeedAuthenticationException {
		return mHttpUtility.httpGet(url);
	}
}
