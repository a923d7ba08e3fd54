/*
 * Fetches the full list of official groups on the loader's background thread and returns it inside
 * an AsyncResult. Any failure other than an authentication one is stored as the result's
 * exception.
 */
package jp.allania.android.task.official;

import android.content.Context;

import java.util.ArrayList;

import jp.allania.android.object.OfficialGroup;
import jp.allania.android.task.AsyncResult;
import jp.allania.android.task.BaseAsyncTaskLoader2;
import jp.allania.android.util.HttpUtility;

public class GetOfficialGroupListAsyncTaskLoader extends BaseAsyncTaskLoader2<AsyncResult<?>>{

	public GetOfficialGroupListAsyncTaskLoader(Context context) {
		super(context);
	}

	@Override
	public AsyncResult<?> loadInBackground() {
		GetOfficialGroupListTask task = new GetOfficialGroupListTask(getContext()); 
		AsyncResult<ArrayList<OfficialGroup>> result = new AsyncResult<ArrayList<OfficialGroup>>();
		
		try{
			ArrayList<OfficialGroup> officialGroups = task.execute();
			result.setData(officialGroups);
			
		}catch (HttpUtility.NeedAuthenticationException e) {
			// An authentication failure is only printed, which leaves the result with neither data
			// nor an exception.
			e.printStackTrace();			
		}catch (Exception e) {
			result.setException(e);			
		}
		
		return result;
	}
}
