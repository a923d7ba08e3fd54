/*
 * Single callback signalling that a group list should be reloaded.
 */
package jp.allania.android.listener;

public interface OnGroupListNeedUpdateListener {
	public void onNeedUpdate();
}
