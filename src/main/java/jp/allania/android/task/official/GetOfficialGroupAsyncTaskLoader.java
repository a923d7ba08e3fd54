/*
 * Loads every official group through GetOfficialGroupListTask on the loader's background thread
 * and returns the one whose ID matches the ID given at construction, wrapped in an AsyncResult.
 */
package jp.allania.android.task.official;

import android.content.Context;

import java.util.ArrayList;

import jp.allania.android.object.OfficialGroup;
import jp.allania.android.task.AsyncResult;
import jp.allania.android.task.BaseAsyncTaskLoader2;
import jp.allania.android.util.HttpUtility;

public class GetOfficialGroupAsyncTaskLoader extends BaseAsyncTaskLoader2<AsyncResult<?>>{
	
	private int mGroupId;
	
	public GetOfficialGroupAsyncTaskLoader(Context context,int group_id) {
		super(context);
		mGroupId = group_id;
	}

	@Override
	public AsyncResult<?> loadInBackground() {
		GetOfficialGroupListTask task = new GetOfficialGroupListTask(getContext());
		
		AsyncResult<OfficialGroup> result = new AsyncResult<OfficialGroup>();
		
		try {
			ArrayList<OfficialGroup> all_list = task.execute();
			
			// The scan stops at the first matching ID. If nothing matches, the result's data is
			// never set, so a missing group looks the same as an empty list.
			for(OfficialGroup group : all_list){
				if(group.getGroupId()==mGroupId){
					result.setData(group);
					break;
				}
			}
			
		} catch (HttpUtility.NeedAuthenticationException e) {
			// An authentication failure is only printed, so the caller gets neither data nor an
			// exception.
			e.printStackTrace();			
		}catch (Exception e) {
			result.setException(e);
		}
		
		
		return result;

	}

}
