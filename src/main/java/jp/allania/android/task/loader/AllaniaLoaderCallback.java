/*
 * Receives a loader's finished result and its reset event, as forwarded by BaseLoader.
 */
package jp.allania.android.task.loader;

import android.support.v4.content.Loader;

import jp.allania.android.task.AsyncResult;

public interface AllaniaLoaderCallback {
	
	public void onLoaderFinished(Loader<AsyncResult<?>> loader, AsyncResult<?> result);
	public void onLoaderReset(Loader<AsyncResult<?>> loader);
}
