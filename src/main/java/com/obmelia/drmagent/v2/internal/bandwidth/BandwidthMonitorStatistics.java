package com.obmelia.drmagent.v2.internal.bandwidth;

import com.obmelia.drmagent.v2.internal.pool.ObjectPool;

import java.net.URL;
import java.util.List;

/**
 * Statistics of a single bandwidth measurement.
 */
public final class BandwidthMonitorStatistics {

   /** Identifier of the requested resource (segment path). */
   public URL url;
   /** Number of samples. */
   public int samplesCount;
   /** Size of content read so far (in bytes). */
   public long byteCount;
   /** Combined time spent reading data (in nanoseconds). */
   public long operationTime;
   /** Timestamp marking the beginning of the operation. (in milliseconds) */
   public long startTime;
   /** Timestamp marking the end of the operation. (in milliseconds). */
   public long endTime;

   /**
    * Copies the values as given without checking them, so callers pass zeros for a measurement
    * that did not produce usable data.
    */
   public final void set(URL relativeUrl, int sampleCount, long byteCount, long operationTimeSpent, long startTime, long endTime) {
      this.url = relativeUrl;
      this.samplesCount = sampleCount;
      this.byteCount = byteCount;
      this.operationTime = operationTimeSpent;
      this.startTime = startTime;
      this.endTime = endTime;
   }

   /**
    * The real duration is wall-clock time in milliseconds between the first and last read. The
    * effective duration is the summed nanosecond read time, so both are converted to seconds.
    */
   private float measure(final boolean calculateRealThroughput) {
      float value;
      if (calculateRealThroughput) {
         value = ((this.endTime - this.startTime) / (1000f));
      }
      else {
         value = (this.operationTime / (1000f * 1000f * 1000f));
      }
      return value;
   }

   public static BandwidthSegmentAverage computeAverage(final List<BandwidthMonitorStatistics> streamStatistics) {
      float streamRealSeconds = 0, streamEffectiveSeconds = 0;
      long streamByteCount = 0;
      for (BandwidthMonitorStatistics statistics : streamStatistics) {
         streamByteCount += statistics.byteCount;
         streamRealSeconds += statistics.measure(true);
         streamEffectiveSeconds += statistics.measure(false);
      }

      // Float division by zero seconds gives Infinity or NaN, and Math.round turns these into
      // Long.MAX_VALUE or 0. This happens for an empty list or for statistics that were all zeros.
      final long realAvg = Math.round(streamByteCount / streamRealSeconds);
      final long effectiveAvg = Math.round(streamByteCount / streamEffectiveSeconds);
      // The returned object comes from a pool, so the caller owns it and it carries no fields from
      // earlier use other than the three set below.
      final BandwidthSegmentAverage returnValue = (BandwidthSegmentAverage) ObjectPool.getBandwidthSegmentAveragePool().acquire();
      returnValue.realAverage = realAvg;
      returnValue.effectiveAverage = effectiveAvg;
      returnValue.byteCount = streamByteCount;
      return returnValue;
   }

   @Override
   public final String toString() {
      return "BandwidthMonitorStatistics{" +
         "URL=" + this.url +
         ", _samplesCount=" + this.samplesCount +
         ", byteCount=" + this.byteCount +
         ", operationTime=" + this.operationTime +
         ", startTime=" + this.startTime +
         ", endTime=" + this.endTime +
         '}';
   }
}
