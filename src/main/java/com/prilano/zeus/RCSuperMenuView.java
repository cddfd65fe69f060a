/*
 * Decides whether the menu container is visible from two inputs: its own current item, and whether
 * the content view has slid aside. The content view reports that second input through
 * setShownByContent whenever it changes item. Either input can make the menu visible, and each
 * change recomputes visibility from both.
 */
package com.prilano.zeus;

import android.content.Context;
import android.view.View;

/**
 * Container of the super menu, laid out behind the content (RCSuperMenuContentView).
 * Item 0 keeps the menu shown; item 1 shows it only while the content is slid aside.
 */
class RCSuperMenuView extends RCSuperMenuFrameView {

	private int mCurrentItem = 1;
	private boolean mbShownByContent = false;

	public RCSuperMenuView(Context context) {
		super(context);
		// Starts hidden, matching the default item 1 with no slide reported yet.
		setVisibility(View.INVISIBLE);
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
		// Visible when item is 0 or the content is slid aside; invisible, not gone, only when item
		// is not 0 and no slide is reported. INVISIBLE keeps the menu's size in layout, which the
		// content view reads as the slide distance.
		setVisibility((mCurrentItem == 0 || mbShownByContent) ? View.VISIBLE : View.INVISIBLE);
	}
}
