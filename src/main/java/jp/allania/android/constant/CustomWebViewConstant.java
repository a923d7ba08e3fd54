/*
 * Loads two lists of URI endings from raw JSON resources once and answers whether a given URI ends
 * with any of them: one list marks URIs that call for clearing the cache, the other marks URIs
 * whose responses are not written to the URL cache. getInstance builds one shared instance on its
 * first call with the Context passed then, and later calls ignore their argument. The constructor
 * fills both lists before any query, and a missing or malformed resource leaves a list empty or
 * partly filled, so queries then return false for the absent entries.
 */
package jp.allania.android.constant;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.allania.android.R;
import jp.allania.android.util.Log;
import jp.allania.android.util.ResourceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomWebViewConstant {
	private static CustomWebViewConstant instance;
	String TAG = this.getClass().getName();
	/**
	 * Contextオブジェクト。
	 */
	private Context context;
	private Resources res;
	/**
	 * キャッシュを削除するURIのリスト。
	 */
	private List<String> clearCacheUriList;
	private List<String> ignoreWebcacheList;
	
	/**
	 *コンストラクタ。 
	 */
	public CustomWebViewConstant(Context context) {
		this.context = context;
		this.res = this.context.getResources();
		init();
	}
	public static CustomWebViewConstant getInstance(Context context){
		// The first Context supplied is kept in the static instance; later Contexts are not used.
		if(instance == null){
			instance = new CustomWebViewConstant(context);  
		}
		return instance;
	}
	
	private void init(){
		ResourceUtil util = ResourceUtil.getInstance(context);
		
		
		// Both lists exist before parsing, so they are never null even when loading fails.
		clearCacheUriList = new ArrayList<String>();
		ignoreWebcacheList = new ArrayList<String>();
		
		JSONObject jObject = util.getJSONObject(R.raw.list_clear_cache_uri);
		
		if ( jObject == null) {
			Log.e(TAG, "jObject is null");
		
		} else {
			try {
				// Expects an object with a "uri" array of strings; a parse error stops at the
				// failing entry and keeps the entries already added.
				final JSONArray jArray = jObject.getJSONArray("uri");
				for (int i = 0; i < jArray.length(); i++) {
					Log.v(TAG,"init:" + jArray.getString(i));
					clearCacheUriList.add(jArray.getString(i));
				}
			} catch (JSONException e) {
				Log.e(TAG, "init", e);
			}
			
			
			// Read only inside this branch, so the ignore list stays empty when the first resource
			// could not be loaded.
			jObject = util.getJSONObject(R.raw.list_ignore_webcache);
			
			if ( jObject == null) {
				Log.e(TAG, "jObject is null");
			}else{
				try {
					final JSONArray jArray = jObject.getJSONArray("list_ignore_webcache");
					for (int i = 0; i < jArray.length(); i++) {
						Log.v(TAG,"init:" + jArray.getString(i));
						ignoreWebcacheList.add(jArray.getString(i));
					}
				} catch (JSONException e) {
					Log.e(TAG, "init", e);
				}
			}
		}
	}
	
	/**
	 * 指定されたURIがキャッシュのクリアを必要とするのかを返します。
	 * @param uri
	 * @return {@code boolean} trueの場合はキャッシュのクリアが必要です。
	 */
	public boolean isClearCacheUri(final String uri){
		boolean rtn = false;
		
		for( int i = 0 ; i < clearCacheUriList.size() ; i++){
			// Plain case-sensitive suffix match: an entry "/logout" hits ".../a/logout" but not
			// ".../a/logout?x=1".
			if(uri.endsWith(clearCacheUriList.get(i))){
				rtn = true;
				Log.v(TAG, "isClearCacheUri:[" + clearCacheUriList.get(i) + "]");
				break;
			}
		}
		
		if(!rtn){
			Log.v(TAG,"isClearCacheUri:not hit.[" + uri + "]");
		
		}
		
		return rtn;
	}
	
	
	/**
	 * 指定されたURIの通信データをキャッシュに書き込まないかを返します。
	 * @param uri
	 * @return true 通信データをurlcache書き込みしない。false urlcacheへ書き込みする
	 */
	public boolean isIgnoreWebCache(final String uri){
		boolean rtn = false;
		
		for( int i = 0 ; i < ignoreWebcacheList.size() ; i++){
			// Only the URI is lowercased, so entries must already be lower case to match:
			// "/Pic.JPG" becomes "/pic.jpg" and matches ".jpg" but never ".JPG".
			if(uri.toLowerCase(Locale.getDefault()).endsWith(ignoreWebcacheList.get(i))){
				rtn = true;
				break;
			}
		}
		
		return rtn;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(final Context context) {
		this.context = context;
	}

	public Resources getRes() {
		return res;
	}

	public void setRes(final Resources res) {
		this.res = res;
	}
	public List<String> getClearCacheUriList() {
		return clearCacheUriList;
	}
	public void setClearCacheUriList(final List<String> clearCacheUriList) {
		this.clearCacheUriList = clearCacheUriList;
	}
	
	public List<String> getIgnoreWebcacheList() {
		return ignoreWebcacheList;
	}
	public void setIgnoreWebcacheList(List<String> ignoreWebcacheList) {
		this.ignoreWebcacheList = ignoreWebcacheList;
	}
}
