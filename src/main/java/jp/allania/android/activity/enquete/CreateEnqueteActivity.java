package jp.allania.android.activity.enquete;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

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

        // The extras become the fragment's arguments as they are.
        Fragment fragment = new CreateEnqueteFragment();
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
