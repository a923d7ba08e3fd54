package jp.allania.android.activity;

import jp.allania.android.task.AsyncResult;

/**
 * Callbacks that deliver loader results for the startup update check, login status check and
 * login.
 */
interface AllaniaLoaderCallbacks {

    /**
     * 起動時のソフトウェアアップデートチェック.
     * @param result 結果
     */
    public void CheckSoftwareUpdateCallbacks(AsyncResult<String> result);

    /**
     * 起動時のログイン状態チェックコールバック.
     * @param result 結果
     */
    public void CheckLoginStatusCallbacks(AsyncResult<Boolean> result);

    /**
     * ログイン処理コールバック.
     * @param result 結果
     */
    public void LoginCallbacks(AsyncResult<Boolean> result);

}
