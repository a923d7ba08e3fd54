/*
 * Callbacks raised on login, on logout, and when authentication is required.
 */
package jp.allania.android.listener;

public interface AuthenticateListener {
	public void onLogin();
	public void onLogout();
	public void onNeedAuthenticate();
}
