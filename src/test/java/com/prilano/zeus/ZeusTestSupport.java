/*
 * Thin wrappers, so the zeus tests reach ZeusServer.startForTests and the download tests' waitFor
 * through one class.
 */
package com.prilano.zeus;

import com.ixletor.vstb.download.DownloadTestSupport;

import stubs.server.zeus.ZeusServer;

/**
 * Starts the account server stand-in and waits for background requests, running the main
 * looper meanwhile.
 */
final class ZeusTestSupport {

	static void startServer() throws Exception {
		ZeusServer.startForTests();
	}

	static void waitFor(DownloadTestSupport.Condition condition) throws InterruptedException {
		DownloadTestSupport.waitFor(condition);
	}

	/**
	 * No instances; only static helpers.
	 */
	private ZeusTestSupport() {
	}
}
