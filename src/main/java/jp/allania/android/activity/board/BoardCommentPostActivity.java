/*
 * Sets the navigation-less container layout and hands a new CommentFragment to showContentFragment
 * on every creation; the comment form, the posting and the result all live in that fragment, and
 * the activity only hosts it.
 */
package jp.allania.android.activity.board;

import android.os.Bundle;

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

        showContentFragment(new CommentFragment());
    }
}
