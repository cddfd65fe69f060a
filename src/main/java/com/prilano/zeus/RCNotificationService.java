/*
 * Bound service holding a per-user SQLite store and an in-memory list of its notifications. The
 * receiver registered in onCreate stores each ACTION_SEND broadcast through the data source and
 * appends the stored item to the list. Clients get the instance through LocalBinder and call useDB
 * with a user id before reading or deleting. Broadcasts that arrive before useDB are dropped,
 * because mData is still null then.
 */
package com.prilano.zeus;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;

public class RCNotificationService extends Service {
	/**
	 * The database file name is this prefix plus the user id; for example, user "42" gives
	 * "notification.db.42".
	 */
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

	// stores the notifications RCNotificationManager sends into the open database
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			RCNotificationItem n = RCNotificationManager.getInstance().decodeIntent(intent);
			if (n != null && mData != null) {
				try {
					// The appended item is the row read back from the database, so it carries the
					// id that deleteNotification matches.
					mNotificationList.add(mData.createNotification(n.getTitle(), n.getText(), n.getPriority()));
				} catch (IllegalArgumentException e) {
					RCLog.logPrivate("zeus.log.notification", "notification not stored", e);
				}
			}
		}
	};

    @Override
    public void onCreate() {
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(RCNotificationManager.ACTION_SEND));
    }

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

    public void useDB(String userId) {
		String dbname = RCNotificationService.DBNAME_PREFIX + userId;
		// The database is reopened only when the user changes; calling again with the same id does
		// nothing.
		if ((mDatabaseName == null) || (!mDatabaseName.equals(dbname))) {
			mDatabaseName = dbname;
			mData = new RCNotificationDataSource(this, mDatabaseName);
			mData.open();
			// The list is read when the database opens; notifications received later are added
			// to it as they are stored.
			mNotificationList = mData.getAllNotifications();

			RCLog.logPrivate("zeus.log.notification", "open database: " + mDatabaseName);
		}
		return;
    }
    
	public int getCount() {
		// Returns 0 before useDB has loaded a list.
		return (mNotificationList != null ? mNotificationList.size() : 0);
	}

	public ArrayList<RCNotificationItem> getAllNotifications() {
		return mNotificationList;
	}

	public void deleteNotification(RCNotificationItem n) {
		if (mData != null && mData.deleteNotification(n)) {
			// The list entry is removed only after the row is deleted. RCNotificationItem does not
			// override equals, so the argument must be the same object held in the list.
			mNotificationList.remove(n);
		}
	}

	public RCNotificationItem getNotification(int position) {
		// Returns null before useDB; a position outside the list throws IndexOutOfBoundsException.
		return (mNotificationList != null ? mNotificationList.get(position) : null);
	}
}
