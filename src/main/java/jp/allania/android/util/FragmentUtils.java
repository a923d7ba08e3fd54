/*
 * One process-wide static switch; the private constructor prevents instances.
 */
package jp.allania.android.util;

/**
 * Fragment関連の共有設定
 */
public class FragmentUtils {

	/**
	 * trueの間、BaseFragment/BaseListFragmentは遷移アニメーションを行わない
	 */
	public static boolean sDisableFragmentAnimations = false;

	private FragmentUtils() {
	}
}
