/*
 * Supplies a ConnectTwitterAsyncTaskLoader built from the stored context and the Bundle given to
 * onCreateLoader; the loader id argument is ignored.
 */
package jp.allania.android.task.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;

import jp.allania.android.task.AsyncResult;
import jp.allania.android.task.ConnectTwitterAsyncTaskLoader;

/**
 * Twitter連携 Loader
 * 
 */
public class ConnectTwitterLoader extends BaseLoader{
	
	/** 識別 LOADER ID */
	public static int LOADER_ID = 6;
	
	public ConnectTwitterLoader(Context context, AllaniaLoaderCallback myInterface) {
		super(context, myInterface);
	}

	@Override
	public Loader<AsyncResult<?>> onCreateLoader(int arg0, Bundle arg1) {
		// The Bundle reaches the task loader unchanged, so the arguments given to the
		// LoaderManager are what it receives.
		Loader<AsyncResult<?>> loader = new ConnectTwitterAsyncTaskLoader(mContext, arg1);
		return loader;
	}
}
