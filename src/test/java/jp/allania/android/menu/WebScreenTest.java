/*
 * Tests the web screen by calling the objects it gave its WebView, read through Robolectric's
 * shadow. These are the JavaScript interface registered as "NavigationBar", the WebViewClient and
 * the WebChromeClient. Every test begins with openNewsPage, which fills page, webView, bar and
 * newsUrl. After script calls, tests run the main looper's pending work with idle before reading
 * the bar. lastUrl reads the WebView's last loaded URL, which is how each navigation is observed.
 */
package jp.allania.android.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import jp.allania.android.R;
import jp.allania.android.activity.MenuActivity;
import jp.allania.android.activity.WebViewActivity;
import jp.allania.android.client.CustomWebChromeClient;
import jp.allania.android.client.CustomWebViewClient;
import jp.allania.android.client.JavascriptInterface.NavigationBarJavaScriptInterface;
import jp.allania.android.dialog.HowToDialog;
import jp.allania.android.fragment.group.InviteOfficialFragment;
import jp.allania.android.fragment.menu.MenuPartNewsListFragment;
import jp.allania.android.view.NavigationBar;
import stubs.backend.InfoApi;
import stubs.backend.Store;

/**
 * The web screen (WebScreenFragment in WebViewActivity), reached from a news item of the menu.
 * The WebView runs no pages here: a link the user taps is handed to the screen's WebViewClient,
 * and what a page's script calls on window.NavigationBar is called on the interface the screen
 * registered.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreenTest extends MenuTestCase {

	/**
	 * These fields are set by openNewsPage and stay null until it runs.
	 */
	private WebViewActivity page;
	private WebView webView;
	private NavigationBar bar;
	private String newsUrl;

	@Test
	public void pageScriptSetsTheBackButton() throws Exception {
		openNewsPage();
		// The news page's script: NavigationBar.setLeftButtonAction('historyBack', '')
		assertTrue(fetch(newsUrl).contains("NavigationBar.setLeftButtonAction('historyBack', '');"));
		// Calls the interface directly, as the page's script would through window.NavigationBar.
		script().setLeftButtonAction("historyBack", "");
		idle();
		assertEquals(View.VISIBLE, bar.leftButton.getVisibility());
		assertEquals("戻る", bar.leftButton.getText().toString());
		// With the historyBack action and no earlier page, the left button finishes the activity.
		bar.leftButton.performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void scriptSetsTitleButtonTitlesLogoAndResets() throws Exception {
		openNewsPage();
		NavigationBarJavaScriptInterface script = script();
		script.showTitle("公式グループ");
		script.setLeftButtonTitle("閉じる");
		script.setButtonTitle("rightButton", "保存");
		idle();
		assertEquals("公式グループ", bar.centerTitle.getText().toString());
		// While a text title is shown, the logo image stays invisible.
		assertEquals(View.INVISIBLE, bar.centerImage.getVisibility());
		assertEquals("閉じる", bar.leftButton.getText().toString());
		assertEquals(View.VISIBLE, bar.rightButton.getVisibility());
		assertEquals("保存", bar.rightButton.getText().toString());

		script.showHeaderLogo();
		idle();
		assertEquals(View.VISIBLE, bar.centerImage.getVisibility());
		script.hideHeaderLogo();
		// Reset follows hide, yet the logo ends up visible: reset restores the bar's defaults,
		// clearing the title and hiding both buttons, whatever was set before.
		script.resetNavigationBar();
		idle();
		assertEquals("", bar.centerTitle.getText().toString());
		assertEquals(View.INVISIBLE, bar.leftButton.getVisibility());
		assertEquals(View.INVISIBLE, bar.rightButton.getVisibility());
		assertEquals(View.VISIBLE, bar.centerImage.getVisibility());
	}

	@Test
	public void buttonActionsReloadGotoAndNothing() throws Exception {
		openNewsPage();
		NavigationBarJavaScriptInterface script = script();
		script.setRightButtonAction("reload", "");
		idle();
		// The reload action swaps the right button for a separate reload button.
		assertEquals(View.VISIBLE, bar.rightReloadButton.getVisibility());
		assertEquals(View.INVISIBLE, bar.rightButton.getVisibility());
		bar.rightReloadButton.performClick();
		// Reload loads the current page again, so the last URL is still the news URL.
		assertEquals(newsUrl, lastUrl());

		script.setRightButtonTitle("FAQ");
		script.setRightButtonAction("goto", "/help/faq");
		script.setLeftButtonTitle("外部");
		script.setLeftButtonAction("goto", "http://example.com/page");
		idle();
		bar.rightButton.performClick();
		// A goto path is resolved against the base URL, while a full URL is loaded as it is.
		assertEquals(baseUrl() + "/help/faq", lastUrl());
		bar.leftButton.performClick();
		assertEquals("http://example.com/page", lastUrl());

		// Any other action leaves a button that does nothing.
		script.setLeftButtonAction("share", "/help/faq");
		idle();
		bar.leftButton.performClick();
		assertEquals("http://example.com/page", lastUrl());
		// An unknown action changes no URL and starts no activity.
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void submitSendsTheFormUnderASpinner() throws Exception {
		openNewsPage();
		script().setRightButtonTitle("送信");
		script().setRightButtonAction("submit", "");
		idle();
		bar.rightButton.performClick();
		// Submit loads a javascript: URL that submits the element with id form, and shows a
		// progress dialog while it is sent.
		assertEquals("javascript:document.getElementById('form').submit()", lastUrl());
		ProgressDialog sending = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(sending.isShowing());
	}

	@Test
	public void inviteActionOpensTheInviteMenu() throws Exception {
		openNewsPage();
		// Without a groupId the button does nothing.
		script().setRightButtonAction("invite", baseUrl() + "/g/5/");
		idle();
		bar.rightButton.performClick();
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		script().setRightButtonAction("invite", baseUrl() + "/g/5/?groupId=5");
		idle();
		bar.rightButton.performClick();
		idle();
		// With groupId=5 in the URL, the invite menu dialog opens.
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(menu.isShowing());
		assertEquals("メニューを選択", shadowOf(menu).getTitle().toString());
	}

	@Test
	public void scriptOpensHowToDialogAndToast() throws Exception {
		openNewsPage();
		script().showHowToDialog();
		script().showToast("保存しました");
		idle();
		Dialog howTo = ShadowDialog.getLatestDialog();
		assertTrue(howTo instanceof HowToDialog);
		assertTrue(howTo.isShowing());
		assertEquals("保存しました", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void officialListLinkAndNativeInvite() throws Exception {
		// The group is stored directly with promotion set, so the official list page served below
		// includes it.
		Store.Group group = new Store.Group();
		group.name = "Allania公式";
		group.profile = "Allaniaのお知らせを届けます";
		group.promotion = true;
		store().addGroup(group);
		openNewsPage();

		// The news page links to allania://og/list, which the screen loads from the service.
		assertTrue(fetch(newsUrl).contains("href=\"allania://og/list\""));
		assertTrue(client().shouldOverrideUrlLoading(webView, "allania://og/list"));
		assertEquals(baseUrl() + "/og/list", lastUrl());
		String list = fetch(lastUrl());
		assertTrue(list.contains("Allania公式"));
		// The list page's script passes the group's id, which is the call the test then makes
		// directly.
		assertTrue(list.contains("NavigationBar.gotoOfficialInvite(" + group.id + ")"));

		script().gotoOfficialInvite(group.id);
		idle();
		InviteOfficialFragment invite = (InviteOfficialFragment) page.getSupportFragmentManager()
				.findFragmentById(R.id.content);
		// The invite fragment replaces the screen's content and receives the group's id as an
		// argument.
		assertEquals(group.id, invite.getArguments().getInt("GROUP_ID"));
		assertTrue(invite.isVisible());
	}

	@Test
	public void linksToOtherAppsAndBlockedPages() throws Exception {
		openNewsPage();
		CustomWebViewClient client = client();

		// Returns false but opens the URL following /info/external/ in another app, and reloads
		// the WebView once.
		assertFalse(client.shouldOverrideUrlLoading(webView, baseUrl() + "/info/external/http://example.com/shop?id=1"));
		Intent view = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/shop?id=1", view.getDataString());
		assertEquals(1, shadowOf(webView).getReloadInvocations());

		// A mailto link becomes an ACTION_SENDTO intent carrying the same URI.
		assertFalse(client.shouldOverrideUrlLoading(webView, "mailto:support@example.com"));
		Intent mail = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@example.com", mail.getDataString());

		// The site's top page is never shown.
		assertTrue(client.shouldOverrideUrlLoading(webView, baseUrl() + "/"));
		assertEquals(newsUrl, lastUrl());

		// A page outside the service takes back what the page set on the bar.
		script().showTitle("公式グループ");
		idle();
		// An outside URL is passed through to the WebView (false), but it clears what the page set
		// on the bar and starts no activity.
		assertFalse(client.shouldOverrideUrlLoading(webView, "http://example.com/"));
		assertEquals("", bar.centerTitle.getText().toString());
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void backReturnsToTheOfficialList() throws Exception {
		openNewsPage();
		String list = baseUrl() + "/og/list";
		client().shouldOverrideUrlLoading(webView, "allania://og/list");
		assertTrue(fetch(list).contains("href=\"/help/what_is_official\""));

		// The user taps "公式グループとは" on the list: the WebView starts that page.
		String next = baseUrl() + "/help/what_is_official";
		// No page actually runs, so the WebView's lifecycle is driven by hand: the client is told
		// the page started, the URL is loaded, then the client is told it finished.
		assertFalse(client().shouldOverrideUrlLoading(webView, next));
		client().onPageStarted(webView, next, null);
		webView.loadUrl(next);
		client().onPageFinished(webView, next);

		// The first back returns to the official list in the WebView's history; the second, with
		// nothing earlier, finishes the screen.
		page.onBackPressed();
		assertEquals(list, lastUrl());
		assertFalse(page.isFinishing());
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}

	@Test
	public void failedLoadShowsTheErrorPageWithRetry() throws Exception {
		openNewsPage();
		// A failed load shows an error page with the failed URL as its base. A javascript: URL
		// then points that page's retry link at the failed URL, and the spinner is hidden.
		client().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", newsUrl);
		String errorPage = shadowOf(webView).getLastLoadDataWithBaseURL().data;
		assertTrue(errorPage.contains("id=\"retry\""));
		assertEquals(newsUrl, shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
		assertEquals("javascript:{document.getElementById('retry').href = '" + newsUrl + "'};", lastUrl());
		assertEquals(View.GONE, page.findViewById(R.id.spinner).getVisibility());
	}

	@Test
	public void alertAndConfirmBecomeNativeDialogs() throws Exception {
		openNewsPage();
		CustomWebChromeClient chrome = (CustomWebChromeClient) shadowOf(webView).getWebChromeClient();
		// One-element arrays let the anonymous callbacks hand their results back to the test.
		final boolean[] confirmed = new boolean[1];
		JsResult alert = new JsResult(new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult result) {
				confirmed[0] = result.getResult();
			}
		});
		// A true return means the client shows its own dialog for the alert. Clicking the positive
		// button confirms the JsResult, which the receiver records.
		assertTrue(chrome.onJsAlert(webView, newsUrl, "保存しました", alert));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("保存しました", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(confirmed[0]);

		// No receiver is given here; whether the result was cancelled is read through its shadow
		// instead.
		JsResult confirm = new JsResult(null);
		assertTrue(chrome.onJsConfirm(webView, newsUrl, "削除しますか?", confirm));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("削除しますか?", shadowOf(dialog).getMessage().toString());
		assertEquals("いいえ", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(shadowOf(confirm).wasCancelled());
	}

	@Test
	public void fileInputGetsThePickedImage() throws Exception {
		openNewsPage();
		CustomWebChromeClient chrome = (CustomWebChromeClient) shadowOf(webView).getWebChromeClient();
		final Uri[] picked = new Uri[1];
		// Given a ValueCallback and an accept type, the client starts a chooser for a result. The
		// chooser wraps a GET_CONTENT intent for that type.
		chrome.openFileChooser(new ValueCallback<Uri>() {
			public void onReceiveValue(Uri value) {
				picked[0] = value;
			}
		}, "image/*", "");
		Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		Uri image = Uri.parse("content://media/external/images/media/7");
		// The result is delivered against the chooser intent, and the client passes its data Uri
		// to the callback.
		shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
		assertEquals(image, picked[0]);
	}

	// ---- helpers ---------------------------------------------------------------------------

	/** Opens the menu tab and taps the newest news item. */
	private void openNewsPage() throws Exception {
		// Adds a news item, waits for the menu's news list to fill, taps its first row, which is
		// taken to be this item, and asserts that the web screen loaded this item's URL.
		InfoApi.News news = server.area(InfoApi.class).addNews("新機能のお知らせ", "公式グループに招待できるようになりました。");
		MenuActivity menu = openMenu();
		final ListView list = ((MenuPartNewsListFragment) menu.getSupportFragmentManager()
				.findFragmentByTag("news")).getListView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		clickRow(list, 0);
		page = follow(menu, WebViewActivity.class);
		webView = webView(page);
		bar = navigationBar(page);
		newsUrl = baseUrl() + news.url();
		assertEquals(newsUrl, lastUrl());
	}

	private NavigationBarJavaScriptInterface script() {
		// The shadow returns the object registered under that name; the cast fails if the screen
		// registered another type.
		return (NavigationBarJavaScriptInterface) shadowOf(webView).getJavascriptInterface("NavigationBar");
	}

	private CustomWebViewClient client() {
		return (CustomWebViewClient) shadowOf(webView).getWebViewClient();
	}

	private String lastUrl() {
		return shadowOf(webView).getLastLoadedUrl();
	}

	private static void idle() {
		// Runs every task now pending on the main looper, so work the screen posted is done before
		// asserting.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
