/*
 * Lazily created singleton pool of BandwidthMonitorStatistics objects on top of ObjectPool;
 * getInstance builds it under the class lock on first call, and destroyInstance shuts it down and
 * clears the reference.
 */
package com.obmelia.drmagent.v2.internal.pool;

import com.obmelia.drmagent.v2.internal.bandwidth.BandwidthMonitorStatistics;

/**
 * Pool of BandwidthMonitorStatistics objects
 */
public final class BandwidthMonitorStatisticsPool extends ObjectPool<BandwidthMonitorStatistics> {

    // Singleton instance
    private static BandwidthMonitorStatisticsPool instance = null;
    
    private BandwidthMonitorStatisticsPool() {
        super("BandwidthMonitorStatisticsObjectPool");
    }
    
    static synchronized void destroyInstance() {
        if (instance != null) {
            instance.shutdown();
            instance = null;
        }
    }
    
    /**
     * Get the singleton instance of BandwidthMonitorStatisticsPool.
     */
    static synchronized BandwidthMonitorStatisticsPool getInstance() {
        if (instance == null) {
            instance = new BandwidthMonitorStatisticsPool();
        }
        return instance;
    }
    
    
	/**
	 * Throwing here keeps the singleton from being duplicated through clone.
	 */
	@Override
	protected final Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException("Clone is not allowed");
	}
	
	@Override
	protected final BandwidthMonitorStatistics createObject(Object parameter) {
		// The parameter is ignored, and with no resetObject or isCompatible override a released
		// object is handed back in the state it was left in.
		return new BandwidthMonitorStatistics();
	}
	
}
