/*
 * Shows a web page by handing a new WebScreenFragment to the navigation-less container on every
 * creation. Back goes to the fragment first, so it can step through its page history. Only when it
 * reports no earlier page does the activity's own Back run, and not at all once the activity is
 * finishing.
 */
package jp.allania.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import jp.allania.android.R;
import jp.allania.android.activity.base.BaseActivity;
import jp.allania.android.fragment.WebScreenFragment;
import jp.allania.android.util.Log;

/**
 * Shows a web page in WebScreenFragment. The "URL" (a "/" path gets the base URL) and "TITLE"
 * extras become the fragment's arguments.
 */
public class WebViewActivity extends BaseActivity {
	@SuppressWarnings("unused")
	private static String TAG = WebViewActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container_without_navigationbar);

		showContentFragment(new WebScreenFragment());
	}

	@Override
	public void onBackPressed() {
		Log.trace();
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.content);
		// WebScreenFragment uses Back for its page history first. true means it went back a page.
		if (f instanceof WebScreenFragment) {
			boolean backed = ((WebScreenFragment) f).onBackButtonPressed();
			if (backed == true) {
				return;
			}
		}
		if (!this.isFinishing()) {
			super.onBackPressed();
		}
	}
}
