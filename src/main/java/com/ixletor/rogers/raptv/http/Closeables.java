/*
 * Closes any number of resources. It skips nulls and swallows an IOException from each close so
 * the rest still get closed; other exceptions propagate.
 */
package com.ixletor.rogers.raptv.http;

import com.ixletor.rogers.raptv.debug.AppLogger;

import java.io.Closeable;
import java.io.IOException;

public final class Closeables {

	public static void closeQuietly(final Closeable... closeableArr) {
		for (int i = 0, length = closeableArr.length; i < length; i++) {
			final Closeable closeable = closeableArr[i];
			if (closeable != null) {
				try {
					closeable.close();
				} catch (final IOException e) {
					(new Object[1])[0] = closeable;
					AppLogger.warn();
				}
			}
		}
	}
}
