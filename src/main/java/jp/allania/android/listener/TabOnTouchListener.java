/*
 * Handles touches on a tab indicator. When the tab already showing is tapped again, the activity
 * inside it returns to its top fragment. The map supplied per tab holds an Integer "type" that
 * picks the group, message or schedule handler. onTouch returns true only when such a reset
 * happened, leaving every other touch to the tab widget's default handling.
 */
package jp.allania.android.listener;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;

import java.util.HashMap;

import jp.allania.android.activity.MyGroupListActivity;
import jp.allania.android.activity.TabLayoutActivity;
import jp.allania.android.activity.message.MsgBoxListActivity;
import jp.allania.android.activity.schedule.ScheduleListActivity;
import jp.allania.android.constant.TabConstant;
import jp.allania.android.util.Log;

public class TabOnTouchListener implements View.OnTouchListener {
	
	private String TAG = this.getClass().getName();
	
	private TabHost tabHost;
	private HashMap<String, Object> map;
	
	public TabOnTouchListener(TabHost tabHost, HashMap<String, Object> map) {
		this.tabHost = tabHost;
		this.map = map;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		Log.v(TAG, "onTouch");
		
		boolean consumedFlg = false;
		
		// Only ACTION_UP is examined. Down and move events return false, so the tab still receives
		// them.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			consumedFlg = onTouchActionUp(v);
			break;
		default:
			break;
		}
		
		return consumedFlg;
	}
	
	private boolean onTouchActionUp(View v) {
		boolean consumedFlg = false;
		
		View currTabView = tabHost.getCurrentTabView();
		
		// 現在のタブ以外がタッチされた場合は何もしない
		if (!v.equals(currTabView)) {
			// Do nothing.
		} else {
			// 現在のタブが再度タッチされた場合はトップに戻す
			int type = (Integer)map.get("type");
			// The type value must be an Integer in the map because it is unboxed. Types not listed
			// leave the touch unconsumed.
			switch (type) {
				case TabConstant.TYPE_MY_GROUP:
					consumedFlg = myGroupTabTouched();
					break;
					
				case TabConstant.TYPE_MY_MSG:
					consumedFlg = myMessageTabTouched();
					break;
					
				case TabConstant.TYPE_MY_SCHEDULE:
					consumedFlg = myScheduleTabTouched();
					break;
					
				default:
					// Not impl.
					break;
			}
			
		}
		
		return consumedFlg;
	}

	/**
	 * Casts the tab view's context to TabLayoutActivity and resets its current embedded activity
	 * only if that is a ScheduleListActivity. A null view or context leaves the touch unconsumed.
	 */
	private boolean myScheduleTabTouched() {
		boolean consumedFlg = false;
		
		View currTabView = tabHost.getCurrentTabView();
		if (currTabView != null) {
			Context context = currTabView.getContext();
			if (context != null) {
				Activity ca = ((TabLayoutActivity) context).getCurrentActivity();
				if (ca instanceof ScheduleListActivity) {
					((ScheduleListActivity) ca).showTopFragment();
					consumedFlg = true;
				}
			}
		}
		
		return consumedFlg;
	}

	/**
	 * Same pattern for MsgBoxListActivity, consuming the touch only when that activity is current.
	 */
	private boolean myMessageTabTouched() {
		boolean consumedFlg = false;
		
		View currTabView = tabHost.getCurrentTabView();
		if (currTabView != null) {
			Context context = currTabView.getContext();
			if (context != null) {
				Activity ca = ((TabLayoutActivity) context).getCurrentActivity();
				if (ca instanceof MsgBoxListActivity) {
					((MsgBoxListActivity) ca).showTopFragment();
					consumedFlg = true;
				}
			}
		}
		
		return consumedFlg;
	}

	/**
	 * Same pattern for MyGroupListActivity: its top fragment is shown and the touch is consumed.
	 */
	private boolean myGroupTabTouched() {
		boolean consumedFlg = false;
		
		View currTabView = tabHost.getCurrentTabView();
		Context context = currTabView.getContext();
		Activity ca = ((TabLayoutActivity)context).getCurrentActivity();
		if (ca instanceof MyGroupListActivity) {
			MyGroupListActivity mgla = (MyGroupListActivity) ca;
			mgla.showTopFragment();
			consumedFlg = true;
		}
		
		return consumedFlg;
	}
	
}
