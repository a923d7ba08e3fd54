/*
 * Static helpers that turn drawables into bitmaps and load content images at reduced size. Loading
 * uses two decodes: a bounds-only pass gives the image size, calculateInSampleSize picks a
 * power-of-two subsample, and scaleDown shrinks the result to the exact limits. HttpUtility reuses
 * the last two to resize uploads.
 */
package jp.allania.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * 画像処理のユーティリティ
 */
public class GraphicUtil {

	private GraphicUtil() {
	}

	/**
	 * DrawableをBitmapに変換する
	 */
	public static Bitmap getBitmap(Drawable drawable) {
		// The drawable's own bitmap is returned, not a copy, so callers must not recycle it while
		// the drawable is in use.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables such as colors report -1 as their intrinsic size; clamping to 1 keeps
		// createBitmap from receiving a zero or negative size.
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 指定サイズ以上を保つ最大の2のべき乗の縮小率を求める
	 * 
	 * @param options
	 *            inJustDecodeBoundsでデコード済みのオプション
	 * @param reqWidth
	 *            必要な幅 (0 or less: no limit)
	 * @param reqHeight
	 *            必要な高さ (0 or less: no limit)
	 * @return inSampleSize
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			// Doubling stops before either halved side drops below the request. With 4000x3000 and
			// a 1000x1000 request, the halves are 2000x1500; 1 becomes 2, then 750 < 1000 stops
			// the loop, so the decode is 2000x1500.
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * コンテントプロバイダの画像を指定サイズ内に縮小して読み込む
	 * 
	 * The aspect ratio is kept and small images are not enlarged.
	 * 
	 * @throws IOException
	 *             画像が開けない、またはデコードできない場合 (FileNotFoundException when the uri
	 *             cannot be opened)
	 */
	public static Bitmap openResizedBitmapFromContentProvider(Context context, Uri uri, int maxWidth, int maxHeight) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream inputStream = context.getContentResolver().openInputStream(uri);
		try {
			BitmapFactory.decodeStream(inputStream, null, options);
		} finally {
			if (inputStream != null)
				inputStream.close();
		}

		options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
		// The stream is opened a second time because the bounds pass consumed the first one.
		options.inJustDecodeBounds = false;
		inputStream = context.getContentResolver().openInputStream(uri);
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(inputStream, null, options);
		} finally {
			if (inputStream != null)
				inputStream.close();
		}
		// decodeStream returns null rather than throwing on unreadable data, so null becomes an
		// IOException here.
		if (bitmap == null) {
			throw new IOException("cannot decode image: " + uri);
		}

		return scaleDown(bitmap, maxWidth, maxHeight);
	}

	/**
	 * 縦横比を保って指定サイズ内に縮小する（拡大はしない）
	 */
	static Bitmap scaleDown(Bitmap bitmap, int maxWidth, int maxHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scale = 1.0f;
		// Each side over its limit gives a ratio and the smaller ratio wins: 2000x1500 into
		// 800x800 gives min(0.4, 0.533) = 0.4, so the result is 800x600.
		if (maxWidth > 0 && width > maxWidth) {
			scale = Math.min(scale, (float) maxWidth / width);
		}
		if (maxHeight > 0 && height > maxHeight) {
			scale = Math.min(scale, (float) maxHeight / height);
		}
		// Nothing exceeds the limits, or both limits are 0 or less, so the same object is returned
		// unchanged.
		if (scale >= 1.0f) {
			return bitmap;
		}
		int newWidth = Math.max(1, Math.round(width * scale));
		int newHeight = Math.max(1, Math.round(height * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		// createScaledBitmap may return the source itself; recycling only a distinct source frees
		// the original without breaking the result.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}
}
