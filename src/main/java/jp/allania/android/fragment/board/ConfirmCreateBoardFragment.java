/*
 * Shows a read-only preview of a new board passed as the BOARD argument and posts it when the user
 * confirms. onActivityCreated binds the views and calls setBoardData, which sets title, body and a
 * timestamp directly. It also starts three independent lookups: the group thumbnail through
 * ImageLoader, and the group and author names through asynchronous content-provider queries that
 * fill their labels whenever they finish. Submit reads BOARD from the arguments again and sends it
 * with PostCommentTask inside enqueueRunnable. On success it starts BoardIntentService for the
 * group and finishes the activity with RESULT_OK, while retry and back both leave through
 * onBackPressed.
 */
package jp.allania.android.fragment.board;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.IOException;

import jp.allania.android.R;
import jp.allania.android.exception.AllaniaErrorException;
import jp.allania.android.exception.InvalidParameterException;
import jp.allania.android.fragment.BaseFragment;
import jp.allania.android.object.Board.Board;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.service.BoardIntentService;
import jp.allania.android.task.board.PostCommentTask;
import jp.allania.android.util.GraphicUtil;
import jp.allania.android.util.HttpUtility;
import jp.allania.android.util.ImageLoader;
import jp.allania.android.util.MultiPartFile;
import jp.allania.android.util.Utility;
import jp.allania.android.view.NavigationBar;
import jp.allania.android.view.RoundedCornerImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmCreateBoardFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = ConfirmCreateBoardFragment.class.getSimpleName();
	protected TextView mTitleTextView;
	protected TextView mBodyTextView;
	protected TextView mLastRepliedTextView;
	protected TextView mFromTextView;
	protected TextView mFromGroupTextView;
	/**
	 * Created in onActivityCreated, before setBoardData calls showGroupThumbnail, which uses it.
	 */
	protected ImageLoader imageLoader;
	protected ImageView mAttachmentImageView;
	protected NavigationBar mNavigationBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_confirm_create_board, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		imageLoader = new ImageLoader(getActivity());

		mNavigationBar = (NavigationBar) getView().findViewById(R.id.navigationBar);
		mNavigationBar.showBackButton(this);

		mBodyTextView = (TextView) getView().findViewById(R.id.bodyTextView);
		mTitleTextView = (TextView) getView().findViewById(R.id.titleTextView);
		mLastRepliedTextView = (TextView) getView().findViewById(R.id.lastRepliedTextView);
		mFromTextView = (TextView) getView().findViewById(R.id.authorTextView);
		mFromGroupTextView = (TextView) getView().findViewById(R.id.authorGroupNameTextView);
		mAttachmentImageView = (ImageView) getView().findViewById(R.id.attachmentImageView);

		View retryButton = getView().findViewById(R.id.retryButton);
		View submitButton = getView().findViewById(R.id.submitButton);
		retryButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		Bundle args = getArguments();
		if (args == null)
			getActivity().onBackPressed();
		
		// The pushing fragment must store the Board as a Parcelable under "BOARD", as
		// CreateBoardFragment.createBoard does.
		final Board board = (Board) args.getParcelable("BOARD");
		setBoardData(board);
	}

	/**
	 * Looks up the group row with a matching id and shows its name twice: in the author-group
	 * label and as the navigation-bar title. The query is asynchronous, so both fill in later, and
	 * when no row matches both keep their previous text.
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

				// The "name" column is present because it is part of the projection passed to
				// startQuery.
				int groupNameIdx = cursor.getColumnIndex("name");
				
				String groupName = cursor.getString(groupNameIdx);
				mFromGroupTextView.setText(groupName);
				mNavigationBar.setTitleText(groupName);
				cursor.close();
			}
		};

		asyncQueryHandler.startQuery(0, null, AllaniaProvider.Group.CONTENT_URI, projection, selection, selectionArgs,
				null);
	}

	/**
	 * Follows the same pattern as showGroupName, but against the user table (User.CONTENTS_URI),
	 * and fills only the author label.
	 */
	protected void showUserName(int userId) {
		final String userIdStr = String.valueOf(userId);
		final String selection = "id = ?";
		final String[] selectionArgs = { userIdStr };
		final String[] projection = { "id", "name" };
		AsyncQueryHandler asyncQueryHandler = new AsyncQueryHandler(getActivity().getContentResolver()) {

			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
				super.onQueryComplete(token, cookie, cursor);
				if (cursor == null || cursor.getCount() == 0) {
					return;
				}

				cursor.moveToFirst();

				int userNameIdx = cursor.getColumnIndex("name");
				String userName = cursor.getString(userNameIdx);
				mFromTextView.setText(userName);
				cursor.close();
			}
		};

		asyncQueryHandler.startQuery(0, null, AllaniaProvider.User.CONTENTS_URI, projection, selection, selectionArgs,
				null);
	}
	
	/**
	 * The last-replied label shows Utility.getCurrentTime() because the board is not posted yet.
	 * mBodyTextView is null-checked because findViewById returns null when the layout lacks that
	 * view.
	 */
	protected void setBoardData(Board board) {
		final boolean hasAttachment = board.attachment != null;
		final String lastReplied = Utility.getCurrentTime();
        mTitleTextView.setText(board.title);
        if (mBodyTextView != null)
        	mBodyTextView.setText(board.body);
        mLastRepliedTextView.setText(lastReplied);
        showGroupThumbnail(board.groupId);
        showGroupName(board.groupId);
        showUserName(board.userId);
        
        // The attachment view is changed only when the board carries a photo; otherwise it keeps
        // its layout visibility.
        if (hasAttachment) {
        	showAttachment(board.attachment);
        }
	}

	/**
	 * Decodes the picked image from its content Uri, resized against the screen's pixel width and
	 * height. If the file is missing or unreadable, the view is still made visible but shows the
	 * platform delete icon centered, so a broken attachment appears as that icon rather than as
	 * nothing.
	 */
	protected void showAttachment(MultiPartFile multiPartFile) {
		try {
			DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
			Bitmap bitmap = GraphicUtil.openResizedBitmapFromContentProvider(getActivity(),
					multiPartFile.getUri(),
					displayMetrics.widthPixels,
					displayMetrics.heightPixels);
			mAttachmentImageView.setImageBitmap(bitmap);
			mAttachmentImageView.setVisibility(View.VISIBLE);
		} catch (FileNotFoundException e) {
			mAttachmentImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			mAttachmentImageView.setImageResource(android.R.drawable.ic_delete);
			mAttachmentImageView.setVisibility(View.VISIBLE);
		} catch (IOException e) {
			mAttachmentImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			mAttachmentImageView.setImageResource(android.R.drawable.ic_delete);
			mAttachmentImageView.setVisibility(View.VISIBLE);
		}
	}

	protected void showGroupThumbnail(int groupId) {
		// The URL is the server base URL followed by the api_path_group_thumbnail format with
		// groupId substituted by String.format. ImageLoader then loads it into the rounded
		// thumbnail view.
		String baseUrl = Utility.getBaseUrl(getActivity());
		String thumbnailUrl = baseUrl
				+ String.format(getString(R.string.api_path_group_thumbnail), groupId);
		RoundedCornerImageView thumbnailView = (RoundedCornerImageView) getView()
				.findViewById(R.id.groupThumbnailImageView);
		imageLoader.DisplayImage(thumbnailUrl, thumbnailView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submitButton:
			// The Board is re-read from the arguments rather than kept in a field, so the board
			// that is sent is the same one that was previewed.
			Bundle args = getArguments();
			final Board board = (Board) args.getParcelable("BOARD");
			submit(board);
			break;
		case R.id.retryButton:
		case R.id.navigationBarLeftButton:
			getActivity().onBackPressed();
			break;
		}
	}

	/**
	 * The post runs inside the enqueued runnable. Anything that touches the activity afterwards is
	 * posted back through mHandler.
	 */
	private void submit(final Board board) {
		showLoadingDialog();
		enqueueRunnable(new Runnable() {
			@Override
			public void run() {
				PostCommentTask task = new PostCommentTask(getActivity());
				try {
					task.execute(board);
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							// By the time this posted runnable runs, the fragment may be detached
							// and the activity gone, leaving nothing to toast on, start the
							// service from or finish.
							if (!isAdded())
								return;

							showToast(getString(R.string.str_created_board));
							Activity activity = getActivity();
							if (activity == null)
								return;

							// BoardIntentService receives the group id under GROUP_ID. It is
							// started before finish(), so it is requested before the caller sees
							// RESULT_OK.
							final Intent boardIntent = new Intent(activity, BoardIntentService.class);
							boardIntent.putExtra("GROUP_ID", board.groupId);
							getActivity().startService(boardIntent);

							activity.setResult(Activity.RESULT_OK);
							activity.finish();
						}
					});
				} catch (HttpUtility.HttpPostException e) {
					// Error bodies are read as {"data":{"errors":[{"message":...}]}}, and only the
					// first message is toasted. A body that does not parse is only printed.
					String response = e.getResponseString();
					try {
						JSONObject jsonObject = new JSONObject(response);
						String msg = jsonObject.getJSONObject("data").getJSONArray("errors").getJSONObject(0)
								.getString("message");
						showToast(msg);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} catch (InvalidParameterException e) {
					showToast(e.getMessage());
				} catch (IOException e) {
					showToast(getString(R.string.error_network_connectivity));
					e.printStackTrace();
				} catch (JSONException e) {
					showToast(getString(R.string.error_unknown));
					e.printStackTrace();
				} catch (AllaniaErrorException e) {
					showToast(e.getMessage());
					e.printStackTrace();
				}
				// Runs after success and after each caught failure, dismissing the loading dialog
				// opened at the start of submit.
				hideLoadingDialog();
			}
		});
	}

}
