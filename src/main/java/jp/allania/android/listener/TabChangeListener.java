/*
 * Remembers the tag of the last tab that TabConstant recognises, for code that asks which main tab
 * had focus. A single shared instance is created lazily and fed by TabHost change events. Reads
 * and writes of the stored tag are synchronized.
 */
package jp.allania.android.listener;

import android.app.TabActivity;
import android.content.res.Resources;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.HashMap;

import jp.allania.android.constant.TabConstant;
import jp.allania.android.util.Log;

public class TabChangeListener implements TabHost.OnTabChangeListener {

	static TabChangeListener instance;
	String TAG = TabChangeListener.class.getName();
	TabActivity tabActivity;
	TabWidget tabWidget;
	TabHost tabHost;
	View focusedView;
	Resources res;
	String lastTabId;

	/**
	 * The first caller's activity is kept, and later arguments are ignored, so every caller shares
	 * that activity's TabHost.
	 */
	public static TabChangeListener getInstance(TabActivity tabActivity) {
		if (null == instance) {
			instance = new TabChangeListener(tabActivity);
		}
		return instance;
	}

	public TabChangeListener(TabActivity tabActivity) {
		this.tabActivity = tabActivity;
		res = tabActivity.getResources();
		tabHost = tabActivity.getTabHost();
		tabWidget = tabActivity.getTabWidget();
		// Starts with the tab that is current at construction, so getLastTabId has a value before
		// any change event.
		lastTabId = tabHost.getCurrentTabTag();
	}
	
	/**
	 * 直前のタブIDを取得します。
	 * 「直前」とはリスナが起動された前回のタブではなく、
	 * メインタブの中でフォーカスがあったタブIDになります。
	 * @return
	 */
	public synchronized String getLastTabId() {
		return this.lastTabId;
	}

	// タブが選択された場合
	@Override
	public void onTabChanged(String tabId) {
		Log.v(TAG, "tabId/lastTabId/currentTabTag:["+tabId+"/"+getLastTabId()+"/"+tabHost.getCurrentTabTag()+"]");
		
		// Tags that TabConstant does not map leave the stored id unchanged.
		HashMap<String, Object> map = TabConstant.getInstance(tabActivity).getByTag(tabId);
		if (null != map) {
			setLastTabId(tabId);
		}
	}

	public synchronized void setLastTabId(String lastTabId) {
		this.lastTabId = lastTabId;
	}
}
