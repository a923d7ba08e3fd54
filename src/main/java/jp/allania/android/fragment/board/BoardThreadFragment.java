/*
 * Shows one board post, named by BOARD_ID in the arguments, as a list header with its comments
 * listed beneath it. onActivityCreated wires the header views and calls showBoard, which queries
 * the board row asynchronously. setBoardData then fills the header, records mGroupId, fetches the
 * group thumbnail and name, starts a background GetBoardTask, shows any attachment, and restarts
 * the loader that lists the rows replying to this board. The edit button opens an action list;
 * choosing delete leads to a confirm dialog and then DeleteBoardTask on a worker thread. Writing a
 * comment opens BoardCommentPostActivity and refreshes the comments on RESULT_OK. mGroupId stays 0
 * until setBoardData has run, so actions that use it depend on the board query having completed.
 */
package jp.allania.android.fragment.board;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;

import jp.allania.android.R;
import jp.allania.android.activity.board.BoardCommentPostActivity;
import jp.allania.android.adapter.BoardCommentAdapter;
import jp.allania.android.fragment.BaseListFragment;
import jp.allania.android.fragment.dialog.ActionListDialogFragment;
import jp.allania.android.fragment.dialog.BoardActionListDialogFragment;
import jp.allania.android.fragment.dialog.ConfirmDialogFragment;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.task.board.DeleteBoardTask;
import jp.allania.android.task.board.GetBoardTask;
import jp.allania.android.util.ImageLoader;
import jp.allania.android.util.Utility;
import jp.allania.android.view.NavigationBar;
import jp.allania.android.view.RoundedCornerImageView;

public class BoardThreadFragment extends BaseListFragment
		implements View.OnClickListener, ConfirmDialogFragment.OnConfirmListener, BoardActionListDialogFragment.OnSelectListener, LoaderManager.LoaderCallbacks<Cursor> {

	private static final String TAG = BoardThreadFragment.class.getSimpleName();

	/**
	 * Request code for the comment screen, matched in onActivityResult.
	 */
	private static final int REQ_WRITE_COMMENT = 1;

	/**
	 * Serves both as the confirm dialog's fragment tag and as its "TAG" argument, which
	 * onConfirmButtonClick compares against.
	 */
	private static final String TAG_DELETE_BOARD = "DELETE_MESSAGE";

	protected TextView mBodyTextView;
	protected TextView mTitleTextView;
	protected TextView mLastRepliedTextView;
	protected TextView mFromTextView;
	protected TextView mFromGroupTextView;
	protected ImageLoader imageLoader;
	protected ImageView mAttachmentImageView;
	/**
	 * Taken from the board row's group_id in setBoardData, not from the arguments.
	 */
	private int mGroupId;
	protected NavigationBar mNavigationBar;

	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_board_thread, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		imageLoader = new ImageLoader(getActivity());
		
		mNavigationBar = (NavigationBar) getView().findViewById(R.id.navigationBar);
		mNavigationBar.showBackButton(this);
		mNavigationBar.setTitleText(getString(R.string.board));
		mNavigationBar.setRightButtonText(getString(R.string.edit));
		mNavigationBar.setRightButtonOnClickListener(this);
		
		// The header is added here, before the loader ever sets an adapter, because older ListView
		// versions reject headers added after setAdapter.
		View headerView = getLayoutInflater(null).inflate(R.layout.header_board_thread, null, false);
		ListView listView = getListView();
		if (listView != null) {
			listView.addHeaderView(headerView);
		}
		
		mBodyTextView = (TextView) headerView.findViewById(R.id.bodyTextView);
		mTitleTextView = (TextView) headerView.findViewById(R.id.titleTextView);
		mLastRepliedTextView = (TextView) headerView.findViewById(R.id.lastRepliedTextView);
		mFromTextView = (TextView) headerView.findViewById(R.id.authorTextView);
		mFromGroupTextView = (TextView) headerView.findViewById(R.id.authorGroupNameTextView);
		mAttachmentImageView = (ImageView) headerView.findViewById(R.id.attachmentImageView);
		
		// Write comment button
		View writeCommentButton = getView().findViewById(R.id.writeCommentButton);
		writeCommentButton.setOnClickListener(this);
		
		// Get params
		Bundle args = getArguments();
		// The check comes after the views are wired, but it still returns before showBoard, so no
		// query runs without arguments.
		if (args == null) {
			getActivity().onBackPressed();
			return;
		}
		
		// Bundle.getInt gives 0 when BOARD_ID is absent.
		int boardId = getBoardId();

		// Show board, its group and comments.
		showBoard(boardId);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQ_WRITE_COMMENT && resultCode == Activity.RESULT_OK) {
			// Reuses the group id found by setBoardData to fetch the comment that was just posted.
			loadComments(mGroupId, getBoardId());
		}
	}
	
	protected int getBoardId() {
		int boardId = getArguments().getInt("BOARD_ID");
		return boardId;
	}

	protected void showGroupName(int groupId) {
		String groupIdStr = String.valueOf(groupId);
		String selection = "id = ?";
		String[] selectionArgs = { groupIdStr };
		// Limits the projection; only name is read from the result.
		String[] columns = { "id",
				"is_promotion", "name" };
		
		AsyncQueryHandler queryHandler = new AsyncQueryHandler(getActivity().getContentResolver()) {
			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
				super.onQueryComplete(token, cookie, cursor);

				// Only the first matching row's name is shown in the header.
				if (cursor != null && cursor.getCount() != 0) {
					cursor.moveToFirst();
					
					int groupNameIdx = cursor.getColumnIndex("name");
					String groupName = cursor.getString(groupNameIdx);

					mFromGroupTextView.setText(groupName);
					
					cursor.close();
				}
			}
		};

		queryHandler.startQuery(0, null, AllaniaProvider.Group.CONTENT_URI, columns, selection, selectionArgs, null);
	}

	
	protected void showBoard(int boardId) {
		String selection = "id = ?";
		String[] selectionArgs = {String.valueOf(boardId)};
		
		AsyncQueryHandler queryHandler = new AsyncQueryHandler(getActivity().getContentResolver()) {
			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
				super.onQueryComplete(token, cookie, cursor);

				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						// setBoardData reads the current row, so the cursor must already be moved
						// to the first row.
						setBoardData(cursor);
					}
					cursor.close();
				}
			}
		};

		queryHandler.startQuery(0, null, AllaniaProvider.Board.CONTENTS_URI, null, selection, selectionArgs, null);		
	}
	
	protected void setBoardData(Cursor cursor) {
		// The board id comes from the arguments; the group id comes from this row.
		int boardId = getBoardId();
		
		/*
		 * Fetch params from cursor
		 */
		int titleIdx = cursor.getColumnIndex("title");
		int bodyIdx = cursor.getColumnIndex("body");
		int lastRepliedIdx = cursor.getColumnIndex("last_replied");
		int fromNameIdx = cursor.getColumnIndex("user_name");
		int groupIdIdx = cursor.getColumnIndex("group_id");
		int attachmentMimeIdx = cursor.getColumnIndex("mime");
		
		String title = cursor.getString(titleIdx);
		String body = cursor.getString(bodyIdx);
		String lastReplied = cursor.getString(lastRepliedIdx);
		String fromName = cursor.getString(fromNameIdx);
		String attachmentMime = cursor.getString(attachmentMimeIdx);
		
		mGroupId = cursor.getInt(groupIdIdx);

		// A post is treated as having an attachment exactly when its mime column is non-null.
		boolean hasAttachment = (attachmentMime != null);

		// The stored text is parsed with the app's dateformat string, then shown in the form
		// yyyy/MM/dd HH:mm:ss.
		Date lastRepliedDate = Utility.parseDate(getString(R.string.dateformat), lastReplied);
		lastReplied = Utility.strftime(lastRepliedDate, "yyyy/MM/dd HH:mm:ss");

		mTitleTextView.setText(title);

		if (mBodyTextView != null) {
			mBodyTextView.setText(body);
		}

		mLastRepliedTextView.setText(lastReplied);
		mFromTextView.setText(fromName);

		// Show group thumbnail and name.
		this.showGroupThumbnail(mGroupId);
		// These lookups need mGroupId, so they can only start once the board row has been read.
		this.showGroupName(mGroupId);

		// Load reply
		this.loadComments(mGroupId, getBoardId());

		// Check attachment
		if (hasAttachment) {
			// The attachment URL is built from both the group id and the board id.
			this.showAttachment(mGroupId, boardId);
		}

		// A new bundle is built because the group id comes from the board row rather than from the
		// fragment arguments.
		Bundle args = new Bundle();
		args.putInt("GROUP_ID", mGroupId);
		args.putInt("BOARD_ID", boardId);
		// Starts the comment cursor; onCreateLoader reads these two keys.
		getLoaderManager().restartLoader(0, args, this);
	}
	
	protected void showAttachment(final int groupId, final int boardId) {
		mAttachmentImageView.setVisibility(View.VISIBLE);
		
		// URL building and image loading run on a separate thread, and the image view is made
		// visible first.
		Thread mThread = new Thread(new Runnable() {
			public void run() {
				String baseUrl = Utility.getBaseUrl(getActivity());
				// The URL is the base URL followed by the attachment path formatted with the group
				// id, then the board id.
				String url = baseUrl + String.format(
						getString(R.string.api_path_board_attachment), groupId, boardId);
				
				// The image is requested at the pixel width of the comment attachment dimension.
				int requireSize = getActivity().getResources().getDimensionPixelSize(R.dimen.width_comment_attachment);

				imageLoader.setDefaultImageResource(R.drawable.ic_spinner, true);
				imageLoader.DisplayImage(url, mAttachmentImageView, requireSize);
			}
		});
		mThread.start();
	}
	
	protected void showGroupThumbnail(int groupId) {
		String baseUrl = Utility.getBaseUrl(getActivity());
		String url = baseUrl + String.format(
				getString(R.string.api_path_group_thumbnail), groupId);
		
		RoundedCornerImageView groupThumbnailImageView = (RoundedCornerImageView) getView()
				.findViewById(R.id.groupThumbnailImageView);
		imageLoader.DisplayImage(url, groupThumbnailImageView);
	}
	

	/**
	 * Show dialog, replacing any dialog with the same tag
	 */
	@Override
	protected void showDialog(DialogFragment dialog, String tag) {
		// Any existing fragment with the same tag is removed in the same transaction that shows
		// the new one, so two dialogs with one tag never stack.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(tag);
		if (prev != null) {
			ft.remove(prev);
		}
		dialog.show(ft, tag);
	}

	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.writeCommentButton:
			writeComment();
			
			break;
		case R.id.navigationBarLeftButton:
			getActivity().onBackPressed();
			break;
		case R.id.navigationBarRightButton:
			BoardActionListDialogFragment dialog = new BoardActionListDialogFragment();
			// The target fragment is set to this one so the dialog can reach this fragment after
			// it is shown.
			dialog.setTargetFragment(BoardThreadFragment.this, 0);
			showDialog(dialog, ActionListDialogFragment.TAG);
			break;
		default: break;
		}
	}
	
	private void writeComment() {
		Intent intent = new Intent(getActivity(), BoardCommentPostActivity.class);
		intent.putExtra("GROUP_ID", mGroupId);
		intent.putExtra("BOARD_ID", getBoardId());
		startActivityForResult(intent, REQ_WRITE_COMMENT);
	}
	
	@Override
	public void onConfirmButtonClick(String tag, Bundle data) {
		// Only the delete confirmation triggers an action; other tags are ignored.
		if (tag.equals(TAG_DELETE_BOARD)) {
			deleteBoard();
		}
	}
	
	@Override
	public void onCancelButtonClick(String tag, Bundle data) {
	}

	/**
	 * Show delete dialog
	 */
	private void showDeleteDialog() {
		Bundle args = new Bundle();
		args.putString("TITLE", getString(R.string.str_delete_thread_title));
		args.putString("MESSAGE", getString(R.string.str_delete_thread));
		args.putString("POSITIVE_BUTTON", getString(R.string.word_yes));
		args.putString("NEGATIVE_BUTTON", getString(R.string.word_no));
		args.putString("TAG", TAG_DELETE_BOARD);
		
		DialogFragment dialog = new ConfirmDialogFragment();
		dialog.setArguments(args);
		dialog.setTargetFragment(BoardThreadFragment.this, 0);
		showDialog(dialog, TAG_DELETE_BOARD);
	}
	
	/**
	 * 投稿を削除する
	 */
	private void deleteBoard() {
		// The loading dialog is hidden after either outcome. Success posts a back press through
		// mHandler, leaving the deleted post's screen; failure shows the exception message as a
		// toast.
		showLoadingDialog(false);
		Thread thread = new Thread( new Runnable() {
			public void run() {
				DeleteBoardTask task = new DeleteBoardTask(getActivity());
				try {
					task.execute(mGroupId, getBoardId());

					mHandler.post(new Runnable() {
						public void run() {
							getActivity().onBackPressed();
						}
					});
				} catch (Throwable e) {
					e.printStackTrace();
					showToast(e.getMessage());
				}
				hideLoadingDialog();
			}
		});
		thread.start();
	}

	@Override
	public void onSelectDelete() {
		// Delete is never done directly; it goes through a confirmation dialog first.
		showDeleteDialog();		
	}

	/**
	 * 返信(コメント)を取得する
	 */
	private void loadComments(final int groupId, final int boardId) {
		
		// The task runs on a new thread and does not touch the adapter; the list is filled only by
		// the cursor loader.
		Thread thread = new Thread( new Runnable() {
			public void run() {
				GetBoardTask getBoardTask = new GetBoardTask(getActivity(), groupId, boardId);
				getBoardTask.execute();
			}
		});
		thread.start();
	}



	/*
	 * LoaderManager implementation
	 */
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		int groupId = args.getInt("GROUP_ID");
		int boardId = args.getInt("BOARD_ID");
		
		String selection = "";
		selection += "group_id = ? ";
		selection += " AND ";
		// Comments are Board rows whose reply_id is this board's id. For group 3 and board 12, the
		// selection is "group_id = ?  AND reply_id = ? " with arguments {"3", "12"}.
		selection += "reply_id = ? ";
		String[] selectionArgs = {String.valueOf(groupId), String.valueOf(boardId)};
		// Sorted by created ascending, so the newest comment is last, which is where the
		// scroll-to-bottom lands.
		String sortOrder = "created";
		
		CursorLoader cursorLoader = new CursorLoader(getActivity(),
				AllaniaProvider.Board.CONTENTS_URI, null, selection,
				selectionArgs, sortOrder);
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		BoardCommentAdapter adapter = new BoardCommentAdapter(getActivity(), cursor, 0);
		setListAdapter(adapter);
		// Registering the observer makes later changes to this cursor scroll the list to the
		// bottom with animation; the first load jumps there without animation.
		cursor.registerDataSetObserver(mDataSetObserver);
		scrollListViewToBottom(getListView(), getListAdapter(), false);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
	}
	
	
	/**
	 * Triggered when the registered cursor's data changes; scrolls to the last row with animation.
	 */
	private DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			scrollListViewToBottom(getListView(), getListAdapter(), true);
		}
	};
	

	private void scrollListViewToBottom(final ListView listView, final ListAdapter listAdapter, final boolean animated) {
		if (listView != null && listAdapter != null) {
			// The move is delayed by 100 ms so it runs after the list has laid out the new adapter
			// data. Both arguments must be non-null.
			listView.postDelayed(new Runnable() {
				public void run() {
					if (animated) {
						listView.smoothScrollToPosition(listAdapter.getCount() - 1);
					} else {
						listView.setSelection(listAdapter.getCount() - 1);
					}
				}
			}, 100);
		}
	}
}
