/*
 * Shares the signed-in user profile among related apps through Messenger services bound one at a
 * time. findServices resolves the services for the data sharing action and keeps this app's own
 * services first, plus other apps only when their signatures match this app's. An Exchange then
 * walks that list: it binds a service, sends one message, waits for a reply or a timeout, unbinds
 * and moves on. A read asks only the first service, while a write goes to every service, and the
 * listener hears the outcome when the walk ends.
 */
package com.prilano.zeus;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of the data sharing services ({@link RCDataSharingService}) of the apps in the sharing
 * group: reads the shared login from one service and writes it to all of them.
 */
public final class RCDataSharing {

	/**
	 * Receives the shared login.
	 */
	public interface GetSharedLoginListener {
		/**
		 * @param userProfile the shared user profile JSON, or null if there is none or no service
		 *                    answered.
		 */
		void onSharedLoginInfoObtained(String userProfile);
	}

	/**
	 * Told when the shared login has been written.
	 */
	public interface SetSharedLoginListener {
		/**
		 * @param bSuccess true if at least one service stored the profile.
		 */
		void onSharedLoginInfoSet(boolean bSuccess);
	}

	/**
	 * The bundle key under which the profile travels, both in a set request and in a reply.
	 */
	private static final String KEY_PROFILE = "zeus.dsservice.profile";

	/**
	 * Created on first use; it holds no state, so one instance serves every call.
	 */
	private static RCDataSharing sInstance;

	public static RCDataSharing getInstance() {
		if (sInstance == null)
			sInstance = new RCDataSharing();

		return sInstance;
	}

	private RCDataSharing() {
	}

	/**
	 * Reads the shared login from the first data sharing service found, this app's own first.
	 */
	public void getSharedLoginInfo(Context context, final GetSharedLoginListener listener) {
		List<ComponentName> services = findServices(context);
		if (services.isEmpty()) {
			if (listener != null)
				listener.onSharedLoginInfoObtained(null);
			return;
		}
		// subList(0, 1) limits a read to the first service, which is this app's own when it has
		// one.
		new Exchange(context, services.subList(0, 1), RCDataSharingService.MSG_GET_LOGIN, null) {
			@Override
			void onFinished(int numReplies, String userProfile) {
				if (listener != null)
					listener.onSharedLoginInfoObtained(userProfile);
			}
		}.start();
	}

	/**
	 * Writes the shared login (null to sign the other apps out) to every data sharing service.
	 */
	public void updateSharedLogin(Context context, String userProfile, final SetSharedLoginListener listener) {
		List<ComponentName> services = findServices(context);
		if (services.isEmpty()) {
			if (listener != null)
				listener.onSharedLoginInfoSet(false);
			return;
		}
		// A write goes to every service, and the listener's flag counts how many answered.
		new Exchange(context, services, RCDataSharingService.MSG_SET_LOGIN, userProfile) {
			@Override
			void onFinished(int numReplies, String replyProfile) {
				if (listener != null)
					listener.onSharedLoginInfoSet(numReplies > 0);
			}
		}.start();
	}

	// the services answering the data sharing action, this app's own first
	private static List<ComponentName> findServices(Context context) {
		Intent intent = new Intent(RCDataSharingManager.DATASHARE_SERVICE_ACTION);
		// Lists every installed service that declares the data sharing action, including this
		// app's own.
		List<ResolveInfo> infos = context.getPackageManager().queryIntentServices(intent, 0);
		List<ComponentName> services = new ArrayList<ComponentName>();
		if (infos != null) {
			for (ResolveInfo info : infos) {
				ComponentName name = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
				// Inserting at index 0 keeps own services first; if this app had two, A1 then A2,
				// the result would start A2, A1.
				if (context.getPackageName().equals(name.getPackageName()))
					services.add(0, name);
				else if (context.getPackageManager().checkSignatures(context.getPackageName(), name.getPackageName())
						== PackageManager.SIGNATURE_MATCH)
					services.add(name);
			}
		}
		return services;
	}

	/**
	 * Binds to each service in turn, sends it one message and waits for its reply (or the
	 * timeout), then calls onFinished on the main thread with the number of replies and the
	 * profile of the last reply.
	 */
	private abstract static class Exchange implements ServiceConnection {

		/**
		 * Milliseconds to wait for each service's reply before moving on to the next.
		 */
		private static final int TIMEOUT = 5000;

		private final Context mContext;
		private final List<ComponentName> mServices;
		private final int mWhat;
		private final String mProfile;
		/**
		 * Bound to the main looper, so replies, timeouts and the walk's state are all handled on
		 * the main thread.
		 */
		private final Handler mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				// Each reply overwrites the profile, so the last reply wins; a reply without data
				// clears it to null.
				mReplyProfile = (data != null) ? data.getString(KEY_PROFILE) : null;
				mNumReplies++;
				next();
			}
		};
		/**
		 * A timeout advances without counting a reply.
		 */
		private final Runnable mTimeout = new Runnable() {
			@Override
			public void run() {
				RCLog.logPrivate(RCLog.TAG_DATASHARING, "no reply from data sharing service");
				next();
			}
		};
		/**
		 * Starts at -1 so that the first next() moves to index 0.
		 */
		private int mIndex = -1;
		private int mNumReplies = 0;
		private String mReplyProfile;
		private boolean mbBound = false;

		Exchange(Context context, List<ComponentName> services, int what, String profile) {
			// One context is kept for both bindService and unbindService, which must be called on
			// the same context.
			mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			mServices = services;
			mWhat = what;
			mProfile = profile;
		}

		abstract void onFinished(int numReplies, String userProfile);

		void start() {
			next();
		}

		private void next() {
			// Cancels the pending timeout first, so it can't fire later and skip the service bound
			// next.
			mHandler.removeCallbacks(mTimeout);
			// Releases the previous service before binding the next, so at most one binding is
			// held at a time.
			if (mbBound) {
				mContext.unbindService(this);
				mbBound = false;
			}
			mIndex++;
			// Past the end of the list: reports the count and last profile once, and nothing
			// further is scheduled.
			if (mIndex >= mServices.size()) {
				onFinished(mNumReplies, mReplyProfile);
				return;
			}
			Intent intent = new Intent(RCDataSharingManager.DATASHARE_SERVICE_ACTION);
			intent.setComponent(mServices.get(mIndex));
			try {
				// bindService returns false when the service can't be bound; a thrown
				// SecurityException leaves mbBound false from the reset above.
				mbBound = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
			} catch (SecurityException e) {
				RCLog.logPrivate(RCLog.TAG_DATASHARING, "not allowed to bind", e);
			}
			if (mbBound) {
				// The timeout is armed only after a successful bind; it covers both a missing
				// connection and a missing reply.
				mHandler.postDelayed(mTimeout, TIMEOUT);
			} else {
				// A failed bind skips straight to the next service.
				next();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			if (binder == null) {
				next();
				return;
			}
			// The message has no target of its own; the Messenger built on the service's binder
			// delivers it.
			Message msg = Message.obtain(null, mWhat);
			// replyTo sends the service's answer back to mHandler, where it is counted.
			msg.replyTo = new Messenger(mHandler);
			// Only a set request carries the profile; a get request goes out empty.
			if (mWhat == RCDataSharingService.MSG_SET_LOGIN) {
				Bundle data = new Bundle();
				data.putString(KEY_PROFILE, mProfile);
				msg.setData(data);
			}
			try {
				new Messenger(binder).send(msg);
			} catch (RemoteException e) {
				RCLog.logPrivate(RCLog.TAG_DATASHARING, "unable to send to data sharing service", e);
				// A failed send moves on at once instead of waiting out the timeout.
				next();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}
}
