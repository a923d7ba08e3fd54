/*
 * Picks the first screen of the official group area from the launching intent. A GROUP_ID extra,
 * which MenuActivity's link handling may add, leads to OfficialGroupPageFragment. No extras, or
 * extras without that key, lead to OfficialGroupListFragment. The choice is made and shown on
 * every creation, restores included.
 */
package jp.allania.android.activity.official;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import jp.allania.android.R;
import jp.allania.android.activity.base.BaseActivity;
import jp.allania.android.fragment.official.OfficialGroupListFragment;
import jp.allania.android.fragment.official.OfficialGroupPageFragment;

/**
 * Shows the official group list, or one official group's page when a GROUP_ID extra is given.
 */
public class OfficialGroupActivity extends BaseActivity {
    @SuppressWarnings("unused")
    private static String TAG = OfficialGroupActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container_without_navigationbar);

        Bundle extras = getIntent().getExtras();
        Fragment fragment;
        if (extras != null && extras.containsKey("GROUP_ID")) {
            fragment = new OfficialGroupPageFragment();
        } else {
            // List rows push OfficialGroupPageFragment into R.id.content themselves.
            fragment = new OfficialGroupListFragment();
        }
        showContentFragment(fragment);
    }
}
