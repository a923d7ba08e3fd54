package jp.allania.android.activity.board;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import jp.allania.android.R;
import jp.allania.android.activity.base.BaseActivity;
import jp.allania.android.fragment.board.CommentFragment;

/**
 * Hosts CommentFragment for GROUP_ID and BOARD_ID. The fragment sets RESULT_OK and finishes after posting.
 */
public class BoardCommentPostActivity extends BaseActivity {
    @SuppressWarnings("unused")
    private static String TAG = BoardCommentPostActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container_without_navigationbar);

        // The extras become the fragment's arguments as they are.
        Fragment fragment = new CommentFragment();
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
