/*
 * Callback contract through which a login loader hands back its boolean result.
 */
package jp.allania.android.fragment.user;

import jp.allania.android.task.AsyncResult;

public interface LoginLoaderCallbacks {
	void LoginCallbacks(AsyncResult<Boolean> result);
}
