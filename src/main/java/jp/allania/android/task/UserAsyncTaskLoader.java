/*
 * Loads the signed-in user's profile with a GET and maps the JSON "data.user" object into a
 * UserBase. Any outcome ends up in the returned AsyncResult: the user as data on success, or an
 * exception built from the server's "errors" array, a generic message, or whatever was thrown.
 */
package jp.allania.android.task;

import android.content.Context;

import jp.allania.android.R;
import jp.allania.android.object.User.UserBase;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserAsyncTaskLoader extends BaseAsyncTaskLoader<AsyncResult<?>> {

	public UserAsyncTaskLoader(Context context) {
		super(context);
	}

	@Override
	public AsyncResult<?> loadInBackground() {
		// Only one of data or exception is set on each path, so callers must check the exception
		// first.
		AsyncResult<UserBase> result = new AsyncResult<UserBase>();

		String url = getBaseURL() + getContext().getString(R.string.api_path_user_show);

		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet request = getHttpGet(url);
		try {
			HttpResponse response = client.execute(request);
			
			String responseString = EntityUtils.toString(response.getEntity(), getContext().getString(R.string.api_encode));
			
			// toJSONObject comes from the base loader. A missing "data" throws, and the catch
			// below stores that exception.
			JSONObject data = toJSONObject(responseString).getJSONObject("data");

			// "user" takes priority, so a body with both "user" and "errors" is treated as
			// success.
			if (data.has("user")) {
				// 成功
				JSONObject userJSON  = data.getJSONObject("user");
				UserBase user = new UserBase();
				user.setUserId(userJSON.getInt("id"));
				user.setMailAddress(userJSON.getString("mail"));
				user.setUserName(userJSON.getString("name"));
				user.setBirthYear(userJSON.getInt("birth_year"));
				user.setPrefectureId(userJSON.getInt("prefecture_id"));
				// Only "m" sets male; any other value, including uppercase "M", gives false.
				user.setMale(userJSON.getString("sex").equals("m"));
				// The flags are true only when the server value is exactly 1.
				user.setReceiveMail(userJSON.getInt("recieve_mail") == 1);
				user.setEnablePushNotification(userJSON.getInt("enable_push_notification") == 1);
				
				result.setData(user);
				
			} else if (data.has("errors")) {
				// 失敗・エラーあり
				JSONArray jSONArray = data.getJSONArray("errors");
				
				// すべてのエラーメッセージを１つの文字列にまとめる
				StringBuilder errorMes = new StringBuilder();
				// Joins messages with newlines, e.g. "A" and "B" give "A\nB", with no trailing
				// newline.
				for (int i = 0; i < jSONArray.length(); i++) {
					if (i != 0) {
						errorMes.append("\n");
					}
					JSONObject jObj = jSONArray.getJSONObject(i);
					errorMes.append(jObj.getString("message"));
				}
				
				Exception e = new UserLoaderException(errorMes.toString());
				result.setException(e);
			
			} else {
				// その他の不明な場合
				Exception e = new UserLoaderException(getContext().getString(R.string.error_message_other));
				// Used when "data" has neither "user" nor "errors".
				result.setException(e);
			}
			
		} catch (Exception e) {
			// Exception発生
			result.setException(e);
		}

		return result;
	}
	
	
	
	/**
	 * A non-static inner class, so each instance holds a reference to its loader.
	 */
	public class UserLoaderException extends Exception {
		private static final long serialVersionUID = 6792376726777069989L;

		public UserLoaderException(String message) {
			super(message);
		}
	}
}
