/*
 * An ImageView whose setImageBitmap calls an optional OnSetImageListener after the bitmap is set,
 * so the listener sees the new image already in place.
 */
package jp.allania.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that tells a listener when a bitmap has been set, e.g. when ImageLoader has delivered
 * the downloaded image. Placeholder images set as resources do not notify.
 */
public class CustomImageView extends ImageView {

	private OnSetImageListener mOnSetImageListener;

	public CustomImageView(Context context) {
		super(context);
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnSetImage(OnSetImageListener listener) {
		mOnSetImageListener = listener;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// Also called for a null bitmap; with no listener set, nothing happens.
		if (mOnSetImageListener != null) {
			mOnSetImageListener.onSetImage(this);
		}
	}

	public interface OnSetImageListener {
		void onSetImage(ImageView imageView);
	}
}
