/*
 * When the timer fires, this TimerTask logs its thread, then either logs why it is skipping or
 * posts a RegistrationTask to the supplied Handler. Connectivity is checked first, so while
 * offline the paused state of LibraryService is never consulted. Registration is posted only when
 * ConnectivityRegistry reports a connection and the service is not paused. The log texts come from
 * the messages array, which the static initializer fills once at class load.
 */
package com.ixletor.vstb.autodownload;

import android.os.Handler;

import com.ixletor.vstb.cache3.CategoryRef;
import com.ixletor.vstb.impl.location.ConnectivityRegistry;
import com.ixletor.vstb.exposed.model.Cancellable;
import com.ixletor.vstb.hidden.internal.LibraryLogger;
import com.ixletor.vstb.service.LibraryService;

import java.util.Map;
import java.util.TimerTask;

final class FavoritesCancelTimerTask extends TimerTask {

	/**
	 * Indexed 0 for the run log, 1 for the paused case and 2 for the offline case.
	 */
	private static final String[] messages;
	
	private Handler handler;
	/**
	 * Handed to RegistrationTask by reference, so both work on the same map instance.
	 */
	private Map<CategoryRef, Cancellable> pendingRequests;
	
	/**
	 * The marker argument is not read; this constructor just forwards to the private one, which
	 * takes the typed map.
	 */
	FavoritesCancelTimerTask(Handler handler, Map pendingRequests, AccessMarker marker){
		this(handler, pendingRequests);
	}

	private FavoritesCancelTimerTask(Handler handler, Map<CategoryRef, Cancellable> pendingRequests){
		this.handler = handler;
		this.pendingRequests = pendingRequests;
	}

	@Override
	public void run() {
		LibraryLogger.log(DownloadScheduler.simpleName,
				LibraryLogger.SecurityLevel.LOW, messages[0],
				Thread.currentThread());

		if (!ConnectivityRegistry.getInstance().isConnected()) {
			LibraryLogger.log(DownloadScheduler.simpleName,
					LibraryLogger.SecurityLevel.LOW, messages[2]);
		} else if (LibraryService.getInstance().isPaused()) {
			LibraryLogger.log(DownloadScheduler.simpleName,
					LibraryLogger.SecurityLevel.LOW, messages[1]);
		} else {
			// Posting moves registration off the timer thread and onto the Handler's thread
			// instead of running it inside run().
			handler.post(new RegistrationTask(handler, pendingRequests, null));
		}

	}

	// decodes the obfuscated log messages
	static {
		String[] encoded = new String[] { "", "", "" };
		String[] decoded = new String[3];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			int length = chars.length;
			int i = 0;
			while (length > i) {
				int key;
				// The key depends on the character's position modulo 5, so the same five keys
				// repeat along the string.
				switch (i % 5) {
				case 0:
					key = 58;
					break;
				case 1:
					key = 35;
					break;
				case 2:
					key = 74;
					break;
				case 3:
					key = 125;
					break;
				default:
					key = 32;
					break;
				}
				chars[i] = (char) (key ^ chars[i]);
				i++;
			}
			// intern() stores the pooled canonical instance of each result.
			decoded[n] = new String(chars).intern();
		}
		messages = decoded;
	}
}
