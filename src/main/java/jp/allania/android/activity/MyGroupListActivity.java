/*
 * Shows MyGroupListFragment in R.id.content and refreshes group data in a chain. onNeedUpdate
 * shows a loading toast and restarts the category loader. When that loader finishes,
 * onLoaderFinished notifies observers of the category URI if it returned true, then starts the
 * group list loader, and the toast is hidden once that loader finishes. A receiver for
 * "ACTION_GROUP_LIST_NEED_UPDATE" is given this activity and is registered in onCreate and
 * unregistered in onDestroy. A WebScreenFragment in the content area handles back presses first.
 */
package jp.allania.android.activity;

import java.util.List;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;

import jp.allania.android.R;
import jp.allania.android.activity.base.BaseActivity;
import jp.allania.android.broadcast.MyGroupListBroadcastReceiver;
import jp.allania.android.fragment.WebScreenFragment;
import jp.allania.android.fragment.group.MyGroupListFragment;
import jp.allania.android.listener.OnGroupListNeedUpdateListener;
import jp.allania.android.provider.AllaniaProvider;
import jp.allania.android.task.AsyncResult;
import jp.allania.android.task.loader.GetCategoryListLoader;
import jp.allania.android.task.loader.GetGroupListLoader;
import jp.allania.android.task.loader.AllaniaLoaderCallback;
import jp.allania.android.util.Log;

public class MyGroupListActivity extends BaseActivity implements AllaniaLoaderCallback, OnGroupListNeedUpdateListener {

	private static String TAG = MyGroupListActivity.class
			.getSimpleName();

	/**
	 * Registered for "ACTION_GROUP_LIST_NEED_UPDATE" in onCreate and unregistered in onDestroy.
	 */
	private MyGroupListBroadcastReceiver mMyGroupListReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mygroup_list);

		mMyGroupListReceiver = new MyGroupListBroadcastReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_GROUP_LIST_NEED_UPDATE");
		// Unregistered in onDestroy.
		registerReceiver(mMyGroupListReceiver, intentFilter);

		// A null list means no fragments were restored. The first refresh is made only on that
		// path.
		List<Fragment> fragmentList  = getSupportFragmentManager().getFragments();
		// フラグメントの作成.
		if(fragmentList == null){
			// フラグメントの作成.
			Fragment fragment = new MyGroupListFragment();

			// フラグメントのトランザクションを作成.
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// フラグメントを差し換え. ＜-引数1はレイアウトファイル中のview要素のID、2は作成したフラグメント  3はタグ(文字列)
			Fragment prev = getSupportFragmentManager().findFragmentByTag("content");
			if (prev != null) {
				transaction.remove(prev);
			}
			// The tag "content" is also what the lookup above uses to find and remove an earlier
			// fragment.
			transaction.add(R.id.content, fragment, "content");
			// フラグメントのトランザクションをコミット.
			transaction.commit();

			// The first refresh runs only here, so an activity whose fragments were restored does
			// not start one.
			onNeedUpdate();
		}
	}

	@Override
	protected void onDestroy() {
		Log.trace();
		if (mMyGroupListReceiver != null) {
			unregisterReceiver(mMyGroupListReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Log.trace();
		Log.d("TRACE", "onBackPressed " + getSupportFragmentManager().getBackStackEntryCount());
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.content);
		if(f instanceof WebScreenFragment){
			// When the web fragment reports that it handled back, the press goes no further.
			boolean backed = ((WebScreenFragment)f).onBackButtonPressed();
			if(backed == true){
				return;
			}
		}
		// The default back handling is skipped while the activity is already finishing.
		if(!this.isFinishing()){
			super.onBackPressed();
		}
	}

	// ************************************************************************
	// public method
	// ************************************************************************
	/*
	 * groupListFragmentに戻る
	 */
	public void showTopFragment() {
		FragmentManager fm = getSupportFragmentManager();
		// popBackStack is asynchronous, so the count checked in the loop condition does not change
		// while it runs, and one pop is queued per back-stack entry.
		for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
			fm.popBackStack();
		}
	}

	// ************************************************************************
	// implement method
	// ************************************************************************
	@Override
	public void onLoaderFinished(Loader<AsyncResult<?>> loader,
			AsyncResult<?> result) {
		Log.trace();
		if(loader.getId() == GetCategoryListLoader.LOADER_ID){

			// The cast is unchecked; for this loader ID the result is treated as a Boolean.
			AsyncResult<Boolean> _result = (AsyncResult<Boolean>) result;
			if(_result != null){
				// getData() is unboxed, so a null data value inside a non-null result throws
				// NullPointerException.
				if(_result.getData() == true){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getContentResolver().notifyChange(
									AllaniaProvider.Category.CONTENT_URI, null);
						}
					});
				}
			}
			// The group list reloads after every category load, whether its result was true, false
			// or null.
			getSupportLoaderManager().restartLoader(GetGroupListLoader.LOADER_ID, null, new GetGroupListLoader(this, this));

		}
		else if(loader.getId()== GetGroupListLoader.LOADER_ID){
			// The group list finishing ends the refresh chain that onNeedUpdate started.
			hideLoadingToast();
		}
	}

	@Override
	public void onLoaderReset(Loader<AsyncResult<?>> loader) {
		Log.trace();
	}

	@Override
	public void onNeedUpdate() {
		Log.trace();
		showLoadingToast();
		// restartLoader starts a new category load on every call, even if an earlier one has
		// finished.
		getSupportLoaderManager().restartLoader(GetCategoryListLoader.LOADER_ID, null, new GetCategoryListLoader(this, this));
	}
}
