/*
 * Lists the top-level boards of one group, whose id comes from the fragment arguments' GROUP_ID.
 * onActivityCreated starts BoardIntentService to sync that group's boards, then queries the group
 * row asynchronously. When the row arrives, the title and the create button are set and the cursor
 * loader is restarted with the same arguments, so onCreateLoader lists that group's boards, newest
 * reply first. Tapping a row pushes a BoardThreadFragment with BOARD_ID added to these same
 * arguments. The create button opens CreateBoardActivity, and a RESULT_OK reply starts another
 * sync.
 */
package jp.allania.android.fragment.board;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import jp.allania.android.R;
import jp.allania.android.activity.board.CreateBoardActivity;
import jp.allania.android.adapter.BoardListAdapter;
import jp.allania.android.fragment.BaseListFragment;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.service.BoardIntentService;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.view.AllaniaBannerView;
import jp.allania.android.view.NavigationBar;

public class BoardListFragment extends BaseListFragment 
		implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
	
	/**
	 * Filled only from the group query's callback, so it stays null until that asynchronous query
	 * returns a row.
	 */
	private String mGroupName;
	
	// Request code
	private final int REQ_CREATE_BOARD = 2;
	
	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list_board, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Get params
		final Bundle args = getArguments();
		// Without arguments there is no group id, so the screen backs out before any sync or query
		// is started.
		if (args == null) {
			getActivity().onBackPressed();
			return;
		}
		final int groupId = args.getInt("GROUP_ID");

		// Sync boards
		Intent intent = new Intent(getActivity(), BoardIntentService.class);
		intent.putExtra("GROUP_ID", groupId);
		getActivity().startService(intent);
		
		AllaniaBannerView bannerView = (AllaniaBannerView) getView().findViewById(R.id.bannerView);
		bannerView.reloadBanner();
		
		/*
		 * タイトルを設定
		 * navigationbar
		 */
		final NavigationBar navigationBar = (NavigationBar)getView().findViewById(R.id.navigationBar);
		navigationBar.setRightButtonOnClickListener(this);
		navigationBar.showBackButton(this);
		
		getListView().setOnItemClickListener(this);
		// Defaults to 0 when no user is stored; the admin check below also requires a non-zero
		// admin id, so a user id of 0 never grants create rights.
		final int userId = ResourceUtil.getInstance(getActivity()).getPreferenceInteger("KEY_USER_ID", 0);
		
		/*
		 * グループの情報を取得
		 */
		AsyncQueryHandler queryHandler = new AsyncQueryHandler(getActivity().getContentResolver()) {
			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
				super.onQueryComplete(token, cookie, cursor);
				
				if (cursor != null) {
					// The query finishes asynchronously, and the fragment may have been detached
					// by then; isAdded keeps getString and getLoaderManager from running on a
					// detached fragment. The board loader is only restarted from here, so boards
					// load after the group row is found.
					if (cursor.getCount() > 0 && isAdded()) {
						cursor.moveToFirst();
						// 取得できたグループを使う
						// Get group name
						int groupNameIndex = cursor.getColumnIndex("name");
						mGroupName = cursor.getString(groupNameIndex);
						navigationBar.setTitleText(mGroupName);
						
						// show create button if it is not promotion group.
						int groupIsPromoIndex = cursor.getColumnIndex("is_promotion");
						int groupAdminUIDIndex = cursor.getColumnIndex("admin_user_id");
						int groupAdminUID = cursor.getInt(groupAdminUIDIndex);
						boolean isPromo = (cursor.getInt(groupIsPromoIndex) == 1);
						
						// 投稿権限はAdministratorのみ
						boolean showCreateButton = (!isPromo || (groupAdminUID != 0 && userId == groupAdminUID));
						if (showCreateButton) {
							navigationBar.setRightButtonText(getString(R.string.str_create));
						}
						
						// Load boards
						getLoaderManager().restartLoader(0, args, BoardListFragment.this);
					}

					// Closed whether or not a row was used, since the cursor is not handed on to
					// anything.
					cursor.close();
				}
			}
		};

		String where = "id = ?";
		String[] selectionArgs = {String.valueOf(groupId)};
		// Token 0 and a null cookie, because the callback above handles only this one query and
		// reads neither.
		queryHandler.startQuery(0, null, AllaniaProvider.Group.CONTENT_URI, null, where, selectionArgs, null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter stores a ViewHolder in each row's tag; its boardId identifies the tapped
		// board.
		BoardListAdapter.ViewHolder holder = (BoardListAdapter.ViewHolder) view.getTag();
		
		try {
			// 選択された投稿内容を渡しつつ、画面遷移させたい
			Bundle bundle = getArguments();	
			Fragment fragment = new BoardThreadFragment();
			// This writes into this fragment's own argument bundle, which is then shared with the
			// new fragment, so GROUP_ID carries over and BOARD_ID stays set here afterwards. A
			// failure such as missing arguments is only logged.
			bundle.putInt("BOARD_ID", holder.boardId);  // 選択されたスレッドのID
			fragment.setArguments(bundle);
			pushFragment(fragment);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// These are the arguments passed to restartLoader, which are the fragment's own arguments.
		int groupId = args.getInt("GROUP_ID");

		String selection = "";
		// The built selection is "group_id = ? AND reply_id = 0 ", so only boards that are not
		// replies are listed.
		selection += "group_id = ? AND ";
		selection += "reply_id = 0 ";
		String[] selectionArgs = {String.valueOf(groupId)};
		String sortOrder = "last_replied DESC"; // 指定日時が新しい順にする

		CursorLoader mLoader = new CursorLoader(getActivity(), AllaniaProvider.Board.CONTENTS_URI, null, selection, selectionArgs, sortOrder);
		return mLoader;
	}
	
	@Override
	public void onLoadFinished(Loader loader, Cursor cursor) {
		// A fresh adapter is built around every delivered cursor.
		BoardListAdapter adapter = new BoardListAdapter(getActivity(), cursor, 0);
		setListAdapter(adapter);
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	
	@Override
	public void onClick(View v) {
		// Handles the two navigation bar buttons: left is back and right is create.
		switch(v.getId()) {
		case R.id.navigationBarLeftButton:
			
			/*
			 * 戻るボタンのクリック
			 */
			getActivity().onBackPressed();
			
			break;
		case R.id.navigationBarRightButton:
			
			/*
			 * 作成ボタンのクリック
			 */
			createBoard();
			break;
		default: break;
		}
	}
	
	/**
	 * 掲示板を新規作成画面に移動する
	 */
	private void createBoard() {
		// Reads the group id again from the arguments, because it is not kept in a field.
		int groupId = getArguments().getInt("GROUP_ID");
		Intent intent = new Intent(getActivity(), CreateBoardActivity.class);
		intent.putExtra("GROUP_ID", groupId);
		startActivityForResult(intent, REQ_CREATE_BOARD);
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a completed creation triggers a sync; a cancelled one does nothing.
		if (requestCode == REQ_CREATE_BOARD && resultCode == Activity.RESULT_OK) {
			
			// Get params
			Bundle args = getArguments();
			// Sync 
			Intent intent = new Intent(getActivity(), BoardIntentService.class);
			// Copies every argument, so a BOARD_ID added by an earlier row tap is sent along with
			// GROUP_ID.
			intent.putExtras(args);
			getActivity().startService(intent);
		}
	}
}
