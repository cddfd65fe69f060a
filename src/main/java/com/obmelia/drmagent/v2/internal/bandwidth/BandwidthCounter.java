package com.obmelia.drmagent.v2.internal.bandwidth;

/**
 * Internal storage during bandwidth measurements. Used by {@link BandwidthMonitorStream} but maintained in an object pool.
 */
public final class BandwidthCounter {

   /**
    * A startTime of -1 means no read has completed yet. BandwidthMonitorStream sets it only from
    * the first successful read.
    */
   int sampleCount = 0;
   long startTime = -1;
   long endTime = -1;
   long byteCount = 0;
   long operationTime = 0;

   /**
    * Clears the counters.
    */
   public final void reset() {
      sampleCount = 0;
      startTime = -1;
      endTime = -1;
      byteCount = 0;
      operationTime = 0;
   }
}
