/*
 * Links a Twitter account to the current user by posting the user's form fields, and returns an
 * AsyncResult whose only payload is an optional exception. The form pairs come from the parcelable
 * USER argument and are built once in the constructor. Every load encodes them into a POST sent on
 * its own DefaultHttpClient. When data is not the string OK, the error messages from data.errors
 * are wrapped in a ConnectTwitterException.
 */
package jp.allania.android.task;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import jp.allania.android.R;
import jp.allania.android.object.User.UserTwitter;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 既存ユーザにTwitterとの連携を設定させるクラス
 * 
 */
public class ConnectTwitterAsyncTaskLoader extends BaseAsyncTaskLoader<AsyncResult<?>> {

	/**
	 * POSTデータ
	 */
	private ArrayList<NameValuePair> params;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param args
	 */
	public ConnectTwitterAsyncTaskLoader(Context context, Bundle args) {
		super(context);
		
		// The Bundle must contain a UserTwitter under USER, because the cast and the pair
		// conversion happen right away.
		UserTwitter user = (UserTwitter) args.getParcelable("USER");
		params = user.toNameValuePairs();
	}

	@Override
	public AsyncResult<?> loadInBackground() {
		AsyncResult<Void> result = new AsyncResult<Void>();

		String url = getBaseURL() + getContext().getString(R.string.api_path_user_connect_twitter);
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost httpPost = getHttpPost(url);

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, getContext().getString(R.string.api_encode)));
			HttpResponse response = client.execute(httpPost);
			String responseString = EntityUtils.toString(response.getEntity(), getContext().getString(R.string.api_encode));
			JSONObject jsonObj = toJSONObject(responseString);

			if (!"OK".equals(jsonObj.getString("data"))) {
				JSONArray jSONArray = jsonObj.getJSONObject("data").getJSONArray("errors");

				StringBuilder errorMes = new StringBuilder();
				// Each message after the first is preceded by a newline, so messages X and Y read
				// "X\nY".
				for (int i = 0; i < jSONArray.length(); i++) {
					if (i != 0) {
						errorMes.append("\n");
					}
					errorMes.append(jSONArray.getJSONObject(i).getString("message"));
				}

				Exception e = new ConnectTwitterException(errorMes.toString());
				result.setException(e);
			}
		} catch (Exception e) {
			// Any thrown error, from the request or from reading the JSON, is stored as the
			// result's exception and data is left unset.
			result.setException(e);
		}

		return result;
	}

	public class ConnectTwitterException extends Exception {

		/**
		 * シリアルバージョンID
		 */
		private static final long serialVersionUID = -515207402992566072L;

		/**
		 * コンストラクタ
		 * 
		 * @param message
		 */
		public ConnectTwitterException(String message) {
			super(message);
		}

	}

}
