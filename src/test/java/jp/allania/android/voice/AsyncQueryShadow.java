package jp.allania.android.voice;

import android.content.AsyncQueryHandler;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAsyncQueryHandler;

/**
 * An AsyncQueryHandler answers later, as on a device, not inside startQuery as Robolectric's does:
 * VoiceMessageFragment starts its query (in MessageFragment.onActivityCreated) before it finds the
 * views that the answer fills. A test may set how much later, for a screen that closes first.
 */
@Implements(AsyncQueryHandler.class)
public class AsyncQueryShadow extends ShadowAsyncQueryHandler {

	public static long answerAfterMillis;

	@Override
	@Implementation
	protected void startQuery(final int token, final Object cookie, final Uri uri, final String[] projection,
			final String selection, final String[] selectionArgs, final String orderBy) {
		new Handler(Looper.getMainLooper()).postDelayed(
				() -> super.startQuery(token, cookie, uri, projection, selection, selectionArgs, orderBy),
				answerAfterMillis);
	}
}
