/*
 * Withdraws the current account in two requests. A GET to the delete endpoint must return a token;
 * that token is then posted to the confirm endpoint, whose "data" must be "OK". Results use an
 * AsyncResult with no data, so success is the absence of an exception; server errors, unexpected
 * bodies and thrown exceptions are all stored as the exception.
 */
package jp.allania.android.task;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import jp.allania.android.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserWithdrawAsyncTaskLoader extends BaseAsyncTaskLoader<AsyncResult<?>> {

	private static final String TAG = UserWithdrawAsyncTaskLoader.class.getSimpleName();
	
	public UserWithdrawAsyncTaskLoader(Context context) {
		super(context);
	}

	@Override
	public AsyncResult<?> loadInBackground() {
		// Only the exception field is ever set; callers treat null as success.
		AsyncResult<Void> result = new AsyncResult<Void>();

		String url = getBaseURL() + getContext().getString(R.string.api_path_user_del);

		try {
			// httpGet and httpPost come from the base loader, so headers and cookies follow its
			// rules.
			String responseString = httpGet(url);
			JSONObject data = toJSONObject(responseString).getJSONObject("data");

			// tokenはログに出さない
			Log.d(TAG, "user del has token = " + data.has("token"));
			
			// A token means the first step succeeded; without it, the "errors" and fallback
			// branches below apply.
			if (data.has("token")) {
				// 成功
				
				String token = data.getString("token");
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("token", token));
				
				Log.d(TAG, "user del params count = " + params.size());

				// The confirm request must carry the token from the first response in the "token"
				// form field.
				responseString = httpPost(getBaseURL() + getContext().getString(R.string.api_path_user_del_confirm), params);
				
				Log.d(TAG, "user del response = " + responseString);
				JSONObject jsonObj = toJSONObject(responseString);
				Log.d(TAG, "user del confirm = " + jsonObj.toString());
				// Anything other than a plain "OK", including an object with errors, is reported
				// with the generic message.
				if ("OK".equals(jsonObj.getString("data"))) {
					// 成功時OK
					
				} else {
					// その他の不明な場合
					Exception e = new UserWithdrawLoaderException(getContext().getString(R.string.error_message_other));
					result.setException(e);
				}
				
				
			} else if (data.has("errors")) {
				// 失敗・エラーあり
				JSONArray jSONArray = data.getJSONArray("errors");
				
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
				
				Exception e = new UserWithdrawLoaderException(errorMes.toString());
				result.setException(e);
			
			} else {
				// その他の不明な場合
				Exception e = new UserWithdrawLoaderException(getContext().getString(R.string.error_message_other));
				// Used when the first response has neither "token" nor "errors".
				result.setException(e);
			}
			
		} catch (Exception e) {
			Log.d(TAG, "Exception = " + e.getMessage());
			// Exception発生
			result.setException(e);
		}

		return result;
	}
	
	
	
	public class UserWithdrawLoaderException extends Exception {
		private static final long serialVersionUID = -7629267663508021957L;

		public UserWithdrawLoaderException(String message) {
			super(message);
		}
	}
}
