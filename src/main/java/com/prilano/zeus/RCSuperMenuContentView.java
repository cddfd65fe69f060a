/*
 * Holds the app's content and slides it horizontally over a menu view placed behind it, by
 * scrolling its own children. setCurrentItem drives everything: item 0 scrolls the content left by
 * the menu's visible width and tells the menu to show itself, and item 1 scrolls back to 0 and
 * hides it again. Touch events go through a GestureDetector that acts only on mainly horizontal
 * flings, and only while canSlide() holds. setRightSideMenu must be called before sliding does
 * anything, since every path checks the menu for null. After the children are drawn, an optional
 * shadow drawable is painted just past the content's right edge.
 */
package com.prilano.zeus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * Container of the app's content, laid out above the super menu. Item 1 shows the content; item 0
 * slides it to the left, so that the menu on the right side shows. A fling slides it too, when
 * sliding and touch sliding are enabled.
 */
class RCSuperMenuContentView extends RCSuperMenuFrameView {

	private RCSuperMenuView mRightSideMenu;
	/**
	 * Starts at 1, so the content shows and the menu stays hidden until something sets item 0.
	 */
	private int mCurrentItem = 1;

	private int mContentTouchMode = RCSuperMenuManager.TOUCHMODE_FULLSCREEN;
	private int mMenuTouchMode = RCSuperMenuManager.TOUCHMODE_MARGIN;
	private float mScrollScale;
	private Drawable mShadowDrawable;
	private int mShadowWidth;
	private boolean mbFadeEnabled;
	private float mFadeDegree;
	private boolean mbTouchSlide = true;
	private boolean mbSlidingEnabled = true;

	private final GestureDetector mGestureDetector;

	public RCSuperMenuContentView(Context context) {
		super(context);
		setWillNotDraw(false);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A fling counts only when its horizontal speed beats its vertical speed. For
				// example, velocityX -800 with velocityY 200 is taken, while velocityX 100 with
				// velocityY -300 is ignored and left to the children.
				if (!canSlide() || Math.abs(velocityX) <= Math.abs(velocityY)) {
					return false;
				}
				// A leftward fling (negative velocityX) opens the menu with item 0; any rightward
				// fling closes it with item 1.
				setCurrentItem(velocityX < 0 ? 0 : 1);
				return true;
			}
		});
	}

	public void setRightSideMenu(RCSuperMenuView menu) {
		mRightSideMenu = menu;
	}

	/**
	 * @param item 0 shows the menu, 1 the content.
	 */
	public void setCurrentItem(int item) {
		mCurrentItem = item;
		// With no menu set, item 0 is still stored but the view scrolls to 0, exactly as it does
		// for item 1.
		boolean bMenu = (item == 0 && mRightSideMenu != null);
		if (mRightSideMenu != null) {
			mRightSideMenu.setShownByContent(bMenu);
		}
		// A positive x scroll moves the children left, which uncovers the strip to the right of
		// the content where the menu lies.
		scrollTo(bMenu ? getMenuWidth() : 0, 0);
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	// the part of the menu that shows: its width less its right margin (the menu offset)
	private int getMenuWidth() {
		// Before the menu is laid out its width is 0, so this view's own width is used instead.
		// For example, a 600-pixel menu with a 100-pixel right margin gives a scroll of 500.
		int width = (mRightSideMenu.getWidth() > 0) ? mRightSideMenu.getWidth() : getWidth();
		ViewGroup.LayoutParams params = mRightSideMenu.getLayoutParams();
		if (params instanceof MarginLayoutParams) {
			width -= ((MarginLayoutParams) params).rightMargin;
		}
		// Clamped so that a margin wider than the menu never gives a negative scroll, which would
		// move the content the wrong way.
		return Math.max(width, 0);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// keep the menu open at its new width
		if (mCurrentItem == 0 && mRightSideMenu != null) {
			scrollTo(getMenuWidth(), 0);
		}
	}

	public void setContentTouchMode(int mode) {
		mContentTouchMode = mode;
	}

	public int getContentTouchMode() {
		return mContentTouchMode;
	}

	public void setMenuTouchMode(int mode) {
		mMenuTouchMode = mode;
	}

	public int getMenuTouchMode() {
		return mMenuTouchMode;
	}

	public void setScrollScale(float scale) {
		mScrollScale = scale;
	}

	public float getScrollScale() {
		return mScrollScale;
	}

	public void setShadowDrawable(int resId) {
		// An id of 0 clears the shadow; any other id is loaded from the app's resources.
		mShadowDrawable = (resId != 0) ? getContext().getResources().getDrawable(resId) : null;
		invalidate();
	}

	public void setShadowWidth(int pixels) {
		mShadowWidth = pixels;
		invalidate();
	}

	public void setBehindFadeEnabled(boolean b) {
		mbFadeEnabled = b;
	}

	public void setBehindFadeDegree(float f) {
		// Both ends are accepted, so 0.0f and 1.0f are valid; anything outside them throws before
		// the stored value changes.
		if (f > 1.0f || f < 0.0f) {
			throw new IllegalStateException("The BehindFadeDegree must be between 0.0f and 1.0f");
		}
		mFadeDegree = f;
	}

	public void enableTouchSlide(boolean bEnabled) {
		mbTouchSlide = bEnabled;
	}

	public void setSlidingEnabled(boolean b) {
		mbSlidingEnabled = b;
	}

	public boolean isSlidingEnabled() {
		return mbSlidingEnabled;
	}

	private boolean canSlide() {
		// All three must hold: sliding enabled, touch sliding enabled and a menu attached. Turning
		// off either flag stops flings without touching the current item.
		return mbSlidingEnabled && mbTouchSlide && mRightSideMenu != null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The event is taken from the children only when the detector reports a fling, so taps and
		// slow drags still reach the content's own views.
		return canSlide() && mGestureDetector.onTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The super call runs only when the detector does not consume the event, for example when
		// sliding is off.
		return (canSlide() && mGestureDetector.onTouchEvent(ev)) || super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// the shadow falls on the menu, along the right edge of the content; it shows once the
		// content is scrolled aside
		if (mShadowDrawable != null && mShadowWidth > 0 && mRightSideMenu != null) {
			int left = getWidth();
			mShadowDrawable.setBounds(left, 0, left + mShadowWidth, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}
}
