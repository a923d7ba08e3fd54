package jp.allania.android.task;

import android.content.Context;

/**
 * すべてのTaskが継承すべき（予定の）抽象クラス
 * 
 */
public abstract class AbstractTask {

	/**
	 * Contextを保持するメンバー
	 */
	protected final Context mContext;

	/**
	 * コンストラクタ
	 * 
	 * @param ctx
	 *            コンテキスト
	 */
	public AbstractTask(Context ctx) {
		// Subclasses read this back through getContext().
		mContext = ctx;
	}

	/**
	 * Contextを取得するメソッド
	 * 
	 * @return mContext コンテキスト
	 */
	protected Context getContext() {
		return mContext;
	}

}
