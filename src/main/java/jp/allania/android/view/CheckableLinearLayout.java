/*
 * Makes a LinearLayout checkable for choice-mode ListViews: the list calls setChecked on the row,
 * which adds state_checked to the row's drawable state and passes the same value down to every
 * Checkable descendant.
 */
package jp.allania.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * LinearLayout row for a choice-mode ListView. The checked state is passed on to the Checkable
 * children (e.g. the CheckedTextView android.R.id.text1) and to the drawable state.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private boolean mChecked = false;

	public CheckableLinearLayout(Context context) {
		super(context);
	}

	public CheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		// The drawable state is refreshed only when the flag really changes.
		if (mChecked != checked) {
			mChecked = checked;
			refreshDrawableState();
		}
		// Children are updated every time, so freshly bound child views pick up the state even
		// when the row's own flag did not change.
		setChildrenChecked(this, checked);
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is requested so mergeDrawableStates has room to add state_checked.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	private static void setChildrenChecked(ViewGroup group, boolean checked) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// A Checkable child is set and not searched further; other ViewGroups are walked
			// recursively, so LinearLayout > FrameLayout > CheckedTextView reaches the
			// CheckedTextView.
			if (child instanceof Checkable) {
				((Checkable) child).setChecked(checked);
			} else if (child instanceof ViewGroup) {
				setChildrenChecked((ViewGroup) child, checked);
			}
		}
	}
}
