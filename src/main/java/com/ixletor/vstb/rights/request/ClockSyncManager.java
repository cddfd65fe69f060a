package com.ixletor.vstb.rights.request;

import com.ixletor.vstb.cache3.PreferenceStore;
import com.ixletor.vstb.c.h.catalog.ContentResponse;
import com.ixletor.vstb.device.ActionHandler;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.internal.LibraryLogger;

import java.util.Timer;

/**
 * Keeps track of the last known valid time and periodically schedules a request to synchronize it, so that
 * a wrong device clock can be detected.
 */
public class ClockSyncManager implements ActionHandler {

	//The time at or after which isExpired() returns true.
	private long expiryThreshold = Long.MAX_VALUE;

	private static final String[] strings;

	private static final String logTag;

	private static final long retryIntervalMs = 10L * 60L * 1000L; // 10 minutes

	volatile private Timer syncTimer = null;

	private static ClockSyncManager instance = null;

	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "" };
		String[] decoded = new String[9];
		for (int index = 0; index < encoded.length; index++) {
			decoded[index] = decode(encoded[index]);
		}
		strings = decoded;
		logTag = ClockSyncManager.class.getSimpleName();
	}

	/*
	 * Decodes a string stored in its XOR form.
	 */
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		int index = 0;
		while (index < chars.length) {
			int key;
			switch (index % 5) {
				case 0:
					key = 4;
					break;
				case 1:
					key = 4;
					break;
				case 2:
					key = 44;
					break;
				case 3:
					key = 45;
					break;
				default:
					key = 14;
					break;
			}
			chars[index] = (char) (key ^ chars[index]);
			index++;
		}
		return new String(chars).intern();
	}

	private ClockSyncManager()
	{
	}

	public static final synchronized ClockSyncManager getInstance()
	{
		if (ClockSyncManager.instance == null)
		{
			ClockSyncManager.instance = new ClockSyncManager();
		}
		return ClockSyncManager.instance;
	}

	public synchronized void start()
	{
		stop();

		syncTimer = new Timer();
		syncTimer.schedule(new ClockSyncTask(),
				retryIntervalMs,
				retryIntervalMs);
	}

	public synchronized void stop()
	{
		if (syncTimer != null) {
			syncTimer.cancel();
			syncTimer = null;
		}
	}

	@Override
	public void onActionError(int request, QPError error, Object reference)
	{
		LibraryLogger.log(logTag,
				LibraryLogger.SecurityLevel.LOW,
				strings[8] + request + "");
		syncClock();
	}

	@Override
	public void onActionFailed(int request, ContentResponse result, Object reference)
	{
		LibraryLogger.log(logTag,
				LibraryLogger.SecurityLevel.LOW,
				strings[7] + request + "");
		syncClock();
	}

	/**
	 * Takes the time from an answer the request layer had cached, as from a fresh answer.
	 */
	public void cacheResult(int request, ContentResponse result, Object reference)
	{
		onActionSucceeded(request, result, reference);
	}

	/**
	 * Stores the current device time if it is later than the last stored time.
	 */
	private static void syncClock()
	{
		PreferenceStore pStore = PreferenceStore.getInstance();

		long prev = pStore.getCacheTimeout();
		long now = System.currentTimeMillis();
		// If the current time is after the previous stored time, then
		// we can use the current time to store.
		// This prevents a backwards drift of time if the RTC is wrong.
		if (now > prev)
			PreferenceStore.getInstance().putValue(strings[2], Long.toString(now));
	}

	@Override
	public void onActionSucceeded(int request, ContentResponse result, Object reference)
	{
		String timeStr = result.getString(strings[3]);

		// If a time came back, store it if it is a valid number.
		if (timeStr != null)
		{
			try {
				@SuppressWarnings("unused")
				long timeLong = Long.parseLong(timeStr);
			} catch (Exception e)
			{
				LibraryLogger.log(ClockSyncManager.logTag,
						LibraryLogger.SecurityLevel.LOW,
						strings[5] + timeStr,
						e);
				return;
			}

			// Store the returned time
			PreferenceStore pStore = PreferenceStore.getInstance();
			pStore.putValue(strings[2], timeStr);
			if (RightsQueueState.busy == 0) {
				return;
			}
		}
		LibraryLogger.log(ClockSyncManager.logTag,
				LibraryLogger.SecurityLevel.LOW,
				strings[4]);
	}

	/**
	 * Is the current time valid and can we trust it?
	 * <P>
	 * If the stored time is more than 6 hours ahead of the device time, then no.
	 * 
	 * @return True or false
	 */
	public static boolean isClockValid()
	{
		long now = System.currentTimeMillis();
		long prev = PreferenceStore.getInstance().getCacheTimeout();
		if (now + 21600000L < prev)
		{
			LibraryLogger.log(ClockSyncManager.logTag,
					LibraryLogger.SecurityLevel.LOW,
					strings[0]
							+ now + strings[1] + prev + "");
			return false;
		} else {
			return true;
		}
	}

	public void setThreshold(long threshold) {
		this.expiryThreshold = threshold;
	}

	public boolean isExpired() {
		return currentTime() >= expiryThreshold;
	}

	/**
	 * Returns the later of the device time and the last stored time
	 */
	public long currentTime()
	{
		long now = System.currentTimeMillis();
		long prev = PreferenceStore.getInstance().getCacheTimeout();
		// Return the greater of the two times.
		now = ((prev > now) ? prev : now);
		LibraryLogger.log(ClockSyncManager.logTag,
				LibraryLogger.SecurityLevel.LOW,
				strings[6] + now);
		return now;
	}
}
