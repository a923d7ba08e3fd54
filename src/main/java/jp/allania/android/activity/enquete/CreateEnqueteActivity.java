/*
 * Sets the navigation-less container layout and hands a new CreateEnqueteFragment to
 * showContentFragment on every creation; creating the enquete and closing the screen are left to
 * that fragment, and the activity only hosts it.
 */
package jp.allania.android.activity.enquete;

import android.os.Bundle;

import jp.allania.android.R;
import jp.allania.android.activity.base.BaseActivity;
import jp.allania.android.fragment.enquete.CreateEnqueteFragment;

/**
 * Hosts CreateEnqueteFragment for GROUP_ID. The fragment finishes this activity after creating the enquete.
 */
public class CreateEnqueteActivity extends BaseActivity {
    @SuppressWarnings("unused")
    private static String TAG = CreateEnqueteActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container_without_navigationbar);

        showContentFragment(new CreateEnqueteFragment());
    }
}
