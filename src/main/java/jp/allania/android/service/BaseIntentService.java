/*
 * Lets subclasses signal loading state: showLoadingDialog and hideLoadingDialog each send a
 * broadcast with a fixed action, ACTION_START_LOADING or ACTION_STOP_LOADING, for a receiver to
 * show or hide a dialog.
 */
package jp.allania.android.service;

import android.app.IntentService;
import android.content.Intent;

/**
 * IntentServiceの基底クラス
 */
public abstract class BaseIntentService extends IntentService {

    private static final String TAG = BaseIntentService.class.getSimpleName();

    public BaseIntentService(String name) {
        super(name);
    }

    public BaseIntentService() {
        // TAG is this class's own static field, so a subclass using this constructor gets the
        // worker name BaseIntentService, not its own class name.
        super(TAG);
    }

    /**
     * ローディングダイアログを表示する
     */
    protected void showLoadingDialog() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("ACTION_START_LOADING");
        sendBroadcast(broadcastIntent);
    }

    /**
     * ローディングダイアログを隠す
     */
    protected void hideLoadingDialog() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("ACTION_STOP_LOADING");
        sendBroadcast(broadcastIntent);
    }
}
