/*
 * A bottom toolbar that inflates the message_toolbar layout into itself and exposes its reply-all,
 * reply and trash buttons as public fields for callers to wire up. showReplyAdmin hides reply-all
 * and trash and relabels the reply button, which leaves a single reply action.
 */
package jp.allania.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import jp.allania.android.R;

/**
 * 下部ボタン用ビュー
 * 
 */
public class MessageToolBar extends RelativeLayout {

	public final Button mReplyAllButton;
	public final Button mReplyButton;
	public final ImageButton mTrashButton;

	public MessageToolBar(final Context context) {
		this(context, null);
	}

	public MessageToolBar(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		final LayoutInflater layoutInflater = LayoutInflater.from(context);
		// Passing this as the root attaches the layout's views to this RelativeLayout, so the
		// buttons are found under the returned view.
		final View layout = layoutInflater.inflate(R.layout.message_toolbar,
				this);
		mReplyAllButton = (Button) layout.findViewById(R.id.replyAllButton);
		mReplyButton = (Button) layout.findViewById(R.id.replySenderButton);
		mTrashButton = (ImageButton) layout.findViewById(R.id.trashButton);
	}

	/**
	 * 返信ボタン(管理者宛え返信)
	 */
	public void showReplyAdmin() {
		mReplyAllButton.setVisibility(GONE);
		mTrashButton.setVisibility(GONE);
		mReplyButton.setText(getContext().getString(R.string.replyAdmin));
	}
}
