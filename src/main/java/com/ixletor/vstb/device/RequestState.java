/*
 * Holds the request queue's state as one shared static int that RequestManager reads and writes:
 * start() sets it active, shutdown() sets it stopped, and a network update restarts the queue from
 * stopped or error. logState maps the current value to a log message taken from a string table
 * that the static block builds once, when the class loads.
 */
package com.ixletor.vstb.device;

import com.ixletor.vstb.hidden.internal.LibraryLogger;

/**
 * Tracks the state of the request queue
 */
public class RequestState {
	
	/**
	 * These four values are the only ones logState names; any other value logs strings[0].
	 */
	public final static int STATE_STOPPED = 0;
	public final static int STATE_ACTIVE = 1;
	public final static int STATE_SUSPENDED = 2;
	public final static int STATE_ERROR = 3;
	
	private static final String[] strings;
	private static final String tag;

	/**
	 * Shared with RequestManager in this package; the static initializer sets it to STATE_STOPPED
	 * only after the string table is in place.
	 */
	static int state;
	
	/**
	 * Logs the current request state
	 */
	public static void logState() {
		int flag = RequestManager.flag;
		String dump = strings[0];
		
		// Each case falls through to the next one while the flag is set
		switch (state) {
		case STATE_STOPPED:
			dump = strings[4];
			if (flag == 0)
				break;
		case STATE_ACTIVE:
			dump = strings[5];
			if (flag == 0)
				break;
		// With flag 0 each state picks its own entry; with flag set, state STATE_SUSPENDED falls
		// into STATE_ERROR and logs strings[2].
		case STATE_SUSPENDED:
			dump = strings[3];
			if (flag == 0)
				break;
		case STATE_ERROR:
			dump = strings[2];
			break;
		default:
			break;
		}
		
		LibraryLogger.log(tag, LibraryLogger.SecurityLevel.LOW, strings[1] + dump);
	}
	
	// Decodes the string table
	static {
		String[] parts = new String[6];
		int partIndex = 0;
		String source = "";
		int step = -1;
		decode: while (true) {
			char[] chars = source.toCharArray();
			int length = chars.length;
			int pos = 0;
			int checkEnd;
			if (length == 1) {
				checkEnd = 0;
			} else {
				checkEnd = 1;
			}
			while (true) {
				if (checkEnd == 0) {
					int keyPos = pos;
					char[] buffer = chars;
					while (true) {
						char ch = buffer[pos];
						int key;
						// Each character is XORed with one of five keys chosen by its position
						// modulo 5, so position 7 uses the key for case 2.
						switch (keyPos % 5) {
						case 0:
							key = 14;
							break;
						case 1:
							key = 48;
							break;
						case 2:
							key = 112;
							break;
						case 3:
							key = 79;
							break;
						default:
							key = 3;
							break;
						}
						buffer[pos] = (char) (key ^ ch);
						pos = keyPos + 1;
						if (length != 0) {
							break;
						}
						buffer = chars;
						keyPos = pos;
						pos = length;
					}
					checkEnd = 1;
					continue;
				}
				if (length <= pos) {
					String decoded = new String(chars).intern();
					// The first pass (step -1) writes index 0 and steps 0 to 3 write indices 1 to
					// 4; step 4 writes index 5, then publishes strings and tag and ends the loop.
					switch (step) {
					case 0:
						parts[partIndex] = decoded;
						partIndex = 2;
						source = "";
						step = 1;
						continue decode;
					case 1:
						parts[partIndex] = decoded;
						partIndex = 3;
						source = "";
						step = 2;
						continue decode;
					case 2:
						parts[partIndex] = decoded;
						partIndex = 4;
						source = "";
						step = 3;
						continue decode;
					case 3:
						parts[partIndex] = decoded;
						partIndex = 5;
						source = "";
						step = 4;
						continue decode;
					case 4:
						parts[partIndex] = decoded;
						strings = parts;
						tag = RequestState.class.getSimpleName();
						state = STATE_STOPPED;
						break decode;
					default:
						parts[partIndex] = decoded;
						partIndex = 1;
						source = "";
						step = 0;
						continue decode;
					}
				}
				checkEnd = 0;
			}
		}
	}
}
