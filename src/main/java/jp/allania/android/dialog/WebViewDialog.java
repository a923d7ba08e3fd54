/*
 * Dialog holding a WebView and a close button. init configures the WebView with the app's user
 * agent appended and JavaScript on, and setUrl loads an address, putting the app's base URL in
 * front of paths that start with "/".
 */
package jp.allania.android.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import jp.allania.android.R;
import jp.allania.android.util.Log;
import jp.allania.android.util.StringUtil;
import jp.allania.android.util.UserAgentUtil;
import jp.allania.android.util.Utility;

/**
 * WebViewダイアログ
 *
 */
public class WebViewDialog extends Dialog {

    private WebView mWebView;
    private ImageButton mCloseButton;

    public WebViewDialog(Context context) {
        super(context);
        init();
    }

    public WebViewDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    public WebViewDialog(Context context, boolean cancelable,
                         DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        setContentView(R.layout.webview_dialog);
        mWebView = (WebView) findViewById(R.id.dialogWebView);

        mWebView.setHorizontalScrollBarEnabled(false);

        // The app's own agent string is appended after the WebView default, separated by a space,
        // so servers receive both.
        WebSettings settings = mWebView.getSettings();

        //カスタムUserAgent設定
        settings.setUserAgentString(String.format("%s %s", settings.getUserAgentString(), UserAgentUtil.getApplicationUserAgentString(getContext())));

        settings.setSupportZoom(false);
        // JavaScript runs in loaded pages, but the pages cannot open windows on their own or use
        // multiple windows.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        //close button
        mCloseButton = (ImageButton) findViewById(R.id.closeButton);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss closes the dialog without notifying an OnCancelListener given to the
                // constructor.
                dismiss();
            }
        });
    }

    /**
     * URLを指定してWebViewに表示する
     *
     * @param url 表示するURL（"/"始まりの場合はベースURLを付与する）
     */
    public void setUrl(String url) {
        Log.trace();

        // A null result from expandUrl leaves the current page unchanged. Otherwise a path such as
        // "/faq" becomes the base URL plus "/faq" before loading.
        String expandedUrl = StringUtil.expandUrl(url);
        if (expandedUrl == null) {
            return;
        }

        if (expandedUrl.startsWith("/")) {
            expandedUrl = Utility.getBaseUrl(getContext()) + expandedUrl;
        }
        mWebView.loadUrl(expandedUrl);
    }

}
