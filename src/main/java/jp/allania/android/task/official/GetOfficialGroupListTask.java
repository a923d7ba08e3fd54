/*
 * Downloads the official group list from the URL held in a string resource and turns each entry of
 * data.groups into an OfficialGroup, keeping the response order. Every field is read with a strict
 * getter, so one missing or mistyped field in any entry throws JSONException and discards the
 * whole list instead of skipping that entry.
 */
package jp.allania.android.task.official;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import jp.allania.android.R;
import jp.allania.android.object.OfficialGroup;
import jp.allania.android.task.AbstractTask;
import jp.allania.android.util.HttpUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOfficialGroupListTask extends AbstractTask {

	public GetOfficialGroupListTask(Context ctx) {
		super(ctx);
	}		
	
	public ArrayList<OfficialGroup> execute() throws IOException, JSONException, HttpUtility.NeedAuthenticationException {
		String url = getContext().getString(R.string.uri_official_group_list);
		
		ArrayList<OfficialGroup> officialGroups = new ArrayList<OfficialGroup>();
		HttpUtility httpUtility = new HttpUtility(getContext());
		String response = httpUtility.httpGet(url);
		JSONObject json = httpUtility.toJSONObject(response);
		
		JSONArray groups = json.getJSONObject("data").getJSONArray("groups");
		JSONObject groupJSON;
		for(int i=0;i<groups.length();i++){
			groupJSON = groups.getJSONObject(i);
			OfficialGroup group = new OfficialGroup();
			group.setGroupId(groupJSON.getInt("group_id"));
			group.setGroupCategoryId(groupJSON.getInt("category_id"));
			group.setName(groupJSON.getString("name"));
			// The JSON description fills the profile field.
			group.setProfile(groupJSON.getString("description"));	
			group.setCatchCopy(groupJSON.getString("catchcopy"));
			group.setPromoter(groupJSON.getString("promoter"));
			group.setImageUrl(groupJSON.getString("image_url"));
			group.setIconUrl(groupJSON.getString("icon_url"));
			// When the value contains a space, only the part before the first space is kept, so "x
			// y" stores "x". A value with no space is stored whole.
			String date = groupJSON.getString("date");
			String[] datetime = date.split(" ");
			if(datetime.length>1){
				group.setDate(datetime[0]);
			}else{
				group.setDate(date);
			}
			officialGroups.add(group);
		}
				
		return officialGroups;

	}
}
