/*
 * Singleton pool of byte arrays that are each at least defaultSize long, where the acquire
 * parameter must be an Integer giving the minimum length needed.
 */
package com.obmelia.drmagent.v2.internal.pool;

import com.obmelia.drmagent.v2.internal.DRMUtilities;

/**
 * Pool of byte[] objects
 */
public final class ByteArrayPool extends ObjectPool<byte[]> {

    // Singleton instance
    private static ByteArrayPool instance = null;

    // Default size
    public static int defaultSize = 256000;

    private ByteArrayPool() {
        super("ByteArrayObjectPool");
    }

    /**
     * Destroy this instance of ByteArrayPool.
     */
    static synchronized void destroyInstance() {
        if (instance != null) {
            instance.shutdown();
            instance = null;
        }
    }

    /**
     * Get the singleton instance of ByteArrayPool.
     */
    static synchronized ByteArrayPool getInstance() {
        if (instance == null) {
            instance = new ByteArrayPool();
        }
        return instance;
    }

	@Override
	protected final byte[] createObject(Object parameter) {
		DRMUtilities.requireNonNull("parameter", parameter);
		// Allocates the larger of the request and defaultSize, so requesting 1000 bytes yields a
		// 256000-byte array that can serve later small requests.
		return new byte[Math.max(((Integer) parameter).intValue(), defaultSize)];
	}
	
	@Override
	protected final boolean isCompatible(byte[] instance, Object parameter) {
		DRMUtilities.requireNonNull("parameter", parameter);
		// A pooled array fits when its length covers the request; asking for 300000 rejects a
		// 256000-byte array, which obtainObject then removes from the pool.
		return ((Integer) parameter).intValue() <= instance.length;
	}

}
