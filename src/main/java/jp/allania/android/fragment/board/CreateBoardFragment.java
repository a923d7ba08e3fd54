/*
 * Collects the title, body and optional photo for a new board in a group, validates them, and
 * pushes ConfirmCreateBoardFragment to preview them. Title and body are typed in
 * EditTextDialogFragment dialogs; their results return through onFinishDialog, which stores the
 * text as each button's text and tag. The photo goes through the system picker and a content query
 * into mSelectedPhoto. createBoard reads everything back from the buttons, adds the user id from
 * preferences and passes the Board in the confirm fragment's arguments. The GROUP_ID argument
 * supplies the group, whose name is looked up for the navigation-bar title.
 */
package jp.allania.android.fragment.board;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.allania.android.R;
import jp.allania.android.constant.AllaniaConstant;
import jp.allania.android.fragment.BaseFragment;
import jp.allania.android.fragment.dialog.BaseDialogFragment;
import jp.allania.android.fragment.dialog.EditTextDialogFragment;
import jp.allania.android.object.Board.Board;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.util.MultiPartFile;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.view.NavigationBar;

public class CreateBoardFragment extends BaseFragment implements View.OnClickListener,
        BaseDialogFragment.OnFinishDialogListener {

    /**
     * These tags go into each dialog and come back in onFinishDialog, which uses them to tell
     * which button a result belongs to.
     */
    private static final String TAG_TITLE = "TITLE";
    private static final String TAG_BODY = "BODY";

    private static final String TAG = CreateBoardFragment.class.getSimpleName();
    private Button mSelectPhotoButton;
    private Button mTitleButton;
    private Button mBodyButton;
    private NavigationBar mNavigationBar;

    private MultiPartFile mSelectedPhoto = null;
    /**
     * The last valid Board handed to the confirm screen. When onActivityCreated runs again on this
     * instance, the buttons are refilled from it, so returning from the preview keeps the input.
     */
    private Board mBoard;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_board, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args == null)
            getActivity().onBackPressed();

        mNavigationBar = (NavigationBar) getView().findViewById(R.id.navigationBar);
        mNavigationBar.showBackButton(this);

        mTitleButton = (Button) getView().findViewById(R.id.titleEditText);
        mTitleButton.setOnClickListener(this);
        mBodyButton = (Button) getView().findViewById(R.id.bodyEditText);
        mBodyButton.setOnClickListener(this);
        mSelectPhotoButton = (Button) getView().findViewById(R.id.selectPhotoButton);
        mSelectPhotoButton.setOnClickListener(this);

        Button submitButton = (Button) getView().findViewById(R.id.submitButton);
        submitButton.setOnClickListener(this);

        // Restores the visible texts. The photo button shows the attachment's file name here,
        // whereas after a fresh pick it shows the title column.
        if (mBoard != null) {
        	mTitleButton.setText(mBoard.title);
        	mBodyButton.setText(mBoard.body);
        	if (mBoard.attachment != null)
        		mSelectPhotoButton.setText(mBoard.attachment.getFileName());
        }

        showGroupName(getGroupId());
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submitButton:
			createBoard();
			break;
		case R.id.selectPhotoButton:
			selectPhoto();
			break;
		case R.id.bodyEditText:
			showEditTextDialog(mBodyButton, getString(R.string.create_board_input_body), false, TAG_BODY);
			break;
		case R.id.titleEditText:
			showEditTextDialog(mTitleButton, getString(R.string.create_board_input_title), true, TAG_TITLE);
			break;
		case R.id.navigationBarLeftButton:
			getActivity().onBackPressed();
			break;
		}
	}

    /**
     * Builds the Board from the button texts, so the buttons act as the store for the dialog
     * results.
     */
    private void createBoard() {
        // create board object
        final Board board = new Board();
        board.groupId = getGroupId();
        board.title = mTitleButton.getText().toString();
        board.body = mBodyButton.getText().toString();
        board.attachment = mSelectedPhoto;
        
        // set user id
        int userId = ResourceUtil.getInstance(getActivity()).getPreferenceInteger("KEY_USER_ID", 0);
        board.userId = userId;
        
        // Title and body must both be non-empty. For example, title "Picnic" with body "" gives
        // body.length() == 0, so only the invalid-input toast appears and nothing is pushed.
        if (board.title == null || board.body == null 
        		|| board.title.length() <= 0 || board.body.length() <= 0) {
        	showToast(getString(R.string.error_invalid_input));
        } else {
        	// mBoard is saved only for valid input. The Board goes under "BOARD", the key
        	// ConfirmCreateBoardFragment reads.
        	mBoard = board;
        	Bundle args = new Bundle();
        	args.putParcelable("BOARD", board);
    		Fragment fragment = new ConfirmCreateBoardFragment();
    		fragment.setArguments(args);
    		pushFragment(fragment);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case AllaniaConstant.REQ_CODE_PICK_PHOTO:
                // Any result other than RESULT_OK leaves the previous selection and button text
                // unchanged.
                if (requestCode == AllaniaConstant.REQ_CODE_PICK_PHOTO && resultCode == Activity.RESULT_OK) {
                    final Uri photoUri = data.getData();
                    AsyncQueryHandler asyncQueryHandler = new AsyncQueryHandler(getActivity()
                            .getContentResolver()) {

                        @Override
                        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                            super.onQueryComplete(token, cookie, cursor);
                            // Only the first row is used. A missing TITLE column gives index -1,
                            // so the button falls back to the display name; a missing DISPLAY_NAME
                            // gives a null file name.
                            if (cursor != null && cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                int titleIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.TITLE);
                                int fileNameIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
                                int mimeIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE);
                                String fileName = fileNameIdx >= 0 ? cursor.getString(fileNameIdx) : null;
                                String title = titleIdx >= 0 ? cursor.getString(titleIdx) : fileName;
                                String mimeType = cursor.getString(mimeIdx);
                                mSelectedPhoto = new MultiPartFile("attachment", fileName, mimeType, photoUri);
                                mSelectPhotoButton.setText(title);
                            }
                        }
                    };
                    // With no data Uri no query starts, and mSelectedPhoto keeps its earlier
                    // value.
                    if (photoUri != null)
                        asyncQueryHandler.startQuery(0, null, photoUri, null, null, null, null);
                }
                break;
        }
    }

    private void selectPhoto() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        // Must match case AllaniaConstant.REQ_CODE_PICK_PHOTO in onActivityResult.
        startActivityForResult(photoPickerIntent, AllaniaConstant.REQ_CODE_PICK_PHOTO);
    }

    /**
     * Returns 0 when GROUP_ID is absent, since Bundle.getInt defaults to 0.
     */
    public int getGroupId() {
        int groupId = getArguments().getInt("GROUP_ID");
        return groupId;
    }

    private int getParentBoardId() {
        int parentBoardId = getArguments().getInt("BOARD_ID");
        return parentBoardId;
    }

    /**
     * Queries the group table by id and puts the group's name in the navigation-bar title once the
     * query completes. When no row matches, the title is left as it was.
     */
    protected void showGroupName(int groupId) {
		final String groupIdStr = String.valueOf(groupId);
		final String selection = "id = ?";
		final String[] selectionArgs = { groupIdStr };
		final String[] projection = { "id", "is_promotion", "name" };
		AsyncQueryHandler asyncQueryHandler = new AsyncQueryHandler(getActivity().getContentResolver()) {

			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
				super.onQueryComplete(token, cookie, cursor);
				if (cursor == null || cursor.getCount() == 0) {
					return;
				}

				cursor.moveToFirst();

				int groupNameIdx = cursor.getColumnIndex("name");
				
				String groupName = cursor.getString(groupNameIdx);
				mNavigationBar.setTitleText(groupName);
				cursor.close();
			}
		};

		asyncQueryHandler.startQuery(0, null, AllaniaProvider.Group.CONTENT_URI, projection, selection, selectionArgs,
				null);
	}
    
    /**
     * The prefill comes from the view's tag, which onFinishDialog sets to the last accepted text.
     * Before any entry the tag is null and the dialog opens empty. commitAllowingStateLoss does
     * not throw if the fragment state is already saved, but in that case the dialog can be
     * dropped.
     */
    private void showEditTextDialog(View view, String title, boolean isSingleLine, String tag) {
        String defaultValue = (String) view.getTag();
        if (defaultValue == null) {
            defaultValue = "";
        }
        EditTextDialogFragment dialogFragment = EditTextDialogFragment.newInstance(this, title, defaultValue,
                isSingleLine, tag);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(dialogFragment, EditTextDialogFragment.TAG);
        ft.commitAllowingStateLoss();
    }

    /**
     * Results with null args are ignored, and only the two known tags are applied. Each value is
     * stored both as button text for display and as the tag that prefills the next dialog.
     */
    @Override
    public void onFinishDialog(String tag, boolean isSuccess, Bundle args) {
        if (args != null) {
            if (tag.equals(TAG_TITLE)) {
                mTitleButton.setText(args.getString("EDIT_TEXT_VALUE"));
                mTitleButton.setTag(args.getString("EDIT_TEXT_VALUE"));
            } else if (tag.equals(TAG_BODY)) {
                mBodyButton.setText(args.getString("EDIT_TEXT_VALUE"));
                mBodyButton.setTag(args.getString("EDIT_TEXT_VALUE"));
            }
        }
    }
}
