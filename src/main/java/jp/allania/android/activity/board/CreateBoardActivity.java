/*
 * Sets the navigation-less container layout and hands a new CreateBoardFragment to
 * showContentFragment on every creation; the form, its confirmation step and the finish with a
 * result are driven by the fragments, and the activity only hosts them.
 */
package jp.allania.android.activity.board;

import android.os.Bundle;

import jp.allania.android.R;
import jp.allania.android.activity.base.BaseActivity;
import jp.allania.android.fragment.board.CreateBoardFragment;

/**
 * Hosts CreateBoardFragment for GROUP_ID. It pushes ConfirmCreateBoardFragment into R.id.content, which sets RESULT_OK and finishes.
 */
public class CreateBoardActivity extends BaseActivity {
    @SuppressWarnings("unused")
    private static String TAG = CreateBoardActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container_without_navigationbar);

        showContentFragment(new CreateBoardFragment());
    }
}
