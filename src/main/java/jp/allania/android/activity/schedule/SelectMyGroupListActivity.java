/*
 * Sets the group list layout and hands a new SelectMyGroupListFragment to showContentFragment on
 * every creation; choosing a group and the schedule form that follows run entirely in fragments,
 * with this activity only as their host.
 */
package jp.allania.android.activity.schedule;

import android.os.Bundle;

import jp.allania.android.R;
import jp.allania.android.activity.base.BaseActivity;
import jp.allania.android.fragment.schedule.SelectMyGroupListFragment;

/**
 * Picks a group for a new schedule. The fragment pushes CreateScheduleFragment, which finishes
 * this activity after saving.
 */
public class SelectMyGroupListActivity extends BaseActivity {
    @SuppressWarnings("unused")
	private static String TAG = SelectMyGroupListActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mygroup_list);

        showContentFragment(new SelectMyGroupListFragment());
    }
}
