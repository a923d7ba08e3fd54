/*
 * Fetches one group's details from the server and inserts or updates the matching row in the local
 * group table. The data.group object of the response is copied into one ContentValues, which is
 * both the write payload and the source of the id and modified values used in the queries. An
 * existing row is rewritten only when its modified value differs or it has member_count -1 with
 * is_promotion 1. Each such update also evicts the group's thumbnail and full image from the image
 * cache. Group URI observers are notified only after an insert or after an update that changed
 * rows.
 */
package jp.allania.android.task.group;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.IOException;

import jp.allania.android.R;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.provider.ImageCacheProvider;
import jp.allania.android.task.AbstractTask;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * グループ詳細タスク
 * 
 */
public class GetGroupTask extends AbstractTask {

	public GetGroupTask(Context context) {
		super(context);
	}
	
	/**
	 * 対象のグループの詳細を取得する
	 * @param groupId
	 * @throws IOException
	 * @throws HttpUtility.NeedAuthenticationException
	 */
	public boolean execute(int groupId) throws IOException, HttpUtility.NeedAuthenticationException {

		// Becomes true only after an insert or an update that changed rows; a JSON error leaves it
		// false because every field is read before any write.
		boolean retValue = false;
		String url = Utility.getBaseUrl(getContext());
		url += String.format(getContext().getString(R.string.api_path_group_show), groupId);
		HttpUtility httpUtility = new HttpUtility(getContext());
		// IO and authentication errors from the request propagate to the caller; only
		// JSONException is caught below.
		String responseString = httpUtility.httpGet(url);
		
		try {
			JSONObject jsonObj = httpUtility.toJSONObject(responseString);
			JSONObject data = jsonObj.getJSONObject("data");
			
			JSONObject groupData = data.getJSONObject("group");
			ContentValues contentValues = new ContentValues();
			// Every field is stored as a string; member_count and is_promotion are later read back
			// from the cursor as integers.
			contentValues.put("id", groupData.getString("id"));
			contentValues.put("group_category_id", groupData.getString("group_category_id"));
			contentValues.put("name", groupData.getString("name"));
			contentValues.put("prefecture_id", groupData.getString("prefecture_id"));
			contentValues.put("profile", groupData.getString("profile"));
			contentValues.put("visible", groupData.getString("visible"));
			contentValues.put("is_promotion", groupData.getString("is_promotion"));
			contentValues.put("member_count", groupData.getString("member_count"));
			contentValues.put("created", groupData.getString("created"));
			contentValues.put("modified", groupData.getString("modified"));
			
			String[] projection = {
								"id",
								"member_count",
								"is_promotion",
								"modified"
					};
			StringBuilder selection = new StringBuilder();
			selection.append("id = ?");
			String[] selectionArgs = { contentValues.getAsString("id") };
			Cursor cur = getContext().getContentResolver().query(AllaniaProvider.Group.CONTENT_URI,
																projection, selection.toString(), selectionArgs, null);
			
			// With no cursor the method returns false and writes nothing.
			if(cur == null) return retValue;

			if(cur.getCount() == 0){
				getContext().getContentResolver().insert(Uri.parse(AllaniaProvider.Group.CONTENT_URI + "?"), contentValues);
				retValue = true;
			} else {
				cur.moveToFirst();
				String modified = cur.getString(cur.getColumnIndex("modified"));
				String newModified = contentValues.getAsString("modified");
				int memberCount = cur.getInt(cur.getColumnIndex("member_count"));
				int isPromotion = cur.getInt(cur.getColumnIndex("is_promotion"));
				// Example: stored modified A and new B updates; stored B and new B with
				// member_count -1 and is_promotion 1 also updates; stored B and new B with
				// member_count 5 leaves the row untouched and returns false.
				if((modified != null && !modified.equals(newModified)) || (memberCount == -1 && isPromotion == 1)){
					
					// The where clause repeats the test at write time but without is_promotion, so
					// the row changes if modified differs or member_count is -1.
					StringBuilder updateSelection = new StringBuilder();
					updateSelection.append("id = ?");
					updateSelection.append(" AND (");
					updateSelection.append("modified != ?");
					updateSelection.append(" OR ");
					updateSelection.append("member_count = -1");
					updateSelection.append(" ) ");
					String[] updateSelectionArgs = { contentValues.getAsString("id"),
													contentValues.getAsString("modified")};
					
					// count is the number of rows updated; zero skips the cache eviction and
					// leaves the result false.
					int count = getContext().getContentResolver().update(
							Uri.parse(AllaniaProvider.Group.CONTENT_URI + "?"), 
							contentValues, 
							updateSelection.toString(),
							updateSelectionArgs);
					
					/** グループ更新時は画像キャッシュを削除する */
					if(count > 0){
					    /** サムネイル */
					    String baseUrl = Utility.getBaseUrl(getContext());
					    String imageUrl = baseUrl + String.format(getContext().getString(R.string.api_path_group_thumbnail), 
					            contentValues.getAsInteger("id"));
                        StringBuilder deleteSelect = new StringBuilder();
                        deleteSelect.append("key = ?");
                        // The cache key column is matched against the URI-encoded image URL, built
                        // from the base URL and the group id.
                        String[] deleteSelectionArgs = { Uri.encode(imageUrl) };
                        getContext().getContentResolver().delete(
                                ImageCacheProvider.CONTENT_URI, 
                                deleteSelect.toString(), 
                                deleteSelectionArgs);
					    
                        /** フル */
                        imageUrl = baseUrl + String.format(getContext().getString(R.string.api_path_group_image), 
                                contentValues.getAsInteger("id"));
                        deleteSelect = new StringBuilder();
                        deleteSelect.append("key = ?");
                        deleteSelectionArgs = new String[]{ Uri.encode(imageUrl) };
                        getContext().getContentResolver().delete(
                                ImageCacheProvider.CONTENT_URI, 
                                deleteSelect.toString(), 
                                deleteSelectionArgs);
					    
						retValue = true;
					}
				}
			}
			if(retValue){
				// Observers reload only when local data actually changed.
				getContext().getContentResolver().notifyChange(AllaniaProvider.Group.CONTENT_URI, null);
			}
			
			cur.close();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return retValue;
	}

}
