// Stand-in for the player engine's log helper (the engine itself is not part of this project):
// the flags the callers read, all off, and a debug log that goes to android.util.Log.
package com.lanlaza.nexplayerengine;

import android.util.Log;

public class NexLog {
	public static boolean a;
	public static boolean branchFlag;
	public static boolean controlFlag;
	public static boolean earlyExit;

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
