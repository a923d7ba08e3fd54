/*
 * Fetches a user profile from the user-show path and maps data.user into a UserBase. It returns
 * null when data has no user key or when any JSON read fails, because the JSONException is printed
 * rather than rethrown, so callers must check for null.
 */
package jp.allania.android.task.user;

import android.content.Context;

import java.io.IOException;

import jp.allania.android.R;
import jp.allania.android.object.User.UserBase;
import jp.allania.android.task.AbstractTask;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserTask extends AbstractTask {

	public GetUserTask(Context context) {
		super(context);
	}

	public UserBase execute() throws IOException, HttpUtility.NeedAuthenticationException {
		String url = Utility.getBaseUrl(getContext())+ getContext().getString(R.string.api_path_user_show);
		HttpUtility httpUtility = new HttpUtility(getContext());
		String responseString = httpUtility.httpGet(url);
		JSONObject jsonObj;
		UserBase user = null;
		try {
			jsonObj = httpUtility.toJSONObject(responseString);
			JSONObject data = jsonObj.getJSONObject("data");
			if (data.has("user")) {
				JSONObject userJSON = data.getJSONObject("user");
				user = new UserBase();
				user.setUserId(userJSON.getInt("id"));
				user.setMailAddress(userJSON.getString("mail"));
				user.setUserName(userJSON.getString("name"));
				user.setBirthYear(userJSON.getInt("birth_year"));
				user.setPrefectureId(userJSON.getInt("prefecture_id"));
				// A sex value of "m" marks the user as male; any other value, such as "f", gives
				// false.
				user.setMale(userJSON.getString("sex").equals("m"));
				// A recieve_mail value of 1 means true; 0 or any other number means false.
				user.setReceiveMail(userJSON.getInt("recieve_mail")==1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;

	}
}
