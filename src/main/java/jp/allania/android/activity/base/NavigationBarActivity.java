/*
 * Lets a subclass attach a NavigationBar view and then set its title and buttons through guarded
 * helpers. Each helper does nothing while no bar is attached, so setNavigationBar must come first,
 * as CreateGroupActivity does right after setContentView.
 */
package jp.allania.android.activity.base;

import android.os.Bundle;
import android.view.View;

import jp.allania.android.view.NavigationBar;

public class NavigationBarActivity extends BaseActivity {
    /** ナビゲーションバー */
    protected NavigationBar mNavigationBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    /**
     * ナビゲーションバーのタイトルを更新します
     * @param title 設定するナビゲーションのタイトル
     */
    protected void setNavigationBarTitle(String title) {
        if(mNavigationBar != null) {
            mNavigationBar.setTitleText(title);
        }
    }
    
    /**
     * ナビゲーションバーの戻るボタンを表示します
     * @param listener 設定する戻るボタンのクリック時のイベントリスナ
     */
    protected void setBackButtonOnClickListener(View.OnClickListener listener) {
        if(mNavigationBar != null) {
            mNavigationBar.showBackButton(listener);
        }
    }

    /**
     * ナビゲーションバーの右ボタンを表示します
     * @param title 設定する右ボタンタイトル
     * @param listener 設定する右ボタンのクリック時のイベントリスナ
     */
    protected void setNavigationRightButton(String title,View.OnClickListener listener) {
        if(mNavigationBar != null) {
            // The text and the listener are set as a pair on the right button.
            mNavigationBar.setRightButtonText(title);
            mNavigationBar.setRightButtonOnClickListener(listener);
        }
    }
    
    /**
     * ナビゲーションバーの左ボタンを再読み込みにします
     * @param listener 設定する再読み込みボタンのクリック時のイベントリスナ
     */
    protected void setNavigationBarLeftReloadButton(View.OnClickListener listener) {
        if(mNavigationBar != null) {
            mNavigationBar.showReloadLeftButton(listener);
        }
    }

    /**
     * アクティビティに乗せたナビゲーションバーをプロパティにセットします
     * @param navigationBar
     */
    protected void setNavigationBar(NavigationBar navigationBar){
        // Replaces any earlier bar; passing null turns every helper back into a no-op.
        mNavigationBar = navigationBar;
    }
}
