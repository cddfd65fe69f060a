/*
 * Singleton pool of BandwidthSegmentAverage objects over ObjectPool, created on the first
 * getInstance call and discarded by destroyInstance, which shuts the pool down first.
 */
package com.obmelia.drmagent.v2.internal.pool;

import com.obmelia.drmagent.v2.internal.bandwidth.BandwidthSegmentAverage;

/**
 * Pool of BandwidthSegmentAverage objects
 */
public final class BandwidthSegmentAveragePool extends ObjectPool<BandwidthSegmentAverage> {

    // Singleton instance
    private static BandwidthSegmentAveragePool instance = null;
    
    private BandwidthSegmentAveragePool() {
        super("BandwidthSegmentAverageObjectPool");
    }
    
    /**
     * Synchronized on the class like getInstance, so a shutdown cannot interleave with creating
     * the instance.
     */
    static synchronized void destroyInstance() {
        if (instance != null) {
            instance.shutdown();
            instance = null;
        }
    }
    
    /**
     * Get the singleton instance of BandwidthSegmentAveragePool.
     */
    static synchronized BandwidthSegmentAveragePool getInstance() {
        if (instance == null) {
            instance = new BandwidthSegmentAveragePool();
        }
        return instance;
    }
    
    
	@Override
	protected final Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException("Clone is not allowed");
	}
	
	@Override
	protected final BandwidthSegmentAverage createObject(Object parameter) {
		// Ignores the parameter; since isCompatible is not overridden, any inactive object is
		// reused before a new one is made.
		return new BandwidthSegmentAverage();
	}
	
}
