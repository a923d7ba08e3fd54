/*
 * A loader can return only one object, so success and failure travel together here; a caller
 * checks getException before trusting getData.
 */
package jp.allania.android.task;

/**
 * ローダーの処理結果を保持するクラス
 * 
 * Holds either the loaded data or the exception that stopped the load.
 */
public class AsyncResult<T> {

	/**
	 * 処理結果のデータ
	 */
	private T data;

	/**
	 * 処理中に発生した例外
	 */
	private Exception exception;

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
}
