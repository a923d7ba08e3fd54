/*
 * Creates or edits a schedule by posting the given form pairs and returns the schedule ID the
 * server reports under data.schedule_id. The pairs also choose the endpoint: an id pair selects
 * the edit path, and without one the new-schedule path is used.
 */
package jp.allania.android.task.schedule;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import jp.allania.android.R;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.Utility;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class InsertOrUpdateScheduleTask{
	private static final String TAG = InsertOrUpdateScheduleTask.class.getSimpleName();
	
	private final Context mContext;
	public static final int INVALID_ID=-1;

	public InsertOrUpdateScheduleTask(Context ctx) {
		this.mContext = ctx;		
	}

	public int execute(ArrayList<NameValuePair> values) throws IOException, HttpUtility.HttpPostException, JSONException {
		
		HttpUtility httpUtility = new HttpUtility(this.mContext);
		String url;
		Integer group_id = null;
		Integer schedule_id = null;
		// Both IDs are parsed from the pairs. If a name repeats, the last pair wins, and a
		// non-numeric value throws NumberFormatException.
		for(NameValuePair valuePair:values){
			if(valuePair.getName().equals("group_id")){
				group_id = Integer.valueOf(valuePair.getValue());
			}
			if(valuePair.getName().equals("id")){
				schedule_id = Integer.valueOf(valuePair.getValue());
			}
		}
		
		//新規or編集
		if(schedule_id == null){
			url = Utility.getBaseUrl(mContext)+String.format(mContext.getString(R.string.api_path_schedule_new),group_id);
		}else{
			url = Utility.getBaseUrl(mContext)+String.format(mContext.getString(R.string.api_path_schedule_edit),group_id,schedule_id);
		}
		
		// The same pairs, including group_id and id, are sent as the request body.
		String responseString = httpUtility.httpPost(url, values);
		
		JSONObject result = httpUtility.toJSONObject(responseString);
		
		int insertOrUpdateScheduleId = result.getJSONObject("data").getInt("schedule_id");
		
		return insertOrUpdateScheduleId;
		 
	}

}
