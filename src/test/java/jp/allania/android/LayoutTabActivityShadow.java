/*
 * Makes getTabHost return the TabHost inflated into the activity's own layout. It falls back to
 * Robolectric's shadow host only when the layout has no view with android:id/tabhost.
 */
package jp.allania.android;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabActivity;

/**
 * Robolectric's TabActivity shadow hands out a TabHost of its own, outside the layout, which no
 * TabActivity.onContentChanged has set up; on a device getTabHost() is the layout's
 * android:id/tabhost, as here.
 */
@Implements(TabActivity.class)
public class LayoutTabActivityShadow extends ShadowTabActivity {

	@RealObject
	private TabActivity activity;

	@Implementation
	@Override
	protected TabHost getTabHost() {
		TabHost host = (TabHost) activity.findViewById(android.R.id.tabhost);
		// A null from findViewById means no content view was set yet or it lacks the id, so
		// callers still get a host rather than null.
		return host != null ? host : super.getTabHost();
	}
}
