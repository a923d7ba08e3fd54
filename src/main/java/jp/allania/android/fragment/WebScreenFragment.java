/*
 * Hosts a WebView for a page given by the URL argument, with JavaScript, DOM storage and a
 * NavigationBar script bridge enabled. Its custom view and chrome clients call back into it
 * through the two interfaces it implements. Through these they push visited URLs onto a private
 * history stack, show or hide a spinner, reset the bar, open an image file chooser or open the
 * official invite screen. onBackButtonPressed replays that stack. Everything depends on
 * onActivityCreated having built the views first.
 */
package jp.allania.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import java.util.Stack;

import jp.allania.android.R;
import jp.allania.android.client.CustomWebChromeClient;
import jp.allania.android.client.CustomWebViewClient;
import jp.allania.android.client.JavascriptInterface.NavigationBarJavaScriptInterface;
import jp.allania.android.fragment.group.InviteOfficialFragment;
import jp.allania.android.util.Log;
import jp.allania.android.util.UserAgentUtil;
import jp.allania.android.util.Utility;
import jp.allania.android.view.NavigationBar;

public class WebScreenFragment extends BaseFragment implements
        CustomWebViewClient.WebScreenInterface, CustomWebChromeClient.WebChromeInterface {

    ////////////////////////////////////////////////////////////////////
    // webview関連
    private WebView webView;
    /**
     * Created in onActivityCreated and notified in onDestroy; null until then.
     */
    private CustomWebViewClient webViewClient;
    private CustomWebChromeClient webChromeClient;
    private ImageView spinner;

    ////////////////////////////////////////////////////////////////////
    // ActionBar JS Interface
    private NavigationBar navigationBar;
    private NavigationBarJavaScriptInterface navigationBarJSInterface;

    /**
     * URLs pushed by historyPush; the top is the page to return to on back.
     */
    private Stack<String> historyStack = new Stack<String>();

    ////////////////////////////////////////////////////////////////////
    // ただのログ用タグ
    private static final String TAG = WebScreenFragment.class.getName();

    ////////////////////////////////////////////////////////////////////
    public WebScreenFragment() {
    }

    ////////////////////////////////////////////////////////////////////
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the layout that holds navigationBar, layout_webview and spinner, which
        // onActivityCreated looks up.
        return inflater.inflate(R.layout.webscreen, container, false);
    }

    @Override
    public void onDestroy() {
        // Notifies the client before the base class shuts down its executor. It is null if
        // onActivityCreated never ran.
        if (webViewClient != null) {
            webViewClient.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    ////////////////////////////////////////////////////////////////////
    @SuppressLint({"SetJavaScriptEnabled", "SetJavaScriptEnabled"})
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // ActionBarの設定
        this.navigationBar = (NavigationBar) getView().findViewById(
                R.id.navigationBar);

        // WebViewの設定
        this.webView = (WebView) getView().findViewById(R.id.layout_webview);

        this.webView.setFocusable(true);
        this.webView.setScrollContainer(true);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setVerticalScrollBarEnabled(true);
        this.webView.setVerticalFadingEdgeEnabled(false);
        this.webView.setVerticalScrollbarOverlay(true);
        this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // WebView設定
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setUserAgentString(UserAgentUtil
                .getApplicationUserAgentString(getActivity(), this.webView));
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(false);

        // Scripts cannot open windows and multiple windows are not supported, so pages stay in
        // this single WebView.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setSupportMultipleWindows(false);

        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);

        webSettings.setLoadWithOverviewMode(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setLightTouchEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // WebViewClientの設定
		// WebViewClient新規インスタンス生成
        this.webViewClient = new CustomWebViewClient(getActivity(), this);
        // WebViewClientを設定
        this.webView.setWebViewClient(this.webViewClient);

        ////////////////////////////////////////////////////////////////////
        // WebChromeClientの設定
        // WebChromeClient新規インスタンス生成
        this.webChromeClient = new CustomWebChromeClient(getActivity(), this);
        // WebChromeClientを設定
        this.webView.setWebChromeClient(this.webChromeClient);

        // WebV Java Interfaceの設定
        this.navigationBarJSInterface = new NavigationBarJavaScriptInterface(
                getActivity(), null, this);
        // The bridge is given both the bar and the WebView so script calls can reach either. The
        // bar must already have been found above.
        this.navigationBarJSInterface.setNavigationBar(this.navigationBar);
        this.navigationBarJSInterface.setWebView(this.webView);

        // Page scripts reach the bridge under the global name NavigationBar.
        webView.addJavascriptInterface(navigationBarJSInterface, "NavigationBar");

        this.spinner = (ImageView) getView()
                .findViewById(R.id.spinner);

        // Arguments are required, since a null bundle fails on getString. A missing URL means
        // nothing is loaded.
        Bundle args = getArguments();
        String url = args.getString("URL");

        if (url != null) {
            // Relative paths get the base URL prepended: "/news" becomes baseUrl + "/news".
            // Absolute URLs load unchanged.
            if (url.startsWith("/")) {
                String baseUrl = Utility
                        .getBaseUrl(getActivity());
                url = baseUrl + url;
            }
            this.webView.loadUrl(url);
        }

        String title = args.getString("TITLE");
        // The title is optional; without it the bar keeps its current text.
        if (title != null) {
            navigationBar.setTitleText(title);
        }
    }

    @Override
    public void resetNavigationBar() {
        this.navigationBar.reset();
    }

    @Override
    public void gotoOfficialInvite(int groupId) {
        // Opens InviteOfficialFragment with the group id under GROUP_ID, replacing this screen on
        // the back stack via pushFragment.
        Bundle args = new Bundle();
        args.putInt("GROUP_ID", groupId);

        Fragment fragment = new InviteOfficialFragment();
        fragment.setArguments(args);

        pushFragment(fragment);
    }

    ////////////////////////////////////////////////////////////////////
    public void gotoUrl(String url) {
        // Ignored before onActivityCreated has created the WebView.
        if (this.webView != null) {
            this.webView.loadUrl(url);
        }
    }

    ////////////////////////////////////////////////////////////////////
    /*
     * 履歴スタック制御
     */
    @Override
    public void historyPush(String url) {
        // Called through the view client's interface; URLs are pushed exactly as given, duplicates
        // included.
        Log.v(TAG, "History Push: " + url);
        this.historyStack.push(url);
    }

    /**
     * Returns null on an empty stack rather than throwing EmptyStackException.
     */
    public String historyPop() {
        String url;

        if (this.historyStack.empty()) {
            url = null;
        } else {
            url = this.historyStack.pop();
            Log.v(TAG, "History Pop: " + url);
        }

        return url;
    }

    public boolean historyCanBack() {
        return !this.historyStack.empty();
    }

    public void historyBack() {
        if (!this.historyStack.empty()) {
            // Loads the popped URL, so each back shrinks the stack by one and walks toward the
            // first pushed page.
            this.webView.loadUrl(this.historyPop());
        }
    }

    ////////////////////////////////////////////////////////////////////
    private final static int FILECHOOSER_RESULTCODE = 201;
    /**
     * Request codes checked in onActivityResult. Only FILECHOOSER is sent from this class;
     * SOUNDFORM results are just logged, and other codes are ignored.
     */
    private final static int SOUNDFORM_RESULT_CODE = 200;

    /**
     * Pending callback from the page's file input. It is held until the picker returns, then
     * answered once and cleared.
     */
    private ValueCallback<Uri> mUploadMessage;

    @SuppressWarnings("deprecation")
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                String acceptType, String capture) {
        // acceptType and capture are not used; the picker always asks for images. A new call
        // replaces any callback still pending.
        mUploadMessage = uploadMsg;

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");

        startActivityForResult(Intent.createChooser(i, "title"),
                FILECHOOSER_RESULTCODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled picks or a missing intent answer the callback with null. It is cleared
        // afterwards so a later chooser can set a new one.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == this.mUploadMessage) {
                return;
            }

            Uri result;

            if (intent == null || resultCode != Activity.RESULT_OK) {
                result = null;
            } else {
                result = intent.getData();
            }
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        } else if (requestCode == SOUNDFORM_RESULT_CODE) {

            Log.d(TAG, "onActivityResult SOUNDFORM " + resultCode);
        }
    }

    ////////////////////////////////////////////////////////////////////
    // ユーザ操作系制御
    ////////////////////////////////////////////////////////////////////

    /*
     * 1. ブラウザ戻りをscrennに実装。スタックからポップし、その場合はビューを戻す。
     */
    public boolean onBackButtonPressed() {
        // True means back was handled by loading the previous URL. False means the stack was empty
        // and the press is left to the caller.
        boolean working;

        if (this.historyCanBack()) {
            this.historyBack();
            working = true;

        } else {
            working = false;
        }

        return working;
    }


    ////////////////////////////////////////////////////////////////////
    // getter Setter
    public ImageView getSpinner() {
        return spinner;
    }

    ////////////////////////////////////////////////////////////////////
    // progress画面関連
    @Override
    public void showWebProgress() {
        // The spinner's drawable must be an AnimationDrawable or the cast throws. start is posted
        // so it runs on a later loop pass, after the view has been made visible.
        this.getSpinner().setVisibility(View.VISIBLE);
        final AnimationDrawable animation = (AnimationDrawable) this
                .getSpinner().getDrawable();

        // アニメーションを開始
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (animation != null) {
                    animation.start();
                }
            }
        });

    }

    @Override
    public void hideWebProgress() {
        // Stops the animation at once, without posting, and removes the spinner from layout with
        // GONE.
        this.getSpinner().setVisibility(View.GONE);
        final AnimationDrawable animation = (AnimationDrawable) this
                .getSpinner().getDrawable();
        // アニメーションを停止
        if (animation != null) {
            animation.stop();
        }
        Log.v(TAG, "hideWebProgress : GONE");


    }
}
