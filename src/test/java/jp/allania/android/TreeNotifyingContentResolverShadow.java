/*
 * Keeps its own weak map from each registered observer to its uri alongside Robolectric's
 * bookkeeping. After the normal notification it also dispatches the change to observers registered
 * below the changed uri. Registering and unregistering update both records, and notifyChange
 * copies the map under its lock before iterating.
 */
package jp.allania.android;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The host as a device behaves: on Android a change of content://authority/member also reaches the
 * observers of content://authority/member/5 (the screens that show one group's rows), while
 * Robolectric's ContentResolver tells only the observers of that uri and of its parents. This
 * shadow adds the descendants.
 */
@Implements(ContentResolver.class)
public class TreeNotifyingContentResolverShadow extends ShadowContentResolver {

	/**
	 * Weak keys let observers that are collected without unregistering drop out. The map is
	 * static, so it spans every resolver shadow.
	 */
	private static final Map<ContentObserver, Uri> observed =
			Collections.synchronizedMap(new WeakHashMap<ContentObserver, Uri>());

	@Override
	@Implementation
	protected void registerContentObserver(Uri uri, boolean notifyForDescendants, ContentObserver observer) {
		super.registerContentObserver(uri, notifyForDescendants, observer);
		// Keyed by observer, so registering the same observer again only replaces its remembered
		// uri.
		observed.put(observer, uri);
	}

	@Override
	@Implementation
	protected void unregisterContentObserver(ContentObserver observer) {
		super.unregisterContentObserver(observer);
		observed.remove(observer);
	}

	@Override
	@Implementation
	protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
		super.notifyChange(uri, observer, flags);
		List<Map.Entry<ContentObserver, Uri>> entries;
		synchronized (observed) {
			// The copy is taken under the map's lock, so a dispatched observer that registers or
			// unregisters cannot disturb the loop.
			entries = new ArrayList<Map.Entry<ContentObserver, Uri>>(observed.entrySet());
		}
		for (Map.Entry<ContentObserver, Uri> entry : entries) {
			Uri registered = entry.getValue();
			// Only observers still registered (Robolectric forgets them between tests).
			if (entry.getKey() != observer && isDescendant(registered, uri)
					&& getContentObservers(registered).contains(entry.getKey())) {
				// Dispatched with selfChange false and the changed uri, not the observer's own
				// registered uri.
				entry.getKey().dispatchChange(false, uri);
			}
		}
	}

	private static boolean isDescendant(Uri child, Uri parent) {
		return Objects.equals(child.getScheme(), parent.getScheme())
				&& Objects.equals(child.getAuthority(), parent.getAuthority())
				&& child.getPath() != null && parent.getPath() != null
				&& child.getPath().startsWith(parent.getPath() + "/");
	}
}
