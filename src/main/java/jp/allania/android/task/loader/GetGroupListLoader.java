/*
 * Supplies a GetMyGroupListAsyncTaskLoader built from the stored context alone; both
 * onCreateLoader arguments are ignored.
 */
package jp.allania.android.task.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;

import jp.allania.android.task.AsyncResult;
import jp.allania.android.task.GetMyGroupListAsyncTaskLoader;

/**
 * マイグループ一覧取得 Loader
 * 
 */
public class GetGroupListLoader extends BaseLoader{
	
	/** 識別 LOADER ID */
	public static int LOADER_ID = 11;
	
	public GetGroupListLoader(Context context, AllaniaLoaderCallback myInterface) {
		super(context, myInterface);
	}

	@Override
	public Loader<AsyncResult<?>> onCreateLoader(int arg0, Bundle arg1) {
		// Because the Bundle is dropped, the group list load cannot be parameterized through
		// LoaderManager arguments.
		Loader<AsyncResult<?>> loader = new GetMyGroupListAsyncTaskLoader(mContext);
		return loader;
	}
}
