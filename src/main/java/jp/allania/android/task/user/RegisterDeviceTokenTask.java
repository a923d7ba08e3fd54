/*
 * Registers a push registration token with the server by posting it, together with a fixed type of
 * google and a device label, to the device-add path. It returns true only when the response's data
 * string is ok in any letter case. Other replies are logged and JSON failures are printed, and
 * both yield false. IOException and HttpPostException reach the caller.
 */
package jp.allania.android.task.user;

import android.content.Context;
import android.os.Build;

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

public class RegisterDeviceTokenTask extends AbstractTask {

	private static final String TAG = RegisterDeviceTokenTask.class.getSimpleName();
	
	public RegisterDeviceTokenTask(Context ctx) {
		super(ctx);
	}

	public boolean execute(String registrationId) throws IOException, HttpUtility.HttpPostException {	
		String url = Utility.getBaseUrl(getContext())+getContext().getString(R.string.api_path_add_device);
		HttpUtility httpUtility = new HttpUtility(getContext());
		
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("type","google"));
		// The label joins maker and model with one space, so maker M and model X1 give "M X1".
		values.add(new BasicNameValuePair("device",String.format("%s %s",Build.MANUFACTURER,Build.MODEL)));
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
