/*
 * Deletes one schedule of a group by sending a GET request to a path built from the group and
 * schedule IDs. It returns normally only when the response's data value is OK in any letter case.
 * Otherwise the server's error messages are thrown as an AllaniaErrorException, and malformed JSON
 * surfaces as an IOException.
 */
package jp.allania.android.task.schedule;

import android.content.Context;

import java.io.IOException;

import jp.allania.android.R;
import jp.allania.android.exception.AllaniaErrorException;
import jp.allania.android.task.AbstractTask;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteScheduleTask extends AbstractTask {
	
	public DeleteScheduleTask(Context ctx) {
		super(ctx);
	}	

	public void execute(int group_id, int schedule_id) throws IOException,AllaniaErrorException,
			HttpUtility.NeedAuthenticationException {
		String baseUrl = Utility.getBaseUrl(getContext());
		String url = baseUrl + String.format(getContext().getString(R.string.api_path_schedule_delete), group_id, schedule_id);
		HttpUtility httpUtility = new HttpUtility(getContext());
		String responseString = httpUtility.httpGet(url);
		JSONObject jsonObj;
		try {
			jsonObj = httpUtility.toJSONObject(responseString);
			if(!"OK".equals(jsonObj.getString("data").toUpperCase())){
				JSONArray jSONArray = jsonObj.getJSONObject("data").getJSONArray("errors");
				// The messages are joined one per line, with no newline before the first one.
				StringBuilder errorMes = new StringBuilder();
				for(int i=0;i<jSONArray.length();i++){
					if(i!=0) errorMes.append("\n");
					errorMes.append(jSONArray.getJSONObject(i).getString("message"));
				}
				
				throw new AllaniaErrorException(errorMes.toString());
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			// Wrapping the error keeps JSONException out of the method's declared exceptions.
			throw new IOException(e.toString());
		}		
	}

}
