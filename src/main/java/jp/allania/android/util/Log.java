/*
 * Thin wrappers over android.util.Log that pass every message through String.valueOf, so a null
 * message is logged as the text "null"; trace() logs the caller's method, file and line at verbose
 * level.
 */
package jp.allania.android.util;

/**
 * アプリ用のログ出力クラス
 * 
 * Same arguments as android.util.Log, plus trace(), which logs the calling method.
 */
public class Log {

	private Log() {
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg, Throwable tr) {
		android.util.Log.i(tag, String.valueOf(msg), tr);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, String.valueOf(msg), tr);
	}

	/**
	 * 呼び出し元のクラス名・メソッド名・行番号を出力する
	 */
	public static void trace() {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		if (stack.length < 2) {
			return;
		}
		// Element 0 is trace() itself, so element 1 is the method that called it.
		StackTraceElement caller = stack[1];
		String className = caller.getClassName();
		// The tag is the class name after the last dot, for example ImageLoader for
		// jp.allania.android.util.ImageLoader.
		String tag = className.substring(className.lastIndexOf('.') + 1);
		android.util.Log.v(tag, caller.getMethodName() + "(" + caller.getFileName() + ":" + caller.getLineNumber() + ")");
	}
}
