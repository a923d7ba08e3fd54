/*
 * Connects JavaScript in a WebView to a native navigation bar. Page scripts call the annotated
 * methods to show or hide the header logo, set the title and the left or right button labels, bind
 * button actions, reset the bar, or open dialogs and toasts. Each entry point only builds a
 * Runnable and posts it to mHandler, so the view work runs on the thread that constructed this
 * object rather than on the JavaScript bridge thread. The runnables read navigationBar and webView
 * only when they run, so setNavigationBar and setWebView must be called before any script call is
 * handled. Buttons are addressed by the strings "leftButton" and "rightButton".
 */
package jp.allania.android.client.JavascriptInterface;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Picture;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.Map;

import jp.allania.android.R;
import jp.allania.android.client.CustomWebViewClient;
import jp.allania.android.dialog.HowToDialog;
import jp.allania.android.runnable.InviteActionListRunnable;
import jp.allania.android.util.Log;
import jp.allania.android.util.StringUtil;
import jp.allania.android.util.Utility;
import jp.allania.android.view.NavigationBar;

/**
 * WebViewからボタン見た目のJS動かすクラス
 * 
 */
public class NavigationBarJavaScriptInterface {
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates this interface; every posted runnable runs there, in posting order.
	 */
	private Handler mHandler = new Handler();
	private NavigationBar navigationBar;
	private WebView webView;
	private String TAG = "NavigationBarJavaScriptInterface";
	private String mTabTag;
	private Activity activity;
	/**
	 * Called without a null check from gotoOfficialInvite, so a listener must be supplied whenever
	 * pages use that call.
	 */
	private final CustomWebViewClient.WebScreenInterface mWebScreenInterface;


	/**
	 * コンストラクタ
	 * 
	 * @param activity
	 *            Activity
	 */
	public NavigationBarJavaScriptInterface(Activity activity, String tabTag, CustomWebViewClient.WebScreenInterface listener) {
		this.activity = activity;
		this.mWebScreenInterface = listener;
		this.mTabTag = tabTag;
	}

	/**
	 * ナビゲーションバーをセット
	 * 
	 * @param navi
	 *            NavigationBar
	 */
	public void setNavigationBar(NavigationBar navi) {
		this.navigationBar = navi;
	}

	/**
	 * WebViewをセット
	 * 
	 * @param webView
	 *            WebView
	 */
	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	/**
	 * GroupAirサーバのbaseUrl。
	 * 
	 * @return baseUrl
	 */
	private String getBaseUrl() {
		// Used as the prefix for site-relative URLs in the "goto" action.
		return Utility.getBaseUrl(activity);
	}

	// ヘッダ画像を表示する
	@JavascriptInterface
	public void showHeaderLogo() {
		mHandler.post(new ShowHeaderLogoRunnable());
	}

	// ヘッダ画像を非表示にする
	@JavascriptInterface
	public void hideHeaderLogo() {
		mHandler.post(new HideHeaderLogoRunnable());
	}

	// タイトルをセット
	@JavascriptInterface
	public void showTitle(String title) {
		// Uses the special target "title", which SetTitleRunnable routes to the bar's title text
		// instead of to a button label.
		mHandler.post(new SetTitleRunnable(title, "title"));
	}

	// ボタンにタイトルをセット
	@JavascriptInterface
	public void setButtonTitle(String target, String title) {
		mHandler.post(new SetTitleRunnable(title, target));

	}

	// ボタンにタイトルをセット
	@JavascriptInterface
	public void setLeftButtonTitle(String title) {
		setButtonTitle("leftButton", title);

	}

	// ボタンにタイトルをセット
	@JavascriptInterface
	public void setRightButtonTitle(String title) {
		setButtonTitle("rightButton", title);
	}

	// ボタンにアクションをセット
	@JavascriptInterface
	public void setButtonAction(String target, String action, final String url) {
		Log.d(TAG, target + " " + action + " " + url);

		Runnable runnable;

		// Picks a runnable by action name with exact, case-sensitive matching; an unknown action
		// falls through to a listener that only logs.
		if (action.equals("reload")) {
			runnable = new SetReloadButtonRunnable(target);
		} else if (action.equals("goto")) {

			View.OnClickListener listener = new View.OnClickListener() {
				public void onClick(View v) {
					// Site-relative paths get the server base URL in front, so "/groups/list"
					// loads getBaseUrl() + "/groups/list"; any other string is loaded as given,
					// read from the url captured when the action was set.
					if (url.startsWith("/")) {
						webView.loadUrl(getBaseUrl() + url);
					} else {
						webView.loadUrl(url);
					}
				}
			};
			runnable = new SetOnClickListenerRunnable(listener, target);
		} else if (action.equals("historyBack")) {
			View.OnClickListener listener = new View.OnClickListener() {
				public void onClick(View v) {
					activity.onBackPressed();
				}
			};
			// Posts the back-button label first; because the handler runs posts in order, the
			// label is applied before the listener runnable posted at the end.
			setButtonTitle(target, activity.getString(R.string.str_back));
			runnable = new SetOnClickListenerRunnable(listener, target);
		} else if (action.equals("submit")) {
			View.OnClickListener listener = new View.OnClickListener() {
				public void onClick(View v) {
					final ProgressDialog progressDialog = new ProgressDialog(activity);
					progressDialog.setIndeterminate(false);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage(activity.getString(R.string.str_sending));

					progressDialog.show();
					// The listener closes the spinner on the first new picture the WebView draws
					// after the submit, then removes itself so later redraws do not touch the
					// dismissed dialog.
					webView.setPictureListener(new WebView.PictureListener() {
						public void onNewPicture(WebView view, Picture picture) {
							progressDialog.dismiss();
							view.setPictureListener(null);
						}
					});
					// Submits the page element with id 'form' by running JavaScript inside the
					// loaded page.
					webView.loadUrl("javascript:document.getElementById('form').submit()");
				}
			};
			runnable = new SetOnClickListenerRunnable(listener, target);

		} else if (action.equals("invite")) {
			View.OnClickListener listener = new View.OnClickListener() {
				public void onClick(View v) {
					// Reads groupId from the URL query, so a url ending in "?groupId=12" gives 12.
					Map<String, String> urlParameter = StringUtil.getUrlParameter(url);
					try {
						int groupId = Integer.parseInt(urlParameter.get("groupId"));
						final InviteActionListRunnable inviteRunnable = new InviteActionListRunnable(activity, groupId);
						mHandler.post(inviteRunnable);
					} catch (NullPointerException e) {
						Log.e(TAG, "Invalid parameters");
					} catch (NumberFormatException e) {
						Log.e(TAG, "Invalid parameters");
					}
				}
			};
			runnable = new SetOnClickListenerRunnable(listener, target);
		} else {
			View.OnClickListener listener = new View.OnClickListener() {
				public void onClick(View v) {
					Log.d(TAG, "empty action");
				}
			};
			runnable = new SetOnClickListenerRunnable(listener, target);
		}

		// The listener is attached on the handler thread, after any label post made above.
		mHandler.post(runnable);
	}

	// ボタンにアクションをセット
	@JavascriptInterface
	public void setLeftButtonAction(String action, String url) {
		setButtonAction("leftButton", action, url);
	}

	// ボタンにアクションをセット
	@JavascriptInterface
	public void setRightButtonAction(String action, String url) {
		setButtonAction("rightButton", action, url);
	}

	// 元の状態に戻す
	@JavascriptInterface
	public void resetNavigationBar() {
		mHandler.post(new ResetRunnable());
	}

	// 伝え方ダイアログを出す
	@JavascriptInterface
	public void showHowToDialog() {
		mHandler.post(new ShowHowToDialogRunnable());
	}

	/**
	 * Shows the script's text as a long toast, posted so it runs on the handler thread.
	 */
	@JavascriptInterface
	public void showToast(final String title) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, title, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Forwards the group id to the screen listener on the handler thread.
	 */
	@JavascriptInterface
	public void gotoOfficialInvite(final int groupId) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mWebScreenInterface.gotoOfficialInvite(groupId);
			}
		});
	}

	private class ShowHowToDialogRunnable implements Runnable {
		@Override
		public void run() {
			HowToDialog dialog = new HowToDialog(activity, R.style.Theme_NolineDialog);
			dialog.show();
		}
	}

	private class ShowHeaderLogoRunnable implements Runnable {
		@Override
		public void run() {
			navigationBar.showHeaderLogo();
		}
	}

	private class HideHeaderLogoRunnable implements Runnable {
		@Override
		public void run() {
			navigationBar.hideHeaderLogo();
		}
	}

	private class SetReloadButtonRunnable implements Runnable {
		private String target = null;

		SetReloadButtonRunnable(String target) {
			this.target = target;
		}

		@Override
		public void run() {
			View.OnClickListener listener = new View.OnClickListener() {
				public void onClick(View v) {
					// Reloads by loading the WebView's current URL again; the URL is read at click
					// time, not when the button is set.
					webView.loadUrl(webView.getUrl());
				}
			};
			// Unlike the generic action path, reload asks the bar for its dedicated reload-button
			// variants.
			if (target.equals("leftButton")) {
				navigationBar.showReloadLeftButton(listener);
			} else if (target.equals("rightButton")) {
				navigationBar.showReloadRightButton(listener);
			}
		}
	}

	/**
	 * OnClickListenerをセットするRunableのラッパ
	 * 
	 */
	private class SetOnClickListenerRunnable implements Runnable {
		private View.OnClickListener listener;
		private String target = null;

		SetOnClickListenerRunnable(View.OnClickListener listener, String target) {
			this.listener = listener;
			this.target = target;
		}

		@Override
		public void run() {
			// Any target other than the two button names is ignored, so the tap listener is not
			// attached anywhere.
			if (target.equals("leftButton")) {
				navigationBar.setLeftButtonOnClickListener(listener);
			} else if (target.equals("rightButton")) {
				navigationBar.setRightButtonOnClickListener(listener);
			}
		}
	}

	/**
	 * タイトルをセットするRunableのラッパ。
	 * 
	 */
	private class SetTitleRunnable implements Runnable {
		private String title;
		private String target = null;

		SetTitleRunnable(String title, String target) {
			this.title = title;
			this.target = target;
		}

		@Override
		public void run() {
			// Routes "title" to the bar title and the button names to their labels; any other
			// target leaves the bar unchanged.
			if (target.equals("title")) {
				navigationBar.setTitleText(title);
			} else if (target.equals("leftButton")) {
				navigationBar.setLeftButtonText(title);
			} else if (target.equals("rightButton")) {
				navigationBar.setRightButtonText(title);
			}

		}
	}

	/**
	 * 元の状態にするRunableのラッパ。
	 * 
	 */
	private class ResetRunnable implements Runnable {
		@Override
		public void run() {
			navigationBar.reset();
		}
	}

}
