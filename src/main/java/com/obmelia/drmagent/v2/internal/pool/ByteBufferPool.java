/*
 * Singleton pool of ByteBuffers allocated and released through DRMAgentNativeBridge, each holding
 * at least defaultCapacity bytes. The optional Integer parameter is the byte count needed: it
 * selects a large enough buffer and becomes the limit when a buffer is reused.
 */
package com.obmelia.drmagent.v2.internal.pool;

import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Pool of ByteBuffer objects
 */
public final class ByteBufferPool extends ObjectPool<ByteBuffer> {

    // Singleton instance
    private static ByteBufferPool instance = null;

    // Default capacity
    public static int defaultCapacity = 1024000;

    private ByteBufferPool() {
        super("ByteBufferObjectPool");
    }

    static synchronized void destroyInstance() {
        if (instance != null) {
            instance.shutdown();
            instance = null;
        }
    }

    /**
     * Get the singleton instance of ByteBufferPool.
     */
    static synchronized ByteBufferPool getInstance() {
        if (instance == null) {
            instance = new ByteBufferPool();
        }
        return instance;
    }

	@Override
	protected final ByteBuffer createObject(Object parameter) {
		// A null parameter gives a defaultCapacity buffer; a request for 2000000 gives a
		// 2000000-byte buffer because that exceeds the default.
		return DRMAgentNativeBridge.createByteBuffer(parameter == null ? defaultCapacity
		        : Math.max(((Integer) parameter).intValue(), defaultCapacity));
	}

	@Override
	public final void destroyObject(ByteBuffer object) {
		// The pool calls this whenever it drops a buffer: one found incompatible during acquire,
		// one released past the inactive limit, and every buffer at shutdown.
		DRMAgentNativeBridge.releaseByteBuffer(object);
	}
	
	/**
	 * Only reused buffers reach here; a request of 4096 on a 1024000-byte buffer sets limit 4096
	 * and position 0.
	 */
	@Override
	protected final void resetObject(ByteBuffer instance, Object parameter) {
		((Buffer) instance).limit(parameter == null ? instance.capacity()
		        : Math.min(instance.capacity(), ((Integer) parameter).intValue()));
		((Buffer) instance).position(0);
	}
	
	@Override
	public final boolean isCompatible(ByteBuffer instance, Object parameter) {
		return instance != null && instance.capacity() >= (parameter == null ? defaultCapacity : ((Integer) parameter).intValue());
	}

	@Override
	protected final Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException("Clone is not allowed");
	}
}
