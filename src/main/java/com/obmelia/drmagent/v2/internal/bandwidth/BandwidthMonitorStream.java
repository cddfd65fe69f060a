package com.obmelia.drmagent.v2.internal.bandwidth;

import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.pool.ObjectPool;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A bandwidth measuring stream. The stream behaves as a stream wrapper but records the reads in a {@link BandwidthCounter}. After the stream is closed, the
 * {@link #statistics} field contains the bandwidth statistics.
 * 
 * This class is not thread safe.
 */
public final class BandwidthMonitorStream extends FilterInputStream {
   /** The result statistics of the bandwidth measurement. */
   public BandwidthMonitorStatistics statistics;

   /** URL of the resource being read. */
   private URL url;

   /** Bandwidth counter object */
   private BandwidthCounter counter;

   public BandwidthMonitorStream(InputStream inputStream, URL url) {
      super(inputStream);
      this.url = url;
      this.counter = (BandwidthCounter) ObjectPool.getBandwidthMonitorPool().acquire();
   }

   /**
    * Uses the underlying input stream's method and does the bandwidth math before returning the number of bytes read.
    * 
    * {@inheritDoc}
    */
   @Override
   public final int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
      final long startTime = System.currentTimeMillis();
      final long startNanoTime = System.nanoTime();
      // proxy the read operation to actual stream
      final int size = super.read(buffer, byteOffset, byteCount);
      final long endNanoTime = System.nanoTime();
      final long endTime = System.currentTimeMillis();

      if (size >= 0) {
         // technically, we read 'size' bytes in 'interval' period of time
         BandwidthCounter counter = this.counter;
         // nanoTime measures the read duration because it is monotonic, while currentTimeMillis
         // supplies the wall-clock start and end stamps used for the real throughput.
         final long interval = endNanoTime - startNanoTime;
         counter.sampleCount++;
         counter.byteCount += size;
         if (counter.startTime < 0) {
            counter.startTime = startTime;
         }
         counter.endTime = endTime;
         counter.operationTime += interval;
      }
      return size;
   }

   /**
    * Converts the measured values to statistics and returns the internal counter to the pool.
    * 
    * {@inheritDoc}
    */
   @Override
   public final void close() throws IOException {
      BandwidthCounter counter = this.counter;
      URL url = this.url;
      BandwidthMonitorStatistics result;
      // Both error branches record zeros, so statistics is never null after close. The counter is
      // reset only on the success branch.
      if (counter.sampleCount == 0) {
         DRMUtilities.logError("BandwidthMonitor", "No samples to return");
         result = new BandwidthMonitorStatistics();
         result.set(url, 0, 0L, 0L, 0L, 0L);
      }
      else if (counter.operationTime <= 0) {
         DRMUtilities.logError("BandwidthMonitor", "Could not get the average rate calculated over zero operation time (no data samples?)");
         result = new BandwidthMonitorStatistics();
         result.set(url, 0, 0L, 0L, 0L, 0L);
      }
      else {
         result = new BandwidthMonitorStatistics();
         result.set(url, counter.sampleCount, counter.byteCount, counter.operationTime, counter.startTime, counter.endTime);
         counter.reset();
      }
      this.statistics = result;
      // The counter is returned to the pool and cleared, so calling read or close again after
      // close fails with a NullPointerException.
      ObjectPool.getBandwidthMonitorPool().release(this.counter);
      this.counter = null;
      super.close();
   }
}
