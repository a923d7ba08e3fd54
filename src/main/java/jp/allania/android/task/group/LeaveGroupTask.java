/*
 * Removes a user from a group on the server by posting the user id, then mirrors the change in the
 * local provider tables. With removeGroup set, the group row and every schedule row for that group
 * are deleted; otherwise only the member row for that group and user is deleted. Each delete is
 * followed by a notifyChange on the affected URI so observers reload.
 */
package jp.allania.android.task.group;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import jp.allania.android.R;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.task.AbstractTask;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.Utility;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * グループ脱退タスク
 * 
 */
public class LeaveGroupTask extends AbstractTask {

	public LeaveGroupTask(Context context) {
		super(context);
	}
	
	/**
	 * 対象のグループを脱退する
	 * @param groupId
	 * @throws HttpUtility.HttpPostException 
	 * @throws IOException
	 */
	public void execute(int groupId, int userId, boolean removeGroup) throws HttpUtility.HttpPostException, IOException{


		HttpUtility httpUtility = new HttpUtility(getContext());
		String url = Utility.getBaseUrl(getContext());
		url += String.format(mContext.getString(R.string.api_path_group_member_del), groupId);
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
		// The user id is posted in both modes; removeGroup only changes what is deleted locally.
		values.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
		
		try {
			String responseString = httpUtility.httpPost(url, values);
			JSONObject jObj = httpUtility.toJSONObject(responseString);
			String result = jObj.getString("data");
			// Any data value other than ok, ignoring case, leaves local tables untouched, and the
			// caller gets no signal because the method returns nothing.
			if(result.toLowerCase().equals("ok")){
				/** 脱退であれば対象グループを削除する */
				if(removeGroup){
					String selection = "id = ?";
					String[] selectionArgs = { String.valueOf(groupId) };
					getContext().getContentResolver().delete(
												AllaniaProvider.Group.CONTENT_URI, 
												selection, 
												selectionArgs);
					
					getContext().getContentResolver().notifyChange(AllaniaProvider.Group.CONTENT_URI, null);
					
					selection = "group_id = ?";
					selectionArgs = new String[]{ String.valueOf(groupId) };
					getContext().getContentResolver().delete(
					                            AllaniaProvider.Schedule.CONTENTS_URI,
					                            selection,
					                            selectionArgs);
					
					getContext().getContentResolver().notifyChange(AllaniaProvider.Schedule.CONTENTS_URI, null);
				} else {
					String selection = "group_id = ? AND ";
					selection += "user_id = ?";
					String[] selectionArgs = { String.valueOf(groupId), String.valueOf(userId) };
					getContext().getContentResolver().delete(
												AllaniaProvider.Member.CONTENTS_URI,
												selection, 
												selectionArgs);
					
					getContext().getContentResolver().notifyChange(AllaniaProvider.Member.CONTENTS_URI, null);
				}
			}
		} catch (JSONException e) {
			// A malformed response is only logged; HTTP and IO errors still reach the caller.
			e.printStackTrace();
		}
	}
}
