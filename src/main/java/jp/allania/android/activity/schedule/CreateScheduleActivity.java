/*
 * Sets the navigation-less container layout and hands a new CreateScheduleFragment to
 * showContentFragment on every creation; the schedule form, saving and closing the screen are
 * handled by that fragment alone.
 */
package jp.allania.android.activity.schedule;

import android.os.Bundle;

import jp.allania.android.R;
import jp.allania.android.activity.base.BaseActivity;
import jp.allania.android.fragment.schedule.CreateScheduleFragment;

/**
 * Hosts CreateScheduleFragment for GROUP_ID. The fragment finishes this activity after saving.
 */
public class CreateScheduleActivity extends BaseActivity {
    @SuppressWarnings("unused")
    private static String TAG = CreateScheduleActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container_without_navigationbar);

        showContentFragment(new CreateScheduleFragment());
    }
}
