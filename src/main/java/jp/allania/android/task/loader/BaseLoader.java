/*
 * Stores the context and callback for subclasses, which pass mContext to the task loader they
 * build.
 */
package jp.allania.android.task.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import jp.allania.android.task.AsyncResult;

/**
 * Subclasses supply onCreateLoader. Finish and reset events are passed unchanged to the
 * AllaniaLoaderCallback.
 */
abstract public class BaseLoader implements LoaderManager.LoaderCallbacks<AsyncResult<?>>{
	
	protected Context mContext;
	protected AllaniaLoaderCallback mInterface;
	
	public BaseLoader(Context context, AllaniaLoaderCallback myInterface){
		this.mInterface = myInterface;
		this.mContext = context;
	}
	
	/**
	 * Returns null unless overridden; every subclass shown replaces it with a loader of its own.
	 */
	public Loader<AsyncResult<?>> onCreateLoader(int arg0, Bundle arg1) {
		return null;
	}

	public void onLoadFinished(Loader<AsyncResult<?>> loader,
								AsyncResult<?> result) {
		// mInterface must be non-null, since both forwarding methods call it without a check.
		mInterface.onLoaderFinished(loader, result);
	}

	public void onLoaderReset(Loader<AsyncResult<?>> arg0) {
		mInterface.onLoaderReset(arg0);
	}	
}
