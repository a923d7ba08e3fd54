/*
 * Checked exception that only forwards its detail message to Exception.
 */
package jp.allania.android.exception;

public class AllaniaErrorException extends java.lang.Exception {
	public AllaniaErrorException(String detailMessage) {
		super(detailMessage);
	}
}
