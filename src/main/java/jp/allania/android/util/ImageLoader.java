/*
 * Shows remote images in ImageViews: DisplayImage records the url each view last asked for,
 * answers at once from an in-memory LRU cache, and otherwise queues a task on a shared thread
 * pool. The task reads the bytes from the content-provider cache or downloads them, decodes them
 * scaled for the requested size, stores them, and posts the result to the main thread through
 * mHandler. The view-to-url map is checked before loading and again before showing, so a stale
 * result never overwrites a view that was since asked for something else.
 */
package jp.allania.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.allania.android.provider.ImageCacheProvider;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * 画像を非同期で読み込んでImageViewに表示するクラス
 * 
 * Looks in a memory cache, then in ImageCacheProvider (key = Uri.encode(url)), then downloads the
 * image with the app's headers (HttpUtility) and stores it in ImageCacheProvider. Loading runs on
 * background threads; views are only touched on the main thread. A view that has been asked for
 * another url in the meantime (recycled list rows) is left alone.
 */
public class ImageLoader {
	private static final String TAG = ImageLoader.class.getSimpleName();

	/** 読み込み用のスレッドプール（全インスタンス共通） */
	private static final ExecutorService executorService = Executors.newFixedThreadPool(3);

	private final Context mContext;

	private final HttpUtility mHttpUtility;

	/**
	 * Bound to the main looper, so runnables posted from pool threads touch views only on the UI
	 * thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/** メモリキャッシュ (KB) */
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 16)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Sizes are in KB to match the capacity of maxMemory / 1024 / 16 (4096 KB for a 64 MB
			// limit); a 100 x 100 ARGB_8888 bitmap has 400 row bytes, so 400 * 100 / 1024 = 39 KB,
			// and the floor of 1 keeps tiny bitmaps from counting as free.
			return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
		}
	};

	/** 各ImageViewに最後に要求されたURL */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	/** 読み込み中に表示する画像 (0: none, the view is left as it is) */
	private int defaultImageResource = 0;

	/** 読み込み中の画像がアニメーション(AnimationDrawable)の場合は再生する */
	private boolean defaultImageAnimation = false;

	public ImageLoader(Context context) {
		// The application context lives as long as the process, so the loader and its queued tasks
		// hold no activity; the given context is kept only when it has none.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mHttpUtility = new HttpUtility(mContext);
	}

	/**
	 * 読み込み中に表示する画像を設定する
	 */
	public void setDefaultImageResource(int resId) {
		setDefaultImageResource(resId, false);
	}

	/**
	 * 読み込み中に表示する画像を設定する
	 * 
	 * @param animation
	 *            trueの場合、画像(アニメーションリスト)を再生する
	 */
	public void setDefaultImageResource(int resId, boolean animation) {
		defaultImageResource = resId;
		defaultImageAnimation = animation;
	}

	/**
	 * 画像を表示する
	 */
	public void DisplayImage(String url, ImageView imageView) {
		DisplayImage(url, imageView, 0);
	}

	/**
	 * 画像を表示する
	 * 
	 * @param requireSize
	 *            必要な大きさ(px)。この大きさ以上を保って縮小してデコードする (0: full size)
	 */
	public void DisplayImage(final String url, final ImageView imageView, final int requireSize) {
		// Recorded first so that an earlier pending task for this same view already sees itself
		// replaced; a null url is recorded too, which makes every pending task for the view stand
		// down.
		imageViews.put(imageView, url);
		// Looked up on the calling thread; the key includes requireSize, so the same url at
		// another size is a miss.
		final Bitmap bitmap = url == null ? null : memoryCache.get(cacheKey(url, requireSize));
		// Runs at once when called on the main thread, otherwise it is posted.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (bitmap != null) {
					setBitmap(imageView, bitmap);
				} else {
					showDefaultImage(imageView);
				}
			}
		});
		if (bitmap == null && url != null) {
			executorService.submit(new Runnable() {
				@Override
				public void run() {
					// Skips the work when the row was rebound while this task waited in the queue.
					if (imageViewReused(imageView, url)) {
						return;
					}
					final Bitmap loaded = getBitmap(url, requireSize);
					if (loaded != null) {
						// Cached even when the view has since moved on, so a later request for the
						// same url and size is served from memory.
						memoryCache.put(cacheKey(url, requireSize), loaded);
					}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Checked again on the main thread because the view may have been
							// rebound during the download.
							if (imageViewReused(imageView, url)) {
								return;
							}
							if (loaded != null) {
								setBitmap(imageView, loaded);
							} else {
								// On failure the placeholder stays; only its animation is stopped.
								stopAnimation(imageView);
							}
						}
					});
				}
			});
		}
	}

	/**
	 * InputStreamの内容をOutputStreamにコピーする（エラーはログ出力のみ）
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
		// Copies in 1024-byte chunks until read returns -1; any exception ends the copy early and
		// is only logged, and neither stream is closed here.
		final int bufferSize = 1024;
		try {
			byte[] bytes = new byte[bufferSize];
			int count;
			while ((count = is.read(bytes, 0, bufferSize)) != -1) {
				os.write(bytes, 0, count);
			}
		} catch (Exception e) {
			Log.e(TAG, "CopyStream", e);
		}
	}

	private static String cacheKey(String url, int requireSize) {
		return requireSize + ":" + url;
	}

	private boolean imageViewReused(ImageView imageView, String url) {
		String tag = imageViews.get(imageView);
		// An absent entry (view collected, or url null) also counts as reused, so the caller skips
		// it.
		return tag == null || !tag.equals(url);
	}

	private void runOnUiThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mHandler.post(runnable);
		}
	}

	private void setBitmap(ImageView imageView, Bitmap bitmap) {
		// The old placeholder's animation is stopped before its drawable is replaced.
		stopAnimation(imageView);
		imageView.setImageBitmap(bitmap);
	}

	private void showDefaultImage(ImageView imageView) {
		// Resource 0 leaves whatever the view shows now.
		if (defaultImageResource == 0) {
			return;
		}
		imageView.setImageResource(defaultImageResource);
		Drawable drawable = imageView.getDrawable();
		// Starts only when requested and the resource really inflates to an AnimationDrawable;
		// other drawables are shown still.
		if (defaultImageAnimation && drawable instanceof AnimationDrawable) {
			((AnimationDrawable) drawable).start();
		}
	}

	private void stopAnimation(ImageView imageView) {
		Drawable drawable = imageView.getDrawable();
		if (drawable instanceof AnimationDrawable) {
			((AnimationDrawable) drawable).stop();
		}
	}

	/**
	 * キャッシュまたはサーバから画像を取得する（バックグラウンドスレッドで呼ぶ）
	 */
	private Bitmap getBitmap(String url, int requireSize) {
		try {
			// The provider cache comes first; only a miss goes to the network.
			byte[] data = loadFromCache(url);
			boolean cached = data != null;
			if (!cached) {
				data = download(url);
			}
			if (data == null) {
				return null;
			}
			Bitmap bitmap = decode(data, requireSize);
			// Only images that decode are kept in the cache.
			if (bitmap != null && !cached) {
				saveToCache(url, data);
			}
			return bitmap;
		} catch (Exception e) {
			// Any exception, from the provider, the network or decoding, becomes a null result, so
			// the caller keeps the placeholder.
			Log.e(TAG, "getBitmap " + url, e);
			return null;
		}
	}

	private byte[] download(String url) throws Exception {
		HttpGet request;
		// The session cookie is only sent to the app's own server.
		if (url.startsWith(Utility.getBaseUrl(mContext))) {
			request = mHttpUtility.getHttpGet(url);
		} else {
			request = new HttpGet(url);
			// Requests to other hosts carry only the app's User-Agent header.
			request.setHeader("User-Agent", UserAgentUtil.getApplicationUserAgentString(mContext));
		}
		HttpResponse response = mHttpUtility.execute(request);
		int status = response.getStatusLine().getStatusCode();
		if (status != HttpStatus.SC_OK) {
			Log.d(TAG, "download " + url + " : " + response.getStatusLine());
			// The body is consumed so the connection is released before returning null.
			EntityUtils.consume(response.getEntity());
			return null;
		}
		return EntityUtils.toByteArray(response.getEntity());
	}

	private static Bitmap decode(byte[] data, int requireSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass reads only the dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		// Data that is not a decodable image leaves the sizes unset, so null is returned and
		// getBitmap does not cache it.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// The subsampling factor comes from the real size and requireSize; the second pass then
		// decodes the pixels.
		options.inSampleSize = GraphicUtil.calculateInSampleSize(options, requireSize, requireSize);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private byte[] loadFromCache(String url) {
		// Filter URI ending in the key column and the encoded url; saveToCache uses the same
		// Uri.encode, so the keys match.
		Uri uri = Uri.parse(ImageCacheProvider.CONTENT_URI_FILTER.toString() + ImageCacheProvider.FIELD_KEY + "="
				+ Uri.encode(url));
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(uri, new String[] { ImageCacheProvider.FIELD_IMAGE }, null, null,
					null);
			if (c != null && c.moveToFirst()) {
				byte[] data = c.getBlob(0);
				// An empty blob counts as a miss, so the image is downloaded again.
				if (data != null && data.length > 0) {
					return data;
				}
			}
		} catch (Exception e) {
			// Query errors are only logged and also count as a miss.
			Log.e(TAG, "loadFromCache " + url, e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	private void saveToCache(String url, byte[] data) {
		ContentValues values = new ContentValues();
		values.put(ImageCacheProvider.FIELD_KEY, Uri.encode(url));
		values.put(ImageCacheProvider.FIELD_IMAGE, data);
		values.put(ImageCacheProvider.FIELD_CREATED, Utility.getCurrentTime());
		try {
			mContext.getContentResolver().insert(ImageCacheProvider.CONTENT_URI, values);
		} catch (Exception e) {
			// A failed insert is only logged; the decoded image is still shown and is simply
			// downloaded again next time.
			Log.e(TAG, "saveToCache " + url, e);
		}
	}
}
