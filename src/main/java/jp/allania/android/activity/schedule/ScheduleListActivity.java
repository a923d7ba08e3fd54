package jp.allania.android.activity.schedule;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import jp.allania.android.R;
import jp.allania.android.activity.base.BaseActivity;
import jp.allania.android.fragment.schedule.ScheduleListFragment;

/**
 * Schedule tab. Hosts ScheduleListFragment (all my schedules) in R.id.content; a schedule pushes
 * ScheduleFragment into the same container.
 */
public class ScheduleListActivity extends BaseActivity {

	@SuppressWarnings("unused")
	private static String TAG = ScheduleListActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_schedule);

		// Restored fragments are kept; the root fragment is added only on first creation.
		if (savedInstanceState == null) {
			showContentFragment(new ScheduleListFragment());
		}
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
