package com.prilano.zeus;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Container of the super menu, laid out behind the content (RCSuperMenuContentView).
 * Item 0 keeps the menu shown; item 1 shows it only while the content is slid aside.
 */
class RCSuperMenuView extends FrameLayout {

	private View mContent;
	private int mCurrentItem = 1;
	private boolean mbShownByContent = false;

	public RCSuperMenuView(Context context) {
		super(context);
		setVisibility(View.INVISIBLE);
	}

	/**
	 * Sets the menu view, replacing the previous one.
	 */
	public void setContent(View v) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = v;
		if (v.getParent() != null) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Lays the menu out again after its items changed.
	 */
	public void dataSetChanged() {
		requestLayout();
	}

	public void setCurrentItem(int item) {
		mCurrentItem = item;
		updateVisibility();
	}

	// called by the content view when it slides aside (true) or back (false)
	void setShownByContent(boolean bShown) {
		mbShownByContent = bShown;
		updateVisibility();
	}

	private void updateVisibility() {
		setVisibility((mCurrentItem == 0 || mbShownByContent) ? View.VISIBLE : View.INVISIBLE);
	}
}
