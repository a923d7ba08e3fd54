/*
 * Drives a WebView's page lifecycle for the host screen through WebScreenInterface. onPageStarted
 * shows progress, records navigation history and starts a three-minute timeout thread;
 * onPageFinished and onReceivedError hide progress and clear the timeout flag. The fields timeout
 * and currentLoadingUrl are shared between these UI callbacks and that thread, which swaps in the
 * bundled error page if the same URL is still loading. shouldOverrideUrlLoading hands /external/
 * and mailto: links to other apps and keeps other navigation in the WebView; onDestroy interrupts
 * a still-sleeping timeout thread.
 */
package jp.allania.android.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import jp.allania.android.R;
import jp.allania.android.util.Log;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.util.StringUtil;
import jp.allania.android.util.Utility;

public class CustomWebViewClient extends WebViewClient{

	public interface WebScreenInterface{
		void gotoOfficialInvite(int inviteId);
		void resetNavigationBar();
		void historyPush(String url);
		void showWebProgress();
		void hideWebProgress();
	}
	
	private final String TAG = this.getClass().getName();
	private final Context mContext;
	private final Activity mActivity;
	private final ResourceUtil mResource;
	private Thread timeoutThread;
	private boolean timeout;
	private final WebScreenInterface mWebScreenInterface; 
	private String currentLoadingUrl;
	
	public CustomWebViewClient(Activity activity, final WebScreenInterface uiInterface){
		mActivity = activity;
		mContext = activity;
		timeout = true;
		
		// エラーページ読み込み用のリソース
		mResource = new ResourceUtil(mContext);
		mWebScreenInterface = uiInterface;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Log.d(TAG, "onPageFinished:[" + url + "]");
		timeout = false;
		currentLoadingUrl = null;
		
		view.requestFocus(View.FOCUS_DOWN);
		super.onPageFinished(view, url);
		
		hideWebProgress();
	}
	
	/**
	 * 3. trxの処理時間が長い場合を見越して timeout時間のみの タイムアウトスレッド 
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Log.d(TAG, "onPageStarted:[" + url + "]");
		
		showWebProgress();
		
		// link先・横遷移 履歴を残す 同じurlが続かないようにチェック
		if (view != null && view.getUrl() != null){
			Uri currentUri = Uri.parse(view.getUrl());
			Uri nextUri = Uri.parse(url);
			
			String currentUrlStr = currentUri.getPath();
			String nextUrlStr = nextUri.getPath();
			
			Log.d(TAG, "Current = " + currentUrlStr + ", Loading = " + url);
			
			if(currentUrlStr != null){
				if (StringUtil.isPatternFind(currentUrlStr, "^(/g/\\d+/)$") && 
						!StringUtil.isPatternFind(nextUrlStr, "^(/g/\\d+/)$")){
					
					Log.d(TAG, "Match 1");
					mWebScreenInterface.historyPush(currentUri.toString());					
	
				}else if(StringUtil.isPatternFind(currentUrlStr, "^(/og/list)$") &&
						!StringUtil.isPatternFind(nextUrlStr, "^(/g/\\d+/)$") && 
						!currentUrlStr.equals(nextUrlStr)){
					Log.d(TAG, "Match 2");
					mWebScreenInterface.historyPush(currentUri.toString());					
				}
			}
		}

		// Each start re-arms the timeout for this URL; a thread compares its URL with
		// currentLoadingUrl, so after a start for another URL an older thread loads no error page.
		timeout = true;
		currentLoadingUrl = url;
		
		timeoutThread = new Thread(new WebViewTimeoutRunnable(view, url));
		timeoutThread.start();
		
		// とりあえず 開始処理の通知は行う
		super.onPageStarted(view, url, favicon);
	}

	
	/**
	 * 通信エラー発生時の遷移を自前の画面要求に変更する処理
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		Log.d(TAG, "onReceivedError:[" + failingUrl + "]" + description);
		
		super.onReceivedError(view, errorCode, description, failingUrl);
		hideWebProgress();
		// The error page keeps failingUrl as base and history URL, then a javascript: URL points
		// its retry link back at failingUrl, escaped so it stays inside the string literal.
		view.loadDataWithBaseURL(failingUrl, mResource.getStringObject(R.raw.error_page), "text/html", "utf-8", failingUrl);
		view.loadUrl("javascript:{document.getElementById('retry').href = '" + escapeJsString(failingUrl) + "'};");
		// With timeout false a pending timeout thread skips its error page.
		currentLoadingUrl = null;
		timeout = false;
		
	}

	
	/**
	 * リクエスト送信前のイベント ここでURLチェックおよび許可するurlかどうかチェックする
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.d(TAG, "shouldOverrideUrlLoading:[" + url + "]");

		if (StringUtil.isPatternFind(url, "/external/")) {
			Log.v(TAG, "shouldOverrideUrlLoading:external matched:[" + url + "]");
			
			// The segment after the first /external/ is the target; e.g. .../external/<target>
			// opens <target> in an app handling ACTION_VIEW, then the WebView reloads.
			String[] _url = url.split("/external/");
			String ext_url = _url[1];
			Log.v(TAG, "ext_url:[" + ext_url + "]");

			Uri uri = Uri.parse(ext_url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			if (view != null) {
				mContext.startActivity(intent);
				view.reload();
			}
		} else if (url.startsWith("mailto:")) {
			Log.v(TAG, "shouldOverrideUrlLoading:mailto matched:[" + url + "]");
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			if (view != null) {
				mContext.startActivity(intent);
				view.reload();
			}
		} else {
			
			
			String baseUrl = Utility.getBaseUrl(mContext);
			// The custom allania scheme link becomes the site's /og/list page. Returning true
			// cancels the original load.
			if(url.equals("allania://og/list")){
				view.loadUrl(baseUrl + "/og/list");
				return true;
			}else if(!url.startsWith(baseUrl)){
				// ベースURL外のページへ遷移する場合
				mWebScreenInterface.resetNavigationBar();
			}
			
			// Navigation to the bare base URL with a trailing slash is swallowed: returning true
			// cancels it and no other load starts.
			if(url.equalsIgnoreCase(baseUrl + "/")){
				return true;
			}
			
			return super.shouldOverrideUrlLoading(view, url);
		}
		return false;
	}
	
	/**
	 * 4. timeout要求を出して、現在のリクエストがtimeoutかどうかチェックする
	 * ここのエラーは無視して continueする
	 */
	private class WebViewTimeoutRunnable implements Runnable{

		private final WebView view;
		private final String url;
		public WebViewTimeoutRunnable(final WebView view, final String url){
			this.view = view;
			this.url = url;
		}
		
		@Override
		public void run() {
			try{
				// 3*60*1000 ms is three minutes; onDestroy's interrupt ends the sleep early,
				// landing in the catch and skipping the check.
				Thread.sleep(3*60*1000);
				
				// 終了フラグが立っておらず、同じURLへのリクエストのままの場合
				if (timeout && currentLoadingUrl.equals(url)){
					
					Log.v(TAG, "Timeout URL = " + url);
					
					// ViewにエラーURLをロードさせるのでViewは同一スレッドで操作する必要がある
					mActivity.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							view.stopLoading();
							view.loadDataWithBaseURL(url, mResource.getStringObject(R.raw.error_page), "text/html", "utf-8", url);
							view.loadUrl("javascript:{document.getElementById('retry').href = '" + escapeJsString(url) + "'};");
						}
					});					
				}
			}catch(InterruptedException e){
				Log.trace();
			}
		}
	}
	
	
	/**
	 * timeoutスレッド破棄のタイミング（画面遷移など）を指定するもの
	 */
	public void onDestroy() {
		if (timeoutThread != null && timeoutThread.isAlive()){
			timeoutThread.interrupt();
		}
	}
	
	private void showWebProgress(){
		if(mWebScreenInterface!=null)mWebScreenInterface.showWebProgress();
	}
	
	private void hideWebProgress(){
		if(mWebScreenInterface!=null)mWebScreenInterface.hideWebProgress();
	}
	
	/**
	 * javascriptの文字列リテラル内に埋め込むための変換
	 */
	private static String escapeJsString(String value){
		// String.valueOf turns null into the text "null".
		String str = String.valueOf(value);
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++){
			char c = str.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>' || c == '&' || c < 0x20 || c > 0x7e){
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
}
