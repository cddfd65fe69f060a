/*
 * Polls an HDMI state file every five seconds on a lowest-priority thread and writes the parsed
 * result into the observer's volatile connected flag. The loop runs until the observer's
 * stopRequested flag is set. A failed read leaves the flag at its previous value.
 */
package com.ixletor.rogers.raptv.hdmi;

import android.os.Process;

import com.ixletor.rogers.raptv.debug.AppLogger;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/** The runnable to manage the reading of HDMI state. */
final class ObserverRunnable implements Runnable {
	ObserverRunnable(HdmiStatusObserver observer) {
		this.observer = observer;
	}

	@Override
	public final void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);

		while (!this.observer.stopRequested) {
			updateConnected(this.observer);

			try {
				// An interrupt only cuts one sleep short; polling goes on until stopRequested
				// becomes true.
				Thread.sleep(5 * 1000);
			} catch (InterruptedException e) {
				// Do nothing
			}
		}
	}
	
	/** Reads the HDMI state file and updates the connected flag. */
	private static void updateConnected(HdmiStatusObserver observer) {
		@SuppressWarnings("resource")
		FileReader fileReader = null;
		try {
			char[] cbuf = new char[1024];
			fileReader = new FileReader("/sys/class/switch/hdmi/state");
			int n = fileReader.read(cbuf, 0, 1024);
			// At end of file, read returns -1, and the String constructor then throws. The general
			// catch below handles that, leaving connected unchanged.
			String str = new String(cbuf, 0, n).trim();
			int v = Integer.valueOf(str);
			// Only the exact value 1 means connected, so "0" or "2" set the flag false.
			// Non-numeric text throws NumberFormatException and keeps the old value.
			observer.connected = (v == 1);
		} catch (FileNotFoundException fnfe) {
			// A missing state file is logged at debug level rather than as an error.
			AppLogger.d();
		} catch (Exception e) {
			AppLogger.e();
		} finally {
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch(IOException ioe) {
					// Do nothing here.
				}
			}
		}
	}

	private final HdmiStatusObserver observer;
}
