/*
 * Process-wide singleton that keeps an in-memory notification list and sends each added
 * notification as a local ACTION_SEND broadcast. RCNotificationService's receiver turns that
 * broadcast back into an item with decodeIntent and stores it. Once an adapter is set, add and
 * remove go through the adapter instead of mList, so getList and getNotificationCount see those
 * changes only if the adapter was built over mList. It also shows a one-button dialog for an item
 * and can place a text bar at the bottom of an activity's content.
 */
package com.prilano.zeus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

class RCNotificationManager {
	// Priority range constants
	public static final int PRIORITY_MAX = 5;
	public static final int PRIORITY_MIN = 1;

	// user defined priority levels
	public static final int PRIORITY_5 = 1;
	public static final int PRIORITY_4 = 2;
	public static final int PRIORITY_3 = 3;
	public static final int PRIORITY_2 = 4;
	
	// some predefined priority for most of our use cases
	public static final int PRIORITY_DIALOG = PRIORITY_MAX;
	public static final int DEFAULT_PRIORITY = PRIORITY_MAX;
	
	// Text length constraints
	public static final int MAX_TITLE_LENGTH = 255; 
	public static final int MAX_MESSAGE_LENGTH = 65534;
	
	public static final String ACTION_SEND = "com.prilano.zeus.notification.action_send";
	
	public static final String EXTRA_TITLE = "com.prilano.zeus.notification.extra_title";
	public static final String EXTRA_MESSAGE = "com.prilano.zeus.notification.extra_message";
	public static final String EXTRA_PRIORITY = "com.prilano.zeus.notification.extra_priority";

	private static RCNotificationManager sInstance;
	
	private ArrayList<RCNotificationItem> mList;
	private ArrayAdapter<RCNotificationItem> mListAdapter;
	private TextView 	mNotificationBar;
	
	private RCNotificationManager() {
		mList = new ArrayList<RCNotificationItem>();
	}
	
	public static RCNotificationManager getInstance() {
		// Creation is lazy and unsynchronized; the later synchronized blocks lock on this one
		// instance.
		if (sInstance == null) {
			sInstance = new RCNotificationManager();
		}
		return sInstance;
	}
	
	public void setAdapter(ArrayAdapter<RCNotificationItem> adapter) {
		mListAdapter = adapter;
	}
	
	public void processNotification(Context context, String data) {
		
		String title = "test";
		String text = "test text content.";
		// The data argument is not read. A priority of 0 is below PRIORITY_MIN, so the service's
		// createNotification throws and its receiver logs the failure without storing anything,
		// although the item is still added to the local list.
		int priority = 0;
		
		addNotification(title, text, priority, context);
	}
	
	public void addNotification(String title, String text, int priority, Context context) {
		// Locking on the singleton serializes list changes and their broadcasts between threads.
		synchronized (sInstance) {
			RCNotificationItem n = new RCNotificationItem(title, text, priority);
			if (mListAdapter != null)
				mListAdapter.add(n);
			else
				mList.add(n);
			
			Intent intent = new Intent(RCNotificationManager.ACTION_SEND);
	        intent.putExtra(EXTRA_TITLE, title);
	        intent.putExtra(EXTRA_MESSAGE, text);
	        intent.putExtra(EXTRA_PRIORITY, priority);
	 
	        // Only receivers registered with LocalBroadcastManager for ACTION_SEND in this process
	        // get it, such as the service's receiver.
	        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}
	
	public void removeNotification(RCNotificationItem notification) {
		synchronized (sInstance) {
			if (mListAdapter != null) {
				mListAdapter.remove(notification);
			} else {
				mList.remove(notification);
			}
		}
	}
	
	public int getNotificationCount() {
		// This counts mList only, not items added through the adapter.
		return mList.size();
	}
	
	public final ArrayList<RCNotificationItem> getList() {
		return mList;
	}
	
	public final RCNotificationItem getNotification(int index) {
		// An index outside the list throws IndexOutOfBoundsException.
		return mList.get(index);
	}
	
	public RCNotificationItem decodeIntent(Intent intent) {
	        String title = intent.getStringExtra(EXTRA_TITLE);
	        String msg = intent.getStringExtra(EXTRA_MESSAGE);
	        // A missing priority becomes 5. A missing message yields null, which the service's
	        // receiver ignores, but a missing title still builds an item that createNotification
	        // then rejects.
	        int priority = intent.getIntExtra(EXTRA_PRIORITY, DEFAULT_PRIORITY);
	        return (msg !=  null) ? new RCNotificationItem(title, msg, priority) : null;
	}

	/** 
	 * This method is used to display a priority message dialog
	 */
	public void displayDialog(Context context, final RCNotificationItem n) {
		if (n == null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(n.getTitle())
				.setMessage(n.getText())
				.setPositiveButton(RCResource.getStringID(context, "rc_button_ok"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * This method is for adding a notification bar on top of contents within the container view.
	 */
	public void addNotificationBar(Activity activity) {
		// try to find parent layout for the activity
		ViewGroup	decor = (ViewGroup)activity.getWindow().getDecorView();
		// The decor view's first child is the window content. If it is already a RelativeLayout,
		// it is used directly; otherwise it is wrapped in a new full-size RelativeLayout so the
		// bar can be pinned to the bottom.
		ViewGroup	decorChild = (ViewGroup)decor.getChildAt(0);
		RelativeLayout parent;
		
		if (decorChild instanceof RelativeLayout) {
			parent = (RelativeLayout)decorChild;
		} else {
			// need to create a new layout which is a container of the decor's child,
			// decor's child will be moved over to the new container.
			parent = new RelativeLayout(activity);
			parent.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// The child must be detached before it is added to the new parent, because a view with
			// a parent cannot be added again.
			decor.removeView(decorChild);
			parent.addView(decorChild);
			decor.addView(parent);
		}
		
		// inflate notification bar UI
		mNotificationBar = (TextView)LayoutInflater.from(activity).inflate(
											RCResource.getLayoutID(activity, "rc_notification_toast"), null);
		// add notification to the bottom of the parent layout
		RelativeLayout.LayoutParams notificationParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The bar is aligned to the parent's bottom edge and overlaps the content instead of
		// shrinking it.
		notificationParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		parent.addView(mNotificationBar, notificationParams);
	}

	public void updateNotificationBar(RCNotificationItem n) {
		// This does nothing until addNotificationBar has run.
		if (mNotificationBar != null) {
			mNotificationBar.setText(n.getTitle());
		}
	}
}
