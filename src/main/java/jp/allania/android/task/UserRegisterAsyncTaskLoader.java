/*
 * Registers a new user by posting form-encoded UserBase fields to the registration endpoint. On
 * HTTP 200 it copies the client's cookies into app storage, and on a JSON "OK" it starts
 * UserIntentService. Every path sets a Boolean result, and failures also carry a RegisterException
 * or the thrown exception.
 */
package jp.allania.android.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import jp.allania.android.R;
import jp.allania.android.object.User.UserBase;
import jp.allania.android.service.UserIntentService;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserRegisterAsyncTaskLoader extends BaseAsyncTaskLoader<AsyncResult<Boolean>> {
	
	public static int ID = 3;
	
	/**
	 * Starts empty; the Bundle constructor replaces it with the user's pairs, so the one-argument
	 * constructor posts an empty form.
	 */
	private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	
	public UserRegisterAsyncTaskLoader(Context context) {
		super(context);
	}
	
	public UserRegisterAsyncTaskLoader(Context context, Bundle args) {
		super(context);
		
		// Expects a Parcelable UserBase under "USER".
		UserBase user = args.getParcelable("USER");

		params = user.toNameValuePairs();
		
	}

	@Override
	public AsyncResult<Boolean> loadInBackground() {
		// Data is set on every path: true only for "OK", false for server errors and for
		// exceptions.
		AsyncResult<Boolean> result = new AsyncResult<Boolean>();

		String url = getBaseURL() + getContext().getString(R.string.api_path_user_new);

		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost request = getHttpPost(url);
		
		// parameterセット
		try {
			// Uses the api_encode charset for both the request form and the response decoding.
			request.setEntity(new UrlEncodedFormEntity(params, getContext().getString(R.string.api_encode)));
			
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			
			// The status is read before the body. Cookies are synced whenever the status is 200,
			// even if the JSON then reports errors, so a session cookie can be stored for a failed
			// registration.
			String responseString = EntityUtils.toString(response.getEntity(), getContext().getString(R.string.api_encode));

			// cookie同期
			if(status == HttpStatus.SC_OK){
				// success response
			    // Cookie情報を取得
		        List<Cookie> cookies = client.getCookieStore().getCookies();
		        // Cookie情報を同期
		        syncCookies(cookies);
			}

			JSONObject jsonObj = toJSONObject(responseString);
			
			// "OK" as the string value of "data" is the only success signal; the status code is
			// not consulted here.
			if ("OK".equals(jsonObj.getString("data"))) {
				// Okの場合
				result.setData(true);
				
				// intentService開始
				Intent userIntent = new Intent(getContext(), UserIntentService.class);
				// Started only after a successful registration, with cookies already synced for
				// its requests.
				getContext().startService(userIntent);
			} else {
				// エラーの場合
				result.setData(false);
				// Error bodies carry an object with an "errors" array; a missing array throws and
				// is stored by the catch.
				JSONArray jSONArray = jsonObj.getJSONObject("data").getJSONArray("errors");
				
				// すべてのエラーメッセージを１つの文字列にまとめる
				StringBuilder errorMes = new StringBuilder();
				for (int i = 0; i < jSONArray.length(); i++) {
					if (i != 0) {
						errorMes.append("\n");
					}
					JSONObject jObj = jSONArray.getJSONObject(i);
					errorMes.append(jObj.getString("message"));
				}
				
				Exception e = new RegisterException(errorMes.toString());
				result.setException(e);
			}

			
		} catch (Exception e) {
			// Exception発生
			result.setException(e);
			// Keeps data non-null even when an exception is thrown before the JSON check.
			result.setData(false);
		}
		
		
		
		return result;
	}
	
	
	/**
	 * Carries the joined server messages, e.g. "A\nB".
	 */
	public class RegisterException extends Exception {
		private static final long serialVersionUID = 1007805363903133470L;

		public RegisterException(String message) {
			super(message);
		}
	}

}
