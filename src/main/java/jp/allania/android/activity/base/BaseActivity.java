/*
 * Base for the app's fragment activities. It keeps a list of the device's sensor names, refreshed
 * on every resume, and holds a shared ResourceUtil. It also listens for loading broadcasts from
 * the moment onCreate registers a receiver until onDestroy unregisters it. showLoadingToast and
 * hideLoadingToast toggle an animated spinner in the layout, while showLoadingDialog and
 * hideLoadingDialog manage a single tracked LoadingDialogFragment. Subclasses must call
 * super.onCreate before using getRes or the sensor list.
 */
package jp.allania.android.activity.base;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.allania.android.R;
import jp.allania.android.broadcast.LoadingDialogBroadcastReceiver;
import jp.allania.android.fragment.dialog.LoadingDialogFragment;
import jp.allania.android.fragment.dialog.WebViewDialogFragment;
import jp.allania.android.util.Log;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.util.Utility;

public abstract class BaseActivity extends FragmentActivity implements LoadingDialogBroadcastReceiver.LoadingDialogListener {
    /**
     * Built from the runtime class, so each subclass logs under its own fully qualified name.
     */
    String TAG = getClass().getName();
    private SensorManager sensorManager;
    private ArrayList<String> sensorNameLists;
    private ResourceUtil mResourceUtil = null;
    /**
     * The dialog currently shown by showLoadingDialog, or null; while it is non-null no second
     * dialog is created, until hideLoadingDialog clears it.
     */
    private LoadingDialogFragment mLoadingDialogFragment;
    private LoadingDialogBroadcastReceiver mLoadingDialogBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate");
        //センサーの種類のリスト
        sensorNameLists = new ArrayList<String>();
        //センサーの状態
        sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        mResourceUtil = ResourceUtil.getInstance( getApplicationContext() );
        // The receiver gets this activity as its listener; the registration is paired with
        // unregisterReceiver in onDestroy, so it lasts as long as the activity.
        mLoadingDialogBroadcastReceiver = new LoadingDialogBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_STOP_LOADING");
        filter.addAction("ACTION_START_LOADING");
        registerReceiver( mLoadingDialogBroadcastReceiver, filter );

    }

    public ResourceUtil getRes() {
        return mResourceUtil;
    }

    /**
     * 対応しているセンサーの名前のリストを取得します。
     */
    public ArrayList<String> getSensorNameLists(){
        // Returns the live list rather than a copy; it is empty until the first onResume fills it.
        return sensorNameLists;
    }

    @Override
    protected void onDestroy() {
        Log.v(TAG, "onDestroy");
        super.onDestroy();
        unregisterReceiver( mLoadingDialogBroadcastReceiver );
    }

    @Override
    protected void onPause() {
        Log.v(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onRestart() {
        Log.v(TAG, "onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
        List<Sensor>sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);
        String sensorName;
        // Cleared first so repeated resumes replace the names rather than append duplicates.
        sensorNameLists.clear();
        for(Sensor s: sensorList) {
            sensorName = s.getName();
            sensorNameLists.add(sensorName);
        }
    }

    /**
     * ソフトウェアキーボードを隠す。
     * @param v 現在フォーカスのある View。
     */
    public void hideSoftwareKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard open if the user explicitly forced it open.
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     *  キャッシュを削除。
     */
    public void removeCacheFiles() {
        Log.v(TAG, "removeCacheFiles");
        ResourceUtil.clearCache(this, 0);
    }

    /**
     * 共通のベースURLを取得します
     * @return 共通のベースURL
     */
    public String getBaseUrl(){
        return Utility.getBaseUrl(this);
    }

    /**
     * 画面の本体(R.id.content)にフラグメントを置く。Intentのextrasがそのまま引数になる。
     * @param fragment 置くフラグメント
     */
    protected void showContentFragment(Fragment fragment) {
        // The activity's own extras become the fragment's arguments; they are null when the Intent
        // had no extras.
        fragment.setArguments(getIntent().getExtras());

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Any fragment already tagged "content" is removed in the same transaction, so
        // R.id.content holds only the new one after commit.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("content");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.add(R.id.content, fragment, "content");
        transaction.commit();
    }

    /**
     * 外部リンク
     * @param url WebView用のURL
     */
    public void showWebViewDialog(String url) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("WebViewDialogFragment");
        if (prev != null) {
            ft.remove(prev);
        }

        Bundle args = new Bundle();
        args.putString("URL", url);
        WebViewDialogFragment dialogFragment = new WebViewDialogFragment();
        dialogFragment.setArguments(args);
        dialogFragment.show(getSupportFragmentManager(), "WebViewDialogFragment");
    }

    @Override
    public void showLoadingToast() {
        TextView spinner = (TextView) findViewById(R.id.loading_spinner);
        // Repeated calls while the spinner is already visible do nothing, and a layout without
        // R.id.loading_spinner makes this a no-op.
        if (spinner!= null && spinner.getVisibility() != View.VISIBLE) {
            // スピナーを表示
            spinner.setVisibility(View.VISIBLE);
            // Index 0 of getCompoundDrawables is the left drawable, and the cast requires it to be
            // an AnimationDrawable.
            final AnimationDrawable animation = (AnimationDrawable) spinner.getCompoundDrawables()[0];
            // The start is posted to this thread's looper so it runs after the current callback,
            // once the visibility change above has taken effect.
            final Handler h = new Handler();
            h.post(new Runnable() {
                @Override
                public void run() {
                    animation.start();
                }
            });
        }
    }

    @Override
    public void hideLoadingToast() {
        TextView spinner = (TextView) findViewById(R.id.loading_spinner);
        if (spinner != null) {
            // スピナーを非表示
            spinner.setVisibility(View.GONE);
            final AnimationDrawable animation = (AnimationDrawable) spinner.getCompoundDrawables()[0];
            animation.stop();
        }
    }

    /**
     * ローディングを表示します
     * @param cancelable ローディング中にキャンセルするなら true
     */
    protected synchronized void showLoadingDialog(boolean cancelable) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(LoadingDialogFragment.TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        // A new dialog is created only when none is tracked, and only then is the transaction
        // committed through show(ft, tag), together with the removal of any stale tagged fragment.
        if (mLoadingDialogFragment == null) {

            mLoadingDialogFragment = new LoadingDialogFragment();
            mLoadingDialogFragment.setCancelable(cancelable);
            mLoadingDialogFragment.show(ft, LoadingDialogFragment.TAG);


        }
    }

    /**
     * ローディングを削除します
     */
    protected synchronized void hideLoadingDialog() {
        FragmentManager fm = getSupportFragmentManager();
        if(fm != null){
            FragmentTransaction ft = fm.beginTransaction();
            Fragment prev = fm.findFragmentByTag(LoadingDialogFragment.TAG);
            if (prev != null) {
                ft.remove(prev);
            }
            // The state-loss variants let hiding proceed even after the activity state has been
            // saved, where a plain commit would throw.
            ft.commitAllowingStateLoss();
            if (mLoadingDialogFragment != null) {
                mLoadingDialogFragment.dismissAllowingStateLoss();
            }
            // Clearing the field lets the next showLoadingDialog create a fresh dialog.
            mLoadingDialogFragment = null;
        }
    }





}
