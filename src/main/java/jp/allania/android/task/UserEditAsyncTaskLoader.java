/*
 * Posts the edited user's fields form-encoded to the edit endpoint and reports the outcome as an
 * AsyncResult with no data. Success means the exception is left unset; a server error list becomes
 * a UserEditException with newline-joined messages, and any thrown exception is stored as-is.
 */
package jp.allania.android.task;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import jp.allania.android.R;
import jp.allania.android.object.User.UserBase;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserEditAsyncTaskLoader extends BaseAsyncTaskLoader<AsyncResult<?>> {

	private static final String TAG =
			UserEditAsyncTaskLoader.class.getSimpleName();
	/**
	 * Set only by the Bundle constructor; the one-argument constructor leaves it null.
	 */
	private ArrayList<NameValuePair> params;

	public UserEditAsyncTaskLoader(Context context) {
		super(context);
	}
	
	/**
	 * args must hold a Parcelable UserBase under "USER", whose fields become the form parameters.
	 */
	public UserEditAsyncTaskLoader(Context context, Bundle args) {
		super(context);
		UserBase user = args.getParcelable("USER");
		params = user.toNameValuePairs();
	}

	@Override
	public AsyncResult<?> loadInBackground() {
		// Void result: callers learn of success only through the absence of an exception.
		AsyncResult<Void> result = new AsyncResult<Void>();

		String url = getBaseURL() + getContext().getString(R.string.api_path_user_edit);

		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost request = getHttpPost(url);
		
		// parameterセット
		try {
			// Encodes the form with the charset named in the api_encode resource, the same one
			// used to decode the reply.
			request.setEntity(new UrlEncodedFormEntity(params, getContext().getString(R.string.api_encode)));
			
			HttpResponse response = client.execute(request);
			
			String responseString = EntityUtils.toString(response.getEntity(), getContext().getString(R.string.api_encode));

			JSONObject jsonObj = toJSONObject(responseString);
			// Success is a plain "OK" string. When "data" is an object, the comparison fails and
			// the else branch reads its "errors" array; if that array is missing, the thrown
			// JSONException is stored by the catch.
			if ("OK".equals(jsonObj.getString("data"))) {
				// Okの場合
				
				
			} else {
				// エラーの場合
				JSONArray jSONArray = jsonObj.getJSONObject("data").getJSONArray("errors");
				
				// すべてのエラーメッセージを１つの文字列にまとめる
				StringBuilder errorMes = new StringBuilder();
				// Joins messages with newlines, e.g. "A" and "B" give "A\nB".
				for (int i = 0; i < jSONArray.length(); i++) {
					if (i != 0) {
						errorMes.append("\n");
					}
					JSONObject jObj = jSONArray.getJSONObject(i);
					errorMes.append(jObj.getString("message"));
				}
				
				Exception e = new UserEditException(errorMes.toString());
				result.setException(e);
			}
			
		} catch (Exception e) {
			// Exception発生
			result.setException(e);
		}

		return result;
	}


	public class UserEditException extends Exception {
		private static final long serialVersionUID = 3902887944792812887L;

		public UserEditException(String message) {
			super(message);
		}
	}
}
