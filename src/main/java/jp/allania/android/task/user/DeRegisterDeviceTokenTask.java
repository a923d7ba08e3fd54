/*
 * Removes a push registration token from the server by posting it as the token field to the
 * device-deletion path. It returns true only when the response's data string is ok in any letter
 * case. Any other reply is logged under TAG, and a JSON parse failure is printed; both give false.
 * Network and post errors propagate to the caller.
 */
package jp.allania.android.task.user;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import jp.allania.android.R;
import jp.allania.android.task.AbstractTask;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.Log;
import jp.allania.android.util.Utility;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DeRegisterDeviceTokenTask  extends AbstractTask {

	private static final String TAG = DeRegisterDeviceTokenTask.class.getSimpleName();
	
	public DeRegisterDeviceTokenTask(Context ctx) {
		super(ctx);
	}

	public boolean execute(String registrationId) throws IOException, HttpUtility.HttpPostException {	
		String url = Utility.getBaseUrl(getContext())+getContext().getString(R.string.api_path_del_device);
		HttpUtility httpUtility = new HttpUtility(getContext());
		
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
		// Only the token is sent here, whereas registration also sends type and device.
		values.add(new BasicNameValuePair("token",registrationId));
		
		String response = httpUtility.httpPost(url, values);
		try {
			JSONObject result = httpUtility.toJSONObject(response);
			String ret = result.getString("data");
			if(ret!=null && ret.toLowerCase().equals("ok")){
				return true;
			}else{
				Log.d(TAG, ret);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	}
}
