/*
 * Holds the data for one menu row: its text plus left and right icon resource IDs. Constructors
 * that omit an icon store 0 for it, and setters let the caller change each part later.
 */
package com.prilano.zeus;

public class RCSuperMenuItem {

	private int mLeftIconResId;
	private int mRightIconResId;
	private String mText;
	
	public RCSuperMenuItem(String text) {
		
		mLeftIconResId = 0;
		mRightIconResId = 0;
		mText = text;
	}
	
	public RCSuperMenuItem(int leftIcon, String text) {
		
		mLeftIconResId = leftIcon;
		mText = text;
		mRightIconResId = 0;
	}
	
	public RCSuperMenuItem(int leftIcon, String text, int rightIcon) {
		
		mLeftIconResId = leftIcon;
		mText = text;
		mRightIconResId = rightIcon;
	}
	
	public int getLeftIcon() {
		
		return mLeftIconResId;
	}
	
	public void setLeftIcon(int resId) {
		
		mLeftIconResId = resId;
	}
	
	public int getRightIcon() {
		
		return mRightIconResId;
	}
	
	public void setRightIcon(int resId) {
		
		mRightIconResId = resId;
	}
	
	public String getText() {
		
		return mText;
	}
	
	public void setText(String text) {
		
		mText = text;
	}
}
