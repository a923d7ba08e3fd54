/*
 * Lets the user write a reply to an existing board entry, optionally with a photo from the
 * gallery, and post it. Group and parent-board ids come from the GROUP_ID and BOARD_ID arguments.
 * The picker result is resolved by an asynchronous content query into mSelectedPhoto. writeComment
 * builds a Board from the text field, the ids and that photo, and hands it to PostCommentTask
 * inside enqueueRunnable. Success finishes the host activity with RESULT_OK; failure shows a toast
 * and the screen stays open.
 */
package jp.allania.android.fragment.board;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.io.IOException;

import jp.allania.android.R;
import jp.allania.android.constant.AllaniaConstant;
import jp.allania.android.exception.AllaniaErrorException;
import jp.allania.android.exception.InvalidParameterException;
import jp.allania.android.fragment.BaseFragment;
import jp.allania.android.object.Board.Board;
import jp.allania.android.task.board.PostCommentTask;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.Log;
import jp.allania.android.util.MultiPartFile;
import jp.allania.android.view.NavigationBar;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = CommentFragment.class.getSimpleName();
    private Button mSelectPhotoButton;
    private EditText mCommentEditText;
    private NavigationBar mNavigationBar;

    /**
     * Written by the query callback in onActivityResult and read by writeComment. It is null until
     * a pick completes, and writeComment copies whatever it holds at that moment, null included.
     */
    private MultiPartFile mSelectedPhoto = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_post_comment, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args == null)
            getActivity().onBackPressed();

        mNavigationBar = (NavigationBar) getView().findViewById(R.id.navigationBar);
        mNavigationBar.setTitleText(getString(R.string.str_write_comment));
        // Both navigation-bar buttons report to this fragment's onClick, which tells them apart by
        // their view ids.
        mNavigationBar.showCancelButton(this);
        mNavigationBar.setRightButtonOnClickListener(this);
        mNavigationBar.setRightButtonText(getString(R.string.word_write));

        mCommentEditText = (EditText) getView().findViewById(R.id.commentEditText);

        mSelectPhotoButton = (Button) getView().findViewById(R.id.selectPhotoButton);
        mSelectPhotoButton.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectPhotoButton:
			selectPhoto();
			break;
		case R.id.navigationBarLeftButton:
			getActivity().onBackPressed();
			break;
		case R.id.navigationBarRightButton:
			writeComment();
			break;
		}
	}

    /**
     * The Board is built before the runnable is queued, so later edits to the text field or photo
     * do not change what is sent. replyId ties the comment to the BOARD_ID argument.
     */
    private void writeComment() {
        final Board board = new Board();
        board.groupId = getGroupId();
        board.body = mCommentEditText.getText().toString();
        board.replyId = getParentBoardId();
        board.attachment = mSelectedPhoto;

        showLoadingDialog();
        enqueueRunnable(new Runnable() {
            @Override
            public void run() {
                PostCommentTask task = new PostCommentTask(getActivity());
                try {
                    task.execute(board);

                    // Work that touches the activity is posted through mHandler. The activity may
                    // be gone by then, which is why it is checked for null before the toast and
                    // the finish with RESULT_OK.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingDialog();
                            Activity activity = getActivity();
                            if (activity == null)
                                return;
                            showToast(getString(R.string.str_wrote_comment));

                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                    });
                } catch (HttpUtility.HttpPostException e) {
                    // A rejected post is parsed as {"data":{"errors":[{"message":...}]}}, and only
                    // the first error's message is toasted. A body of any other shape throws
                    // JSONException here, which is printed and shows no toast.
                    String response = e.getResponseString();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Log.d(TAG, "response = " + jsonObject.toString());
                        String msg = jsonObject.getJSONObject("data").getJSONArray("errors")
                                .getJSONObject(0).getString("message");
                        showToast(msg);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } catch (AllaniaErrorException e) {
                    e.printStackTrace();
                    showToast(e.getMessage());
                } catch (InvalidParameterException e) {
                    e.printStackTrace();
                    showToast(e.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(R.string.error_unknown);
                } catch (IOException e) {
                    e.printStackTrace();
                    showToast(R.string.error_network_connectivity);
                }
                // Reached after success and after each caught failure, so the loading dialog
                // opened before queuing is dismissed even when no toast appeared.
                hideLoadingDialog();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case AllaniaConstant.REQ_CODE_PICK_PHOTO:
                // Any result other than RESULT_OK leaves the previous selection and button text as
                // they were.
                if (requestCode == AllaniaConstant.REQ_CODE_PICK_PHOTO && resultCode == Activity.RESULT_OK) {
                    final Uri photoUri = data.getData();
                    AsyncQueryHandler asyncQueryHandler = new AsyncQueryHandler(getActivity()
                            .getContentResolver()) {

                        @Override
                        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                            super.onQueryComplete(token, cookie, cursor);
                            // Only the first row is read. getColumnIndex returns -1 for an absent
                            // column, so a provider with DISPLAY_NAME but no TITLE gives title =
                            // fileName and the button shows the display name.
                            if (cursor != null && cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                int titleIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.TITLE);
                                int fileNameIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
                                int mimeIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE);
                                String fileName = fileNameIdx >= 0 ? cursor.getString(fileNameIdx) : null;
                                String title = titleIdx >= 0 ? cursor.getString(titleIdx) : fileName;
                                String mimeType = cursor.getString(mimeIdx);
                                // The photo is kept as its content Uri with file name and MIME
                                // type under the form field "attachment". The button text then
                                // shows which photo is attached.
                                mSelectedPhoto = new MultiPartFile("attachment", fileName, mimeType, photoUri);
                                mSelectPhotoButton.setText(title);
                            }
                        }
                    };
                    // A result without a data Uri starts no query, so mSelectedPhoto keeps its
                    // earlier value.
                    if (photoUri != null)
                        asyncQueryHandler.startQuery(0, null, photoUri, null, null, null, null);
                }
                break;
        }
    }

    private void selectPhoto() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        // Request code AllaniaConstant.REQ_CODE_PICK_PHOTO must match the case in onActivityResult.
        startActivityForResult(photoPickerIntent, AllaniaConstant.REQ_CODE_PICK_PHOTO);
    }

    /**
     * Bundle.getInt returns 0 when GROUP_ID is absent, so a missing key gives group 0 rather than
     * an exception.
     */
    public int getGroupId() {
        int groupId = getArguments().getInt("GROUP_ID");
        return groupId;
    }

    /**
     * Becomes the comment's replyId; it is 0 when BOARD_ID is absent.
     */
    private int getParentBoardId() {
        int parentBoardId = getArguments().getInt("BOARD_ID");
        return parentBoardId;
    }
}
