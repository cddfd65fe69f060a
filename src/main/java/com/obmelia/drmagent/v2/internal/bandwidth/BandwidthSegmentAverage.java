package com.obmelia.drmagent.v2.internal.bandwidth;

/**
 * Objects maintained in an object pool.
 */
public final class BandwidthSegmentAverage {

   /** The real average as seen from user's point of view. (in bytes/second) */
   public long realAverage;
   /** Data transfer rate seen by the receiver over its total operation time. (in bytes/second) */
   public long effectiveAverage;
   /** Number of bytes read during the segment download so far. */
   public long byteCount;

   @Override
   public final String toString() {

      return "BandwidthSegmentAverage{" +
         "_realAverage=" + this.realAverage +
         ", _effectiveAverage=" + this.effectiveAverage +
         ", _byteCount=" + this.byteCount +
         '}';
   }
}
