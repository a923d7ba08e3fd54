/*
 * Checked exception that only hands its message string to Exception's constructor.
 */
package jp.allania.android.exception;

public class InvalidParameterException extends java.lang.Exception {
	public InvalidParameterException(String string) {
		super(string);
	}
}
