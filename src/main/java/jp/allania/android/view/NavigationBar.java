/*
 * A header bar that inflates the navigationbar layout and exposes left and right buttons, a reload
 * button on each side, a center logo and a center title. The show and set-text methods make one
 * button on a side visible and hide the other, so the plain button and the reload button of a side
 * are not shown together. Listeners are set through the setter methods. reset clears the texts and
 * the plain buttons' listeners, hides all four buttons and brings back the logo.
 */
package jp.allania.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.allania.android.R;

/**
 * ナビゲーションバービュー
 * 
 * 
 */
public class NavigationBar extends RelativeLayout {

	public Button leftButton;
	public Button leftReloadButton;

	public Button rightButton;
	public Button rightReloadButton;

	public ImageView centerImage;
	public TextView centerTitle;

	public NavigationBar(final Context context) {
		this(context, null);
	}

	public NavigationBar(final Context context, final AttributeSet ats) {
		super(context, ats);

		final LayoutInflater layoutInflater = LayoutInflater.from(context);
		final View layout = layoutInflater.inflate(R.layout.navigationbar, this);
		leftButton = (Button) layout.findViewById(R.id.navigationBarLeftButton);
		rightButton = (Button) layout
				.findViewById(R.id.navigationBarRightButton);

		leftReloadButton = (Button) layout
				.findViewById(R.id.navigationBarLeftReloadButton);
		rightReloadButton = (Button) layout
				.findViewById(R.id.navigationBarRightReloadButton);

		centerImage = (ImageView) layout
				.findViewById(R.id.navigationBarCenterImage);

		centerTitle = (TextView) layout
				.findViewById(R.id.navigationBarCenterTitleText);

	}

	/**
	 * ヘッダーロゴ非表示
	 */
	public void hideHeaderLogo() {
		// INVISIBLE keeps the logo's space in the layout, unlike GONE.
		centerImage.setVisibility(View.INVISIBLE);
	}

	/**
	 * ヘッダロゴ表示
	 */
	public void showHeaderLogo() {
		centerImage.setVisibility(View.VISIBLE);
	}

	/**
	 * タイトル表示
	 * 
	 * @param titleText
	 */
	public void setTitleText(final String titleText) {

		// A null title leaves the logo and the current text as they are; any other text, even an
		// empty one, hides the logo.
		if (titleText != null) {
			hideHeaderLogo();
			centerTitle.setText(titleText);
		}
	}

	/**
	 * キャンセルボタン表示(キャンセルボタンは左)
	 * 
	 * @param onClickListener
	 */
	public void showCancelButton(final View.OnClickListener onClickListener) {
		// Hides the left reload button so that only the cancel button shows on the left.
		this.leftButton.setText(R.string.word_cancel);
		this.leftButton.setVisibility(VISIBLE);
		this.leftReloadButton.setVisibility(INVISIBLE);
		setLeftButtonOnClickListener(onClickListener);
	}

	/**
	 * 戻るボタン表示(戻るボタンは左)
	 */
	public void showBackButton(final View.OnClickListener onClickListener) {

		this.leftButton.setText(R.string.str_back);
		this.leftButton.setVisibility(VISIBLE);
		this.leftReloadButton.setVisibility(INVISIBLE);
		setLeftButtonOnClickListener(onClickListener);
	}

	/**
	 * リロードボタン表示(左)
	 */
	public void showReloadLeftButton(final View.OnClickListener onClickListener) {

		// Only the reload button's listener is set; the plain left button keeps its own listener
		// while hidden.
		setLeftReloadButtonOnClickListener(onClickListener);
		this.leftButton.setVisibility(INVISIBLE);
		this.leftReloadButton.setVisibility(VISIBLE);
	}

	/**
	 * リロードボタン表示(右)
	 */
	public void showReloadRightButton(final View.OnClickListener onClickListener) {

		setRightReloadButtonOnClickListener(onClickListener);
		this.rightButton.setVisibility(INVISIBLE);
		this.rightReloadButton.setVisibility(VISIBLE);
	}

	/**
	 * ボタンのテキストを変更
	 * 
	 * @param titleText
	 */
	public void setRightButtonText(final String titleText) {
		// Setting the text also makes the right button visible and hides the right reload button,
		// so no separate show call is needed.
		this.rightButton.setText(titleText);
		this.rightButton.setVisibility(VISIBLE);
		this.rightReloadButton.setVisibility(INVISIBLE);
	}

	/**
	 * ボタンのテキストを変更
	 * 
	 * @param titleText
	 */
	public void setLeftButtonText(final String titleText) {
		this.leftButton.setText(titleText);
		this.leftButton.setVisibility(VISIBLE);
		this.leftReloadButton.setVisibility(INVISIBLE);
	}

	/**
	 * 右のボタンオンクリックリスナー設定
	 * 
	 * @param onClickListener
	 */
	public void setRightButtonOnClickListener(
			final View.OnClickListener onClickListener) {
		this.rightButton.setOnClickListener(onClickListener);
	}

	/**
	 * 左のボタンオンクリックリスナー設定
	 * 
	 * @param onClickListener
	 */
	public void setLeftButtonOnClickListener(
			final View.OnClickListener onClickListener) {
		this.leftButton.setOnClickListener(onClickListener);
	}

	/**
	 * 右のリロードボタンオンクリックリスナー設定
	 * 
	 * @param onClickListener
	 */
	public void setRightReloadButtonOnClickListener(
			final View.OnClickListener onClickListener) {
		this.rightReloadButton.setOnClickListener(onClickListener);
	}

	/**
	 * 左のリロードボタンオンクリックリスナー設定
	 * 
	 * @param onClickListener
	 */
	public void setLeftReloadButtonOnClickListener(
			final View.OnClickListener onClickListener) {
		this.leftReloadButton.setOnClickListener(onClickListener);
	}

	/**
	 * The reload buttons are hidden but keep their listeners; a later showReload call replaces
	 * them.
	 */
	public void reset() {
		this.rightButton.setOnClickListener(null);
		this.rightButton.setVisibility(View.INVISIBLE);
		this.rightButton.setText(null);
		this.rightReloadButton.setVisibility(View.INVISIBLE);

		this.leftButton.setOnClickListener(null);
		this.leftButton.setVisibility(View.INVISIBLE);
		this.leftButton.setText(null);
		this.leftReloadButton.setVisibility(View.INVISIBLE);

		this.centerTitle.setText(null);

		// The title is cleared before the logo returns, which restores the state from before any
		// setTitleText call.
		showHeaderLogo();
	}

}
