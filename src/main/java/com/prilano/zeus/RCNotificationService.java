package com.prilano.zeus;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;

/**
 * Bound-only service holding one user's notification database and its cached list.
 */
public class RCNotificationService extends Service {
	private static final String DBNAME_PREFIX = "notification.db.";

	// Binder given to clients
	private final IBinder mBinder = new LocalBinder();
	private String mDatabaseName;
	private RCNotificationDataSource mData;
	private ArrayList<RCNotificationItem> mNotificationList;

	public class LocalBinder extends Binder {
		public RCNotificationService getService() {
	        return RCNotificationService.this;
	    }
	}

    @Override
    public void onCreate() {
    }
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

    public void useDB(String userId) {
		// Each user gets a separate database file, for example "notification.db.42" for user 42.
		String dbname = RCNotificationService.DBNAME_PREFIX + userId;
		// Reopens only when the user changes, so repeated connects keep the current database and
		// list.
		if ((mDatabaseName == null) || (!mDatabaseName.equals(dbname))) {
			mDatabaseName = dbname;
			mData = new RCNotificationDataSource(this, mDatabaseName);
			mData.open();
			// The list is a snapshot taken when the database opened; later inserts do not update
			// it.
			mNotificationList = mData.getAllNotifications();

			RCLog.logPrivate("zeus.log.notification", "open database: " + mDatabaseName);
		}
		return;
    }
    
	public int getCount() {
		return (mNotificationList != null ? mNotificationList.size() : 0);
	}

	public ArrayList<RCNotificationItem> getAllNotifications() {
		return mNotificationList;
	}

	public RCNotificationItem getNotification(int position) {
		return (mNotificationList != null ? mNotificationList.get(position) : null);
	}
}
