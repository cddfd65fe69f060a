/*
 * Wraps RCNotificationDBHelper with insert, delete and list operations on the notification table.
 * open must run before any other method, since each of them uses the database handle it stores.
 * close closes the database through the helper. Rows become items in cursorToNotification, which
 * reads columns by position.
 */
package com.prilano.zeus;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

class RCNotificationDataSource {

	// Database fields
	private SQLiteDatabase mDB;
	private RCNotificationDBHelper mDBHelper;
	/**
	 * The order here fixes the indexes 0 to 3 that cursorToNotification reads. The read column is
	 * not selected, so loaded items always start unread.
	 */
	private String[] mAllColumns = { RCNotificationDBHelper.COLUMN_ID, 
									 RCNotificationDBHelper.COLUMN_TITLE,
									 RCNotificationDBHelper.COLUMN_MESSAGE,
									 RCNotificationDBHelper.COLUMN_PRIORITY };

	public RCNotificationDataSource(Context context, String dbname) {
		mDBHelper = new RCNotificationDBHelper(context, dbname);
	}

	public void open() throws SQLException {
		mDB = mDBHelper.getWritableDatabase();
	}

	public void close() {
		mDBHelper.close();
	}

	public RCNotificationItem createNotification(String title, String message, int priority) {
		ContentValues values = new ContentValues();
		// Input is checked before anything is written: title 1 to 255 characters, message 1 to
		// 65534, priority 1 to 5. For example, a priority of 0 throws IllegalArgumentException and
		// no row is inserted.
		if ((title == null) || (title.isEmpty()) || (title.length() > RCNotificationManager.MAX_TITLE_LENGTH)) {
			throw new IllegalArgumentException("illegal notification title");
		}
		if ((message == null) || (message.isEmpty()) || (message.length() > RCNotificationManager.MAX_MESSAGE_LENGTH)) {
			throw new IllegalArgumentException("illegal notification message");
		}
		if ((priority < RCNotificationManager.PRIORITY_MIN) || (priority > RCNotificationManager.PRIORITY_MAX)) {
			throw new IllegalArgumentException("illegal notification priority");
		}

		values.put(RCNotificationDBHelper.COLUMN_TITLE, title);
		values.put(RCNotificationDBHelper.COLUMN_MESSAGE, message);
		values.put(RCNotificationDBHelper.COLUMN_PRIORITY, priority);
		
		long insertId = mDB.insert(RCNotificationDBHelper.TABLE_NOTIFICATION, null, values);
		// The new row is read back by its generated id, so the returned item carries the id that
		// deleteNotification later matches.
		Cursor cursor = mDB.query(RCNotificationDBHelper.TABLE_NOTIFICATION,
				mAllColumns, RCNotificationDBHelper.COLUMN_ID + " = " + insertId, null, null, null, null);
		cursor.moveToFirst();
		RCNotificationItem n = cursorToNotification(cursor);
		cursor.close();
		return n;
	}

	/**
	 * Deletion is by id alone; the result is true only when a row with that id existed.
	 */
	public boolean deleteNotification(RCNotificationItem n) {
		long id = n.getId();
		int result = mDB.delete(RCNotificationDBHelper.TABLE_NOTIFICATION,
				RCNotificationDBHelper.COLUMN_ID + " = " + id, null);
		return result > 0;
	}

	public ArrayList<RCNotificationItem> getAllNotifications() {
		ArrayList<RCNotificationItem> nlist = new ArrayList<RCNotificationItem>();

		Cursor cursor = mDB.query(RCNotificationDBHelper.TABLE_NOTIFICATION,
				mAllColumns, null, null, null, null, null);

		// On an empty table, moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			RCNotificationItem n = cursorToNotification(cursor);
			nlist.add(n);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return nlist;
	}

	private RCNotificationItem cursorToNotification(Cursor cursor) {
		RCNotificationItem n = new RCNotificationItem();
		n.setId(cursor.getLong(0));
		n.setTitle(cursor.getString(1));
		n.setText(cursor.getString(2));
		n.setPriority(cursor.getInt(3));
		return n;
	}
}
