/*
 * Holds one notification's id, title, text and priority, plus in-memory read, deleted,
 * pending-delete and dirty flags. markRead and setDeleted(true) set the dirty flag, while setRead,
 * setDeleted(false) and setPendingDelete leave it unchanged, and nothing here clears it.
 */
package com.prilano.zeus;

public class RCNotificationItem {
	// user defined priority levels
	public static final int 	P1 = 5;
	public static final int 	P2 = 4;
	public static final int 	P3 = 3;
	public static final int 	P4 = 2;
	public static final int 	P5 = 1;

	private long mId;
	private String mTitle;
	private String mText;
	private int mPriority;
	private boolean mbRead;
	private boolean mbDeleted;
	private boolean mbPendingDelete;
	private boolean mbDirty;
	
	/**
	 * Used when filling an item from a database row; the id stays 0 until setId is called.
	 */
	public RCNotificationItem() {
		mbRead = false;
		mbDeleted = false;
		mbPendingDelete = false;
		mbDirty = false;
	}
	
	public RCNotificationItem(String title, String text, int priority) {
		mTitle = title;
		mText = text;
		mPriority = priority;
		mbRead = false;
		mbDeleted = false;
		mbPendingDelete = false;
		mbDirty = false;
	}

	public void setId(long id) {
		mId = id;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setText(String text) {
		mText = text;
	}

	public void setPriority(int priority) {
		mPriority = priority;
	}

	public long getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getText() {
		return mText;
	}

	public int getPriority() {
		return mPriority;
	}

	public boolean isRead() {
		return mbRead;
	}

	public void setRead(boolean bRead) {
		mbRead = bRead;
	}

	public void markRead() {
		mbRead = true;
		mbDirty = true;
	}
	
	@Override
	public String toString() {
		// ArrayAdapter's default row rendering uses toString, so an item shows as its title there.
		return mTitle;
	}

	public void setDeleted(boolean bDeleted) {
		mbDeleted = bDeleted;
		if (mbDeleted)
			mbDirty = true;
	}
	
	public boolean isDeleted() {
		return mbDeleted;
	}
	
	public void setPendingDelete(boolean bDelete) {
		mbPendingDelete = bDelete;
	}

	public boolean isPendingDelete() {
		return mbPendingDelete;
	}

	public boolean isDirty() {
		return mbDirty;
	}
}
