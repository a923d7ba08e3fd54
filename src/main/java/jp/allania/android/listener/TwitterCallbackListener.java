/*
 * Single callback that hands over an OAuth verifier string.
 */
package jp.allania.android.listener;

public interface TwitterCallbackListener {
	public void onCallback(String oauthVerifier);
}
