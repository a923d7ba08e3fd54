/*
 * Shows an eight-page help screen in a ViewFlipper, with a row of page indicators and a close
 * control. Horizontal swipes on the page images move the flipper one page at a time, and
 * current_page follows it so changeSelected can color the matching indicator. A rightward swipe on
 * the first page, or a tap on the close control, cancels the dialog. Every constructor runs init,
 * so the layout and listeners exist before the dialog is shown.
 */
package jp.allania.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import jp.allania.android.R;
import jp.allania.android.util.Log;

public class HowToDialog extends Dialog implements android.view.View.OnClickListener,
		android.view.View.OnTouchListener {
    String TAG = this.getClass().getName();

	/**
	 * Set once a swipe has turned a page, so later MOVE events of the same gesture cannot turn
	 * more pages; cleared on ACTION_UP.
	 */
	private boolean isFlip = false;
    /**
     * Raw X of the last ACTION_DOWN, the reference point for measuring swipe distance.
     */
    private float firstTouch;
    ViewFlipper flipper_help_img;
    /**
     * Page on screen, from 1 to 8; it changes only together with showNext or showPrevious, which
     * keeps it in step with the flipper.
     */
    int current_page;
	
	public HowToDialog(Context context) {
		super(context);
		init();
	}

	public HowToDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	public HowToDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}

	public void init(){
		Log.v(TAG, "init");
        setContentView(R.layout.howto); // 表示するレイアウト

        flipper_help_img = (ViewFlipper) findViewById(R.id.view_flipper_help_img);
        
        findViewById(R.id.close).setOnClickListener(this);
        // The indicator views also get the click listener, but onClick acts only on the close
        // view.
        findViewById(R.id.selected_cut1).setOnClickListener(this);
        findViewById(R.id.selected_cut2).setOnClickListener(this);
        findViewById(R.id.selected_cut3).setOnClickListener(this);
        findViewById(R.id.selected_cut4).setOnClickListener(this);
        findViewById(R.id.selected_cut5).setOnClickListener(this);
        findViewById(R.id.selected_cut6).setOnClickListener(this);
        findViewById(R.id.selected_cut7).setOnClickListener(this);
        findViewById(R.id.selected_cut8).setOnClickListener(this);
        
        // Touch listeners go on each page image, and onTouch reads swipes only from these ids.
        findViewById(R.id.help_img_ge_cut1).setOnTouchListener(this);
        findViewById(R.id.help_img_ge_cut2).setOnTouchListener(this);
        findViewById(R.id.help_img_ge_cut3).setOnTouchListener(this);
        findViewById(R.id.help_img_ge_cut4).setOnTouchListener(this);
        findViewById(R.id.help_img_ge_cut5).setOnTouchListener(this);
        findViewById(R.id.help_img_ge_cut6).setOnTouchListener(this);
        findViewById(R.id.help_img_ge_cut7).setOnTouchListener(this);
        findViewById(R.id.help_img_ge_cut8).setOnTouchListener(this);
        
        // Start on page 1 and color the indicators before the dialog is first shown.
        current_page = 1;
        changeSelected();
	}
	
	public void changeSelected() {
		Log.v(TAG, "changeSelected");

		// Pages run from 1 to 8 with one case per indicator. The current page's indicator gets the
		// text color and the others light gray, so after a move from page 2 to 3 only indicator 3
		// is dark.
		for(int i=1; i<9; i++) {
			TextView tv;
			switch(i) {
			case 1:
				tv = (TextView) findViewById(R.id.selected_cut1);
				if(i == current_page) {
					tv.setTextColor(this.getContext().getResources().getColor(R.color.text));
				} else {
					tv.setTextColor(this.getContext().getResources().getColor(R.color.text_lightgray));
				}
				break;
			case 2:
				tv = (TextView) findViewById(R.id.selected_cut2);
				if(i == current_page) {
					tv.setTextColor(this.getContext().getResources().getColor(R.color.text));
				} else {
					tv.setTextColor(this.getContext().getResources().getColor(R.color.text_lightgray));
				}
				break;
			case 3:
				tv = (TextView) findViewById(R.id.selected_cut3);
				if(i == current_page) {
					tv.setTextColor(this.getContext().getResources().getColor(R.color.text));
				} else {
					tv.setTextColor(this.getContext().getResources().getColor(R.color.text_lightgray));
				}
				break;
			case 4:
				tv = (TextView) findViewById(R.id.selected_cut4);
				if(i == current_page) {
					tv.setTextColor(this.getContext().getResources().getColor(R.color.text));
				} else {
					tv.setTextColor(this.getContext().getResources().getColor(R.color.text_lightgray));
				}
				break;
			case 5:
				tv = (TextView) findViewById(R.id.selected_cut5);
				if(i == current_page) {
					tv.setTextColor(this.getContext().getResources().getColor(R.color.text));
				} else {
					tv.setTextColor(this.getContext().getResources().getColor(R.color.text_lightgray));
				}
				break;
			case 6:
				tv = (TextView) findViewById(R.id.selected_cut6);
				if(i == current_page) {
					tv.setTextColor(this.getContext().getResources().getColor(R.color.text));
				} else {
					tv.setTextColor(this.getContext().getResources().getColor(R.color.text_lightgray));
				}
				break;
			case 7:
				tv = (TextView) findViewById(R.id.selected_cut7);
				if(i == current_page) {
					tv.setTextColor(this.getContext().getResources().getColor(R.color.text));
				} else {
					tv.setTextColor(this.getContext().getResources().getColor(R.color.text_lightgray));
				}
				break;
			case 8:
				tv = (TextView) findViewById(R.id.selected_cut8);
				if(i == current_page) {
					tv.setTextColor(this.getContext().getResources().getColor(R.color.text));
				} else {
					tv.setTextColor(this.getContext().getResources().getColor(R.color.text_lightgray));
				}
				break;
			default:
				break;
			}
		}
	}


	@Override
	public void onClick(View view) {
		Log.v(TAG, "onClick");

		switch(view.getId()) {
		case R.id.close:
			// Uses cancel rather than dismiss, so any cancel listener passed to the constructor is
			// notified.
			cancel();
			break;
		default:
			break;
		}
		
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		Log.v(TAG, "onTouch");

		// Horizontal position in screen coordinates, truncated to int for the distance checks
		// below.
		int lastTouch = (int)event.getRawX();

		switch (view.getId()) {
		case R.id.help_img_ge_cut1:
		case R.id.help_img_ge_cut2:
		case R.id.help_img_ge_cut3:
		case R.id.help_img_ge_cut4:
		case R.id.help_img_ge_cut5:
		case R.id.help_img_ge_cut6:
		case R.id.help_img_ge_cut7:
		case R.id.help_img_ge_cut8:
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (!isFlip) {
					// 1ページ移動
					if ((firstTouch - lastTouch) > 50) {
						if(current_page < 8) {
							isFlip = true;
							flipper_help_img.setInAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.move_in_right));
							flipper_help_img.setOutAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.move_out_left));
							// 左にフリック
							flipper_help_img.showNext();
							current_page++;
							changeSelected();
						}
					} else if ((lastTouch - firstTouch) > 50) {
						if(current_page > 1) {
							isFlip = true;
							flipper_help_img.setInAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.move_in_left));
							flipper_help_img.setOutAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.move_out_right));
							// 右にフリック
							flipper_help_img.showPrevious();
							current_page--;
							changeSelected();
						} else {
							cancel();
						}
					}
				}
				break;
			case MotionEvent.ACTION_DOWN:
				firstTouch = event.getRawX();
				// 以降のMOVEイベントを受け取るためにtrueを返す
				return true;
			case MotionEvent.ACTION_UP:
				// Reset so that the next gesture may turn a page again.
				isFlip = false;
				break;
			}
			break;
		default:
			break;
		}
		

		// MOVE and UP events return false, leaving them unconsumed.
		return false;
	}
	

}
