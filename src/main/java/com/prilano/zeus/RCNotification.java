/*
 * Binds a caller's Context to RCNotificationService and forwards notification calls to it once the
 * binding completes. The constructor reads "userId" from a JSON profile; when onServiceConnected
 * fires, the service is told to open that user's database, and then the listener is notified.
 * connect must be called first: until the bound flag is set, deleteNotification does nothing and
 * getAllNotifications returns null. It also builds a modal dialog whose title, message and buttons
 * come from a listener.
 */
package com.prilano.zeus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;

import org.json.JSONObject;

public class RCNotification {
	private boolean mbBound = false;
	private Context mContext;
	private RCNotificationListener mListener;
	private RCNotificationService mService = null;
	private String	mUserId;

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mbBound = true;
			RCNotificationService.LocalBinder binder = (RCNotificationService.LocalBinder)service;
			mService = binder.getService();

			// If the profile had no readable userId, no database is opened, so the service's list
			// stays null and its store ignores incoming notifications.
			if (mUserId != null) mService.useDB(mUserId);

			// notify listener that the service is connected
			if (mListener != null) mListener.onNotificationServiceConnected();

			RCLog.logPrivate("zeus.log.notification", "notification service connected");
		}
		
		@Override
		public void onServiceDisconnected(ComponentName className) {
			mbBound = false;
			RCLog.logPrivate("zeus.log.notification", "notification service disconnected");
		}
	};

	public RCNotification(Context context, String userProfile) {
		mContext = context;
		// get user ID
		JSONObject obj;
		// A malformed profile or missing "userId" is swallowed here, leaving mUserId null instead
		// of failing construction.
		try {
			obj = new JSONObject(userProfile);
			mUserId = obj.getString("userId");
		} catch (Exception e) {
		}
	}
	
	public boolean isConnected() {
		return mbBound;
	}
	
	public void connect() {
		Intent startIntent = new Intent(mContext, RCNotificationService.class);
		// Binding is asynchronous, so the service is usable only after onServiceConnected runs;
		// BIND_AUTO_CREATE starts the service if needed.
		mContext.bindService(startIntent, mConnection, Context.BIND_AUTO_CREATE);
	}

	public void disconnect() {
		// The flag is cleared here because Android does not call onServiceDisconnected for a
		// voluntary unbind.
		if (mbBound) {
			mContext.unbindService(mConnection);
			mbBound = false;
		}
	}

	public void setListener(RCNotificationListener listener) {
		mListener = listener;
	}

	public void displayModalNotification(final RCModalNotificationListener listener) {
		if (listener == null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(listener.getTitle())
			.setMessage(listener.getMessage());
		int n = listener.getNumButtons();
		// Button index maps to position: 0 positive, 1 neutral, 2 negative. For example,
		// getNumButtons() of 2 gives positive and neutral buttons, and labels past index 2 are
		// never asked for.
		if (n > 0) {
			builder.setPositiveButton(listener.getButtonLabel(0),
										new DialogInterface.OnClickListener() {
			           					public void onClick(DialogInterface dialog, int id) {
			           						listener.onButtonClicked(0);
                                        }
			           				} );
		}
		if (n > 1) {
			builder.setNeutralButton(listener.getButtonLabel(1),
										new DialogInterface.OnClickListener() {
			           					public void onClick(DialogInterface dialog, int id) {
			           						listener.onButtonClicked(1);
                                        }
			           				} );
		}
		if (n > 2) {
			builder.setNegativeButton(listener.getButtonLabel(2),
										new DialogInterface.OnClickListener() {
			           					public void onClick(DialogInterface dialog, int id) {
			           						listener.onButtonClicked(2);
                                        }
			           				} );
		}
		Dialog dialog = builder.create();
		dialog.show();
	}

	public void deleteNotification(RCNotificationItem n) {
		if (mbBound) {
			mService.deleteNotification(n);
		}
	}

	public ArrayList<RCNotificationItem> getAllNotifications() {
		if (mbBound) {
			return mService.getAllNotifications();
		}
		// Null, not an empty list, means the service is not bound yet.
		return null;
	}
}
