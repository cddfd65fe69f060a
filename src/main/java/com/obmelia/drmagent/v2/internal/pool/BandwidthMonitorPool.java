/*
 * Lazily created singleton pool of BandwidthCounter objects built on ObjectPool: getInstance makes
 * one pool on first use, acquire hands out a reset reused counter or a new one, and
 * destroyInstance shuts the pool down and drops it so the next getInstance starts fresh.
 */
package com.obmelia.drmagent.v2.internal.pool;

import com.obmelia.drmagent.v2.internal.bandwidth.BandwidthCounter;

/**
 * Pool of BandwidthCounter objects
 */
public final class BandwidthMonitorPool extends ObjectPool<BandwidthCounter> {

    // Singleton instance
    private static BandwidthMonitorPool instance = null;
    
    private BandwidthMonitorPool() {
        super("BandwidthMonitorObjectPool");
    }
    
    static synchronized void destroyInstance() {
        if (instance != null) {
            instance.shutdown();
            instance = null;
        }
    }
    
    /**
     * Get the singleton instance of BandwidthMonitorPool.
     */
    static synchronized BandwidthMonitorPool getInstance() {
        if (instance == null) {
            instance = new BandwidthMonitorPool();
        }
        return instance;
    }
    
    
	@Override
	protected final Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException("Clone is not allowed");
	}
	
	@Override
	protected final BandwidthCounter createObject(Object parameter) {
		return new BandwidthCounter();
	}
	
	@Override
	protected final void resetObject(BandwidthCounter instance, Object parameter) {
		// Called only for counters taken from the inactive list, so a reused counter starts out
		// like a newly made one.
		instance.reset();
	}
}
