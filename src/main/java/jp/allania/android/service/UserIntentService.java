/*
 * Fetches the signed-in user's profile from the server on the service's worker thread and mirrors
 * it into the user table of the app's content provider. The JSON user object is copied into
 * ContentValues, its id is saved to preferences, and the provider row at the id's URI is inserted
 * when missing or updated when its modified value differs. Observers of the user content URI are
 * notified only when an insert or update reports success. Network, JSON and authentication
 * failures are logged and end the run without touching the provider.
 */
package jp.allania.android.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.IOException;

import jp.allania.android.R;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.Log;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.util.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ユーザ情報を取得して保存するためのサービス
 * 
 */
public class UserIntentService extends IntentService {

	/**
	 * ログ出力用タグ
	 */
	private static final String TAG = UserIntentService.class.getSimpleName();

	/**
	 * コンストラクタ
	 * 
	 * @param name
	 */
	public UserIntentService(String name) {
		super(name);
	}

	/**
	 * コンストラクタ
	 */
	public UserIntentService() {
		// The class's simple name becomes the worker thread name that IntentService requires.
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		HttpUtility httpUtility = new HttpUtility(this);

		String baseUrl = Utility.getBaseUrl(this);
		String url = baseUrl + getString(R.string.api_path_user_show);

		try {
			boolean isContentChanged = false;

			String response = httpUtility.httpGet(url);
			JSONObject jsonObj = httpUtility.toJSONObject(response);

			JSONObject userJSON = jsonObj.getJSONObject("data").getJSONObject(
					"user");
			ContentValues values = new ContentValues();
			// Fields that are JSON null are left out of values, so an insert or update never
			// writes them; every other value is stored as a string.
			String[] fields = { "id", "name", "modified", "created" };
			for (String label : fields) {
				if (!userJSON.isNull(label)) {
					values.put(label, userJSON.getString(label));
				}
			}

			ResourceUtil res = ResourceUtil.getInstance(this);
			// getAsInteger parses the stored string id, so "42" becomes 42.
			res.putPreferenceInteger("KEY_USER_ID",
					values.getAsInteger("id"));

			String[] projection = { "id", "modified" };

			String userUri = AllaniaProvider.User.CONTENTS_URI.toString() + "/";
			// For id 42 this yields the user content URI followed by "/42", addressing that single
			// row.
			userUri += values.getAsString("id");

			Cursor c = null;
			try {

				c = getContentResolver().query(Uri.parse(userUri), projection,
						null, null, null);

				if (c.getCount() == 0) {
					Uri uri = getContentResolver().insert(AllaniaProvider.User.CONTENTS_URI,
							values);

					if (uri != null) {
						Log.d(TAG, "Insert uri = " + uri);
						isContentChanged = true;
					}
				} else {
					c.moveToFirst();
					String modified = c.getString(c.getColumnIndex("modified"));
					String newModified = values.getAsString("modified");
					if (!modified.equals(newModified)) {
						int update = getContentResolver().update(
								Uri.parse(userUri), values, null, null);
						if (update > 0) {
							isContentChanged = true;
						}
					}
				}
			} catch (NullPointerException e) {
				Log.e(TAG, "NullPointerException");
			} finally {
				if (c != null) {
					c.close();
				}
			}

			// コンテントの内容に変更があり、新規登録もしくは更新があった場合は監視対象にその旨通知
			if (isContentChanged) {
				getContentResolver().notifyChange(AllaniaProvider.User.CONTENTS_URI, null);
			}

		} catch (IOException e) {
			Log.e(TAG, "Load Error " + e.getMessage());
		} catch (JSONException e) {
			Log.e(TAG, "JSON Parse Error " + e.getMessage());
		} catch (HttpUtility.NeedAuthenticationException e) {
			e.printStackTrace();
		}
	}

}
