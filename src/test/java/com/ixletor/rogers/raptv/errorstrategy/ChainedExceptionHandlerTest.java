/*
 * Checks that ChainedExceptionHandler passes a throwable to the handler it wraps only when the
 * reporting thread is the main one. The wrapped handler is a recorder that collects each throwable
 * it receives, so the list shows exactly what got through. Under Robolectric the test's own thread
 * counts as the main thread.
 */
package com.ixletor.rogers.raptv.errorstrategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A crash on a background thread is logged and the app kept alive; on the main thread it goes on
 * to the chained handler.
 */
@RunWith(RobolectricTestRunner.class)
public class ChainedExceptionHandlerTest {

	@Test
	public void onlyMainThreadCrashesReachTheChain() throws InterruptedException {
		final List<Throwable> chained = new ArrayList<Throwable>();
		final ChainedExceptionHandler handler = new ChainedExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(final Thread thread, final Throwable e) {
				chained.add(e);
			}
		});

		final Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				handler.uncaughtException(Thread.currentThread(), new IllegalStateException("background"));
			}
		});
		worker.start();
		// join makes sure the worker's call has finished before the list is checked; without it
		// the assertion could pass only because the call had not happened yet.
		worker.join();
		assertTrue(chained.isEmpty());

		final IllegalStateException onMain = new IllegalStateException("main");
		// This call is made on the test thread, which Robolectric treats as the main looper's
		// thread, so this one must reach the chain.
		handler.uncaughtException(Thread.currentThread(), onMain);
		assertEquals(1, chained.size());
		assertEquals(onMain, chained.get(0));
	}
}
