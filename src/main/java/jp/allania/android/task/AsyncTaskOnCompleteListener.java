package jp.allania.android.task;

import android.os.Bundle;

/**
 * バックグランド処理の結果通知用のリスナ
 * 
 */
public interface AsyncTaskOnCompleteListener {

	/**
	 * 処理が正常に終了したときに呼び出されるメソッド
	 * 
	 * @param resultBundle
	 *            結果を格納するBundleオブジェクト
	 */
	public void onComplete(Bundle resultBundle);

	/**
	 * 処理が異常終了したときに呼び出されるメソッド
	 */
	public void onFailed();
}
