/*
 * Reads paging information from a JSON object once, in the constructor; any field missing from the
 * JSON stays 0.
 */
package jp.allania.android.object;

import org.json.JSONException;
import org.json.JSONObject;

public class Pager {
	private boolean mHasNext = false;
	private boolean mHasPrev = false;
	
	private int mCount = 0;
	private int mLimit = 0;
	private int mNextPage = 0;
	private int mPrevPage = 0;
	private int mCurrentPage = 0;
	
	public Pager(JSONObject pager) throws JSONException {
		
		if(pager.has("count")){
			mCount = pager.getInt("count");
		}
		if(pager.has("limit")){
			mLimit = pager.getInt("limit");
		}
		if(pager.has("next")){
			mNextPage = pager.getInt("next");
			// A next page of 0 means there is no next page, so hasNext becomes true only for a
			// non-zero value; e.g. "next":3 gives hasNext true and getNextPage 3.
			if(mNextPage!=0){
				mHasNext = true;
			}
		}
		if(pager.has("prev")){
			mPrevPage = pager.getInt("prev");
			if(mPrevPage!=0){
				mHasPrev = true;
			}
		}
		if(pager.has("page")){
			mCurrentPage = pager.getInt("page");
		}
	}
	
	public boolean hasNext(){
		return mHasNext;
	}
	public boolean hasPrev(){
		return mHasPrev;
	}
	public int getNextPage(){
		return mNextPage;
	}
}
