/*
 * Callback contract through which a registration loader hands back its boolean result.
 */
package jp.allania.android.fragment.user;

import jp.allania.android.task.AsyncResult;

interface AllaniaRegisterLoaderCallbacks {
	void RegisterCallbacks(AsyncResult<Boolean> result);
}
