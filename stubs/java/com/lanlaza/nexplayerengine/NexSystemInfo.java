// Stand-in for the player engine's system information holder: only the flag the callers set.
package com.lanlaza.nexplayerengine;

public class NexSystemInfo {
	public static boolean x86Disabled;
}
