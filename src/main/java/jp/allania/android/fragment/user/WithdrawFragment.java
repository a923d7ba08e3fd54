/*
 * Withdrawal screen: the withdraw button shows a loading dialog and starts UserWithdrawLoader,
 * whose result returns through onLoaderFinished. On success the stored resources and caches are
 * cleared, LoginActivity is opened, the host activity finishes and a logout broadcast is sent; a
 * UserWithdrawLoaderException shows its message as a toast. The left navigation button acts as
 * Back.
 */
package jp.allania.android.fragment.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import jp.allania.android.R;
import jp.allania.android.activity.LoginActivity;
import jp.allania.android.broadcast.AuthenticateBroadcastReceiver;
import jp.allania.android.fragment.BaseFragment;
import jp.allania.android.task.AsyncResult;
import jp.allania.android.task.UserWithdrawAsyncTaskLoader;
import jp.allania.android.task.loader.AllaniaLoaderCallback;
import jp.allania.android.task.loader.UserWithdrawLoader;
import jp.allania.android.util.Log;
import jp.allania.android.util.ResourceUtil;
import jp.allania.android.view.NavigationBar;

public class WithdrawFragment extends BaseFragment implements View.OnClickListener, AllaniaLoaderCallback {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_withdraw, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		NavigationBar navigationBar = (NavigationBar) getView().findViewById(R.id.navigationBar1);
		navigationBar.setTitleText(getString(R.string.title_withdraw));
		// The fragment handles the left button's taps too, told apart in onClick by the
		// navigationBarLeftButton id.
		navigationBar.setLeftButtonOnClickListener(this);
		navigationBar.setLeftButtonText(getString(R.string.str_back));

		Button withdrawButton = (Button) getView().findViewById(R.id.withdrawButton);
		withdrawButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Log.trace();
		switch (view.getId()) {
		case R.id.withdrawButton:
			withdraw();
			break;
		case R.id.navigationBarLeftButton:
			getActivity().onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * 退会処理を実行します。
	 */
	private void withdraw() {
		Log.trace();
		// The dialog opened here is hidden at the start of onLoaderFinished.
		showLoadingDialog();
		// The loader ID must not clash with other loaders in this fragment's LoaderManager.
		// restartLoader replaces a run already in progress under that ID.
		getLoaderManager().restartLoader(UserWithdrawLoader.LOADER_ID, null,
				new UserWithdrawLoader(getActivity(), this));
	}

	@Override
	public void onLoaderFinished(Loader<AsyncResult<?>> loader, AsyncResult<?> result) {
		Log.trace();
		hideLoadingDialog();
		// Only a UserWithdrawLoaderException shows a message; other exceptions close the dialog
		// and leave the user on this screen.
		if (result.getException() != null) {
			Exception e = result.getException();
			if (e instanceof UserWithdrawAsyncTaskLoader.UserWithdrawLoaderException) {
				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			}
		} else {
			/* キャッシュを削除して退会完了の旨を伝え、ログイン画面へ投げる */
			ResourceUtil res = ResourceUtil.getInstance(getActivity());
			// Stored resources and the data and image caches are cleared before the screen
			// changes.
			res.removeAll();
			res.clearDataCache();
			res.clearImageCache();

			Toast.makeText(getActivity(), getString(R.string.complete_withdraw), Toast.LENGTH_LONG).show();

			Intent intent = new Intent();
			intent.setClass(getActivity(), LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			// finish() does not detach the activity at once, so getActivity() below still returns
			// it for the broadcast.
			getActivity().finish();

			/**
			 * ログイン画面へ投げることができたら認証をリセットするための<br>
			 * Broadcast送信
			 */
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("ACTION_AUTHENTICATE");
			// Receivers registered for the ACTION_AUTHENTICATE action get the LOGOUT code under
			// the AUTH_ACTION extra.
			broadcastIntent.putExtra("AUTH_ACTION", AuthenticateBroadcastReceiver.LOGOUT);
			getActivity().sendBroadcast(broadcastIntent);
		}
	}

	@Override
	public void onLoaderReset(Loader<AsyncResult<?>> loader) {

	}

}
