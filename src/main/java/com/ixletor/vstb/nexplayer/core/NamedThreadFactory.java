/*
 * Creates threads named from a fixed prefix, a counter starting at 1 and the runnable's toString;
 * the AtomicInteger keeps the numbers distinct when threads are created concurrently.
 */
package com.ixletor.vstb.nexplayer.core;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class NamedThreadFactory implements ThreadFactory {
	private static final String namePrefix;

	static {
		// Each character is XORed with one of five values picked by its position modulo 5, and the
		// result is interned once for all threads.
		char[] c = "".toCharArray();
		for (int i = 0; i < c.length; i++) {
			c[i] ^= (i%5 == 0)?11 :(i%5 == 3)?16 :(i%5 == 1)?21 :(i%5 == 2)?11 : 121;
		}
		namePrefix = new String(c).intern();
	}

	private final AtomicInteger threadCount = new AtomicInteger(1);

	@Override
	public Thread newThread(Runnable runnable) {
		return new Thread(runnable, namePrefix + threadCount.getAndIncrement() + " " + runnable);
	}
}
