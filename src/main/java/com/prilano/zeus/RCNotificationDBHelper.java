/*
 * Creates the notification table in a SQLite database whose file name the caller supplies, one
 * file per user name. The schema is at version 1, and onUpgrade is empty, so raising DBVERSION
 * would leave an existing table unchanged.
 */
package com.prilano.zeus;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class RCNotificationDBHelper extends SQLiteOpenHelper {
    private static final int 	DBVERSION = 1;
    
	public static final String TABLE_NOTIFICATION = "notification";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_MESSAGE = "message";
	public static final String COLUMN_PRIORITY = "priority";
	public static final String COLUMN_READ = "read";
	
	private static final String NOTIFICATION_TABLE_CREATE =
			"CREATE TABLE " + TABLE_NOTIFICATION + " (" +
			COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			COLUMN_TITLE + " TEXT NOT NULL, " +
			COLUMN_MESSAGE + " TEXT NOT NULL, " +
			COLUMN_PRIORITY + " INTEGER, " +
			COLUMN_READ + " BOOLEAN" +
			");";

	public RCNotificationDBHelper(Context context, String dbname) {
		super(context, dbname, null, DBVERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(NOTIFICATION_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
