/*
 * Asks the server to add the current user to a group and, on success, refreshes the local copy of
 * that group through GetGroupTask.
 */
package jp.allania.android.task.group;

import android.content.Context;

import java.io.IOException;

import jp.allania.android.R;
import jp.allania.android.task.AbstractTask;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * グループ参加タスク
 * 
 */
public class JoinGroupTask extends AbstractTask {

	public JoinGroupTask(Context context) {
		super(context);
	}
	
	/**
	 * 対象のグループにjoinする
	 * @param groupId
	 * @throws IOException
	 * @throws HttpUtility.NeedAuthenticationException
	 */
	public boolean execute(int groupId) throws IOException, JSONException, HttpUtility.NeedAuthenticationException {
		

		boolean retValue = true;
		
		HttpUtility httpUtility = new HttpUtility(getContext());
		String url = Utility.getBaseUrl(getContext());
		url += String.format(mContext.getString(R.string.api_path_join_group), groupId);
		String responseString = httpUtility.httpGet(url);
		
		JSONObject jsonObj = httpUtility.toJSONObject(responseString);
		String result = jsonObj.getString("data");
		
		// The check ignores case, so OK or Ok count as success; any other data string returns
		// false without touching local data.
		if(result.toLowerCase().equals("ok")){
			GetGroupTask getGroupTask = new GetGroupTask(getContext());
			// The refresh result is ignored, so true is returned even when the local row was left
			// unchanged.
			getGroupTask.execute(groupId);
		} else {
			retValue = false;
		}
		
		return retValue;
	}
}
