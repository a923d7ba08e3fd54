/*
 * Runs the schedule tab and opens a schedule named by a stored link once its row exists in the
 * local schedule table. onCreate adds ScheduleListFragment on first creation, registers an
 * observer on the schedule URI and its descendants, and checks the link once. Each later change to
 * that data checks again, until onDestroy unregisters the observer. A found schedule is shown with
 * ScheduleFragment on the back stack, after which both link keys are cleared.
 */
package jp.allania.android.activity.schedule;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import jp.allania.android.R;
import jp.allania.android.activity.base.BaseActivity;
import jp.allania.android.fragment.schedule.ScheduleFragment;
import jp.allania.android.fragment.schedule.ScheduleListFragment;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.util.StringUtil;

/**
 * Schedule tab. Hosts ScheduleListFragment (all my schedules) in R.id.content; a schedule pushes
 * ScheduleFragment into the same container, as does a schedule link.
 */
public class ScheduleListActivity extends BaseActivity {

	@SuppressWarnings("unused")
	private static String TAG = ScheduleListActivity.class.getSimpleName();

	/** A linked schedule that the list's refresh has not stored yet opens once it is stored. */
	private final ContentObserver mSchemeObserver = new ContentObserver(new Handler()) {
		// The Handler is made while the activity is constructed on the main thread, so onChange
		// and the fragment transaction in processScheme run there.
		@Override
		public void onChange(boolean selfChange) {
			processScheme();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_schedule);

		// Restored fragments are kept; the root fragment is added only on first creation.
		if (savedInstanceState == null) {
			showContentFragment(new ScheduleListFragment());
		}

		// URLスキーム(schedules)で起動された時
		getContentResolver().registerContentObserver(AllaniaProvider.Schedule.CONTENTS_URI, true, mSchemeObserver);
		// Checked after registering, so a row stored just after this check still triggers another
		// one.
		processScheme();
	}

	@Override
	protected void onDestroy() {
		// Paired with the registration in onCreate; the resolver would otherwise keep calling into
		// this activity.
		getContentResolver().unregisterContentObserver(mSchemeObserver);
		super.onDestroy();
	}

	/**
	 * The schedule link (tab "schedule") stores its path, e.g. "/g/12/schedules/34". Once schedule
	 * 34 is in the app's table, ScheduleFragment shows it over the list and the link is used up.
	 */
	private void processScheme() {
		ResourceUtil res = getRes();
		String tab = res.getSharedPreference().getString("url_scheme_tab", null);
		String param = res.getSharedPreference().getString("url_scheme_parameter", null);
		// A link for another tab stays stored for that tab's screen.
		if (!"schedule".equals(tab) || param == null) {
			return;
		}
		// "/g/12/schedules/34" splits into ["", "g", "12", "schedules", "34"].
		String[] paramArray = param.split("/");
		// A path with fewer than five parts, or with a non-numeric fifth part, skips the lookup
		// but still reaches the key removal, so such a link is dropped.
		if (paramArray.length >= 5 && StringUtil.isInteger(paramArray[4])) {
			Uri uri = Uri.parse(AllaniaProvider.Schedule.CONTENTS_URI.toString() + "/" + paramArray[4]);
			Cursor cursor = getContentResolver().query(uri, null, null, null, null);
			// No row yet: return with the keys kept, so the observer's next call tries again.
			boolean stored = cursor != null && cursor.getCount() > 0;
			if (cursor != null) {
				cursor.close();
			}
			if (!stored) {
				return;
			}
			Bundle args = new Bundle();
			args.putInt("KEY_SCHEDULE_ID", Integer.parseInt(paramArray[4]));
			Fragment fragment = new ScheduleFragment();
			fragment.setArguments(args);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// replace takes the list out of R.id.content; addToBackStack lets Back or
			// showTopFragment bring it back.
			ft.replace(R.id.content, fragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.addToBackStack(null);
			// The row can arrive while another tab is shown and this one's state is saved.
			ft.commitAllowingStateLoss();
		}

		// parameterを失効させる
		res.removePreference("url_scheme_parameter");
		res.removePreference("url_scheme_tab");
	}

	// ************************************************************************
	// public method
	// ************************************************************************
	/*
	 * ScheduleListFragmentに戻る
	 */
	public void showTopFragment() {
		FragmentManager fm = getSupportFragmentManager();
		// popBackStack is asynchronous, so the count stays fixed during the loop.
		for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
			fm.popBackStack();
		}
	}
}
