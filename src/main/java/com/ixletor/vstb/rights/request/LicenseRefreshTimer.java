package com.ixletor.vstb.rights.request;

import java.util.Timer;

/**
 * A wrapper object for the license refresh schedule timer, so that any
 * leveraging service can start, stop, restart, pause or resume the license
 * refresh timer whenever it needs to.
 */
public class LicenseRefreshTimer {

	/*
	 * The interval at which the license retrieval and parsing
	 * is being run.
	 */
	private final static long periodMs = 6L * 3600000L; // 6 hours

	/*
	 * The number of milliseconds to wait while the
	 * system is initializing.
	 */
	private final static long initialDelayMs = 300000L; // 5:00

	final static String logTag = LicenseRefreshTimer.class.getSimpleName();
	private static LicenseRefreshTimer instance = null;

	/*
	 * The timer running the license refresh task.
	 */
	private Timer timer = null;

	private boolean paused = false;

	private LicenseRefreshTimer()
	{
	}

	public static synchronized LicenseRefreshTimer getInstance()
	{
		if (instance == null)
			instance = new LicenseRefreshTimer();
		return instance;
	}

	/**
	 * Start the license refresh timer if it is not running yet.
	 * 
	 * Returns {@code true} if the timer was started
	 */
	public synchronized boolean start()
	{
		final boolean success = timer == null;
		if (success) {
			timer = new Timer();
			paused = false;
			timer.schedule(new RefreshTimerTask(), initialDelayMs, periodMs);
		}
		return success;
	}

	/**
	 * Restarts the LicenseRefreshTimer, running the task right away.
	 */
	public synchronized void restart()
	{
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		timer = new Timer();
		timer.schedule(new RefreshTimerTask(), 0, periodMs);
	}

	/**
	 * Stop the timer that retrieves the application license at regular
	 * intervals.
	 * 
	 * Returns {@code true} if the task could be stopped successfully.
	 */
	public synchronized boolean stop()
	{
		boolean success = true;
		if (timer != null) {
			timer.cancel();
			timer = null;
			paused = true;
		} else {
			success = false;
		}
		return success;
	}

	/**
	 * Whether the LicenseRefreshTimer is active or not
	 */
	public synchronized boolean isActive()
	{
		return timer != null && !paused;
	}

	/**
	 * Marks the timer as paused; it is not reported as active while paused.
	 */
	public synchronized void pause() {
		this.paused = true;
	}

	/**
	 * Clears the paused state of the timer.
	 */
	public synchronized void resume() {
		this.paused = false;
	}
}
