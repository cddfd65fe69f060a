package com.ixletor.rogers.raptv.debug;

import android.util.Log;

/**
 * The application's logger. The calls carry no message, so each entry names the class and
 * method that logged it, at the level of the call.
 */
public final class AppLogger {

	private static final String TAG = "RAPTV";

	private AppLogger() {
	}

	public static void debug() {
		log(Log.DEBUG, null);
	}

	public static void d() {
		log(Log.DEBUG, null);
	}

	public static void d(final String message) {
		log(Log.DEBUG, message);
	}

	public static void info() {
		log(Log.INFO, null);
	}

	public static void logInfo() {
		log(Log.INFO, null);
	}

	public static void warn() {
		log(Log.WARN, null);
	}

	public static void error() {
		log(Log.ERROR, null);
	}

	public static void e() {
		log(Log.ERROR, null);
	}

	public static void logError() {
		log(Log.ERROR, null);
	}

	/**
	 * Logs a state that the code did not expect to reach.
	 */
	public static void logUnexpected() {
		log(Log.WARN, "unexpected");
	}

	/**
	 * Entries go straight to the system log, so nothing is held back to flush.
	 */
	public static void flush() {
	}

	private static void log(final int priority, final String message) {
		// [0] is this method, [1] the public method, [2] its caller, on every runtime.
		final StackTraceElement[] stack = new Throwable().getStackTrace();
		final String where = stack.length > 2
				? stack[2].getClassName() + "." + stack[2].getMethodName() : "?";
		Log.println(priority, TAG, message == null ? where : where + ": " + message);
	}
}
