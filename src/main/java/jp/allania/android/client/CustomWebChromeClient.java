/*
 * Handles the WebView chrome callbacks that need native UI: file-upload requests and JavaScript
 * alert and confirm dialogs. The three openFileChooser overloads funnel into the three-argument
 * form, filling a missing acceptType or capture with an empty string. That form hands the request
 * to the WebChromeInterface listener when one is set. onJsAlert and onJsConfirm build an
 * AlertDialog on the stored Context and return true, so the WebView waits for the JsResult that
 * the dialog's buttons or its cancel resolve.
 */
package jp.allania.android.client;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import jp.allania.android.util.Log;

public class CustomWebChromeClient extends WebChromeClient {
	/**
	 * Implemented by the host to run the upload; it receives the WebView's ValueCallback as passed
	 * in, with acceptType and capture possibly empty strings.
	 */
	public interface WebChromeInterface {
		
		/**
		 * WebView内容から アップロード要求が来た場合呼び出されるもので
		 * native側(Activity側)に アップロード処理を依頼する
		 * @param uploadMsg
		 * @param acceptType
		 * @param capture
		 */
		void openFileChooser(final ValueCallback<Uri> uploadMsg, final String acceptType, final String capture);
	}
	
	/**
	 * Taken from the runtime class, so a subclass logs under its own name.
	 */
	private final String TAG = this.getClass().getName();
	private final Context mContext;
	private final WebChromeInterface mChromeListener;
	
	
	/**
	 * WebView上のファイルアップロード処理等 ネイティブ側で処理が必要な部分を担当する
	 * @param context
	 * @param listener
	 */
	public CustomWebChromeClient(Context context, final WebChromeInterface listener) {
		super();
		mContext = context;
		mChromeListener = listener;
	}
	
	
	/** WebView上でのファイルアップロード等実行時に呼び出される コールバック以下参照のこと
	 * 4.1以上の場合こちらが呼び出されるが それ以外の場合は 3.0以上~ 3.0未満のメソッドが呼び出される.
	 * 3.0未満の場合はacceptType と captureは 空文字が渡される 
	 */
	@Override
	public void openFileChooser(ValueCallback<Uri> uploadMsg,  String acceptType, String capture) {
		Log.v(TAG, "openFileChooser:4.1 [" + uploadMsg + "/" + acceptType + "/" + capture + "]");
		
		// With no listener the request goes nowhere and uploadMsg is never called.
		if (mChromeListener != null){
			mChromeListener.openFileChooser(uploadMsg, acceptType, capture);
		}
		
	}
	
	/**
	 * WebView上のファイルアップロード処理等 3.0以上のsdk利用時に使用され、3.0未満の場合はacceptTypeに "" が指定される
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
 		Log.v(TAG, "openFileChooser:3.0 [" + uploadMsg + "/" + acceptType + "]");
 		openFileChooser(uploadMsg, acceptType, "");
 	}
	
	/**
	 * WebView上のファイルアップロード処理等 3.0未満で使用される場合 、acceptType,captureが指定されない
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		Log.v(TAG, "openFileChooser:<3.0 [" + uploadMsg + "]");
		openFileChooser(uploadMsg, "", "");
	}

	/**
	 * WebViewからjavascriptのalert表示がリクエストされた場合 呼び出されるコールバック
	 * WebView側での表示に伴い、実行？確認結果によってjavascript側にも反映を行う
	 */
	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		Log.v(TAG, "onJsAlert view:[" + view.getTitle() + "]/url:[" + url + "]/message:[" + message + "]/result:[" + result.toString() + "]");

		// A null message skips the dialog and confirms at once, so the script resumes.
		if( message == null ) {
			result.confirm();
			return true;
		}

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

		// AlertDialogのメッセージを設定します.
		alertDialogBuilder.setMessage(message);

		// 肯定ボタン用のコールバックを生成します.
		DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				result.confirm();
			}
		};
		alertDialogBuilder.setPositiveButton("\u306f\u3044", positiveButtonListener);

		// Dismissing the dialog confirms just like the button, so the JsResult is resolved either
		// way.
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				result.confirm();
			}
		});

		// AlertDialogを作成し、表示します.
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

		// Returning true tells the WebView this client handles the alert, so it shows no default
		// dialog of its own.
		return true;
	}

	/**
	 * WebViewからjavascriptのconfirmが表示された場合に呼び出す 確認結果によってそれぞれのコールバック(js)を呼び出す
	 */
	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		Log.v(TAG, "onJsConfirm view:[" + view.getTitle() + "]/url:[" + url + "]/message:[" + message + "]/result:[" + result.toString() + "]");
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

		// AlertDialogのメッセージを設定します.
		alertDialogBuilder.setMessage(message);

		// 肯定ボタン用のコールバックを生成します.
		DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				result.confirm();
			}
		};
		alertDialogBuilder.setPositiveButton("\u306f\u3044", positiveButtonListener);

		// 否定ボタン用のコールバックを生成します.
		DialogInterface.OnClickListener negativeButtonListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				result.cancel();
			}
		};
		// The negative button and a cancel both call result.cancel(), so the script's confirm()
		// returns false for either; only the positive button gives true.
		alertDialogBuilder.setNegativeButton("\u3044\u3044\u3048", negativeButtonListener);

		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				result.cancel();
			}
		});

		// AlertDialogを作成し、表示します.
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

		return true;
	}
	
}
