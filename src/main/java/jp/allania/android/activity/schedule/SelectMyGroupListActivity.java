package jp.allania.android.activity.schedule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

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

        Fragment fragment = new SelectMyGroupListFragment();
        fragment.setArguments(getIntent().getExtras());

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("content");
        if (prev != null) {
            transaction.remove(prev);
        }

        transaction.add(R.id.content, fragment, "content");
        transaction.commit();
    }
}
