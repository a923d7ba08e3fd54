/*
 * Clips what ImageView.onDraw paints to a rounded rectangle the size of the view, with the radius
 * converted once from dp to pixels when the view is built.
 */
package jp.allania.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 角丸イメージビュー
 * 
 * Draws its image clipped to a rounded rectangle with a fixed corner radius.
 */
public class RoundedCornerImageView extends ImageView {

	/** Corner radius in dp. */
	private static final float CORNER_RADIUS_DP = 6.0f;

	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();
	private float mRadius;

	public RoundedCornerImageView(Context context) {
		super(context);
		init();
	}

	public RoundedCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundedCornerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// On a screen of density 2.0 the radius is 6 * 2.0 = 12 px.
		mRadius = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rebuilt from the current size on every draw so that resizing is followed; the Path and
		// RectF are reused to avoid allocating in onDraw.
		mRect.set(0, 0, getWidth(), getHeight());
		mClipPath.reset();
		mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);

		// The clip is undone afterwards so it does not affect later drawing; the background, drawn
		// before onDraw, is not clipped.
		int saveCount = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
