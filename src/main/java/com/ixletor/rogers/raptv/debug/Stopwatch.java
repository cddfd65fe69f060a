/*
 * Measures elapsed time with SystemClock.elapsedRealtime, adds each interval from start to stop
 * into a running total, and prints the total as minutes, seconds and milliseconds.
 */
package com.ixletor.rogers.raptv.debug;

import android.os.SystemClock;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.format.PeriodFormatterBuilder;

public final class Stopwatch {

	private long startedAt;
	/**
	 * Sum of all finished intervals. start never clears it, so several start/stop pairs add up.
	 */
	private long accumulatedMillis;

	public final void start() {
		startedAt = SystemClock
				.elapsedRealtime();
	}

	public final void stop() {
		accumulatedMillis = elapsedMillis();
		// -1 marks the watch as stopped, so elapsedMillis adds no running interval.
		startedAt = -1;
	}

	private long elapsedMillis() {
		long totalMillis = accumulatedMillis;
		if (startedAt != -1) {
			totalMillis += SystemClock.elapsedRealtime() - startedAt;
		}
		return totalMillis;
	}

	@Override
	public final String toString() {
		final Period p = new Period(new DateTime(0), new DateTime(
				elapsedMillis()));
		// Only minutes, seconds and milliseconds are printed, and minutes only when non-zero:
		// 65042 ms prints as "1 min 5.042 secs ".
		return new PeriodFormatterBuilder().printZeroNever().appendMinutes()
				.appendSuffix(" min ").printZeroAlways().appendSeconds()
				.appendSuffix(".").appendMillis3Digit()
				.appendSuffix(" secs ").toFormatter().print(p);
	}
}
