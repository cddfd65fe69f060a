package com.prilano.zeus;

import static org.junit.Assert.fail;

import android.os.Looper;

import org.robolectric.Shadows;

import stubs.server.zeus.ZeusServer;

/**
 * Starts the account server stand-in and waits for background requests, running the main
 * looper meanwhile.
 */
final class ZeusTestSupport {

	interface Condition {
		boolean met();
	}

	static void startServer() throws Exception {
		ZeusServer.startForTests();
		// the stand-in's certificate is self-signed
		RCNetwork.allowUntrustCertificate(true);
	}

	static void waitFor(Condition condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.met()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(10);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private ZeusTestSupport() {
	}
}
