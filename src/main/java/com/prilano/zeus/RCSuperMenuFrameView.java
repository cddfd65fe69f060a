/*
 * Hosts exactly one child view that fills the frame, swapping it out when a new one is set. Both
 * the menu and the content containers build on it, so their child is always kept at MATCH_PARENT
 * in each direction.
 */
package com.prilano.zeus;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Container of one view of the super menu: the menu (RCSuperMenuView) or the content
 * (RCSuperMenuContentView).
 */
class RCSuperMenuFrameView extends FrameLayout {

	private View mContent;

	RCSuperMenuFrameView(Context context) {
		super(context);
	}

	/**
	 * Sets the view, replacing the previous one.
	 */
	public void setContent(View v) {
		// Only the last view set is removed, so views added to this frame by other means stay in
		// place.
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = v;
		// The view is first detached from any parent, because Android's addView throws
		// IllegalStateException for a child that already has one; this also covers setting the
		// same view again.
		if (v.getParent() != null) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Lays the view out again after it changed.
	 */
	public void dataSetChanged() {
		// Asks for a new layout pass only; the child view itself is not replaced.
		requestLayout();
	}
}
