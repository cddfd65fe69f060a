package com.obmelia.drmagent.v2.internal.bandwidth;

import com.obmelia.drmagent.v2.internal.DRMUtilities;

import java.util.LinkedList;

/**
 * Computes moving average for bandwidth measurements.
 * 
 * This makes use of moving average mechanism with moving window. Additionally it applies some heuristics thresholds in order to reduce disturbing high and low spikes in moving average
 * caused by temporary boosts / drops in bandwidth throughput.
 */
public final class BandwidthCalculator {

   /** Multiplier applied to {@link #average} when it is returned. */
   public float multiplier = 1.0f;

   /*
    * Initial guess of throughput, used to fill the window when the first throughput is seen.
    */
   public long initialThroughput;

   /**
    * The classification of a sample.
    */
   private static enum State {
      NORMAL,
      SPIKE,
      DROP
   }

   /**
    * A single sample of bandwidth measurement. The {@link Sample} is also used to denote the state of sample (normal / spike / drop).
    */
   private static final class Sample {
      private long throughput;
      private State state;

      private Sample(long throughput, State state) {
         this.throughput = throughput;
         this.state = state;
      }
   }

   /** List of samples as measured (sliding window, size {@link #windowSize}). */
   private LinkedList<Sample> samples = new LinkedList<Sample>();
   /** List of measurements which were potentially detected as spike (sliding window, size {@link #minSpikeCount}). */
   private LinkedList<Sample> spikes = new LinkedList<Sample>();
   /** List of measurements which were potentially detected as drop (sliding window, size {@link #minDropCount}). */
   private LinkedList<Sample> drops = new LinkedList<Sample>();

   /** The size of the {@link #samples} moving window. */
   public int windowSize = 7;
   /** The minimum threshold over {@link #average} to signal a spike. */
   public int spikeThresholdPercent = 30;
   /** Number of consecutive spikes to signal positive burst in bandwidth and for samples to be then used to calculate moving average again. */
   public int minSpikeCount = 2;
   /** The spike weight moderates the value of the spike which was picked within one window. */
   public float spikeWeight = 0.95f;

   /** The minimum threshold under {@link #average} to signal a drop. */
   public int dropThresholdPercent = 20;
   /** Number of consecutive drops to signal negative burst in bandwidth and for samples to be then used to calculate moving average again. */
   public int minDropCount = 2;

   /* Current moving average. */
   private long average = 0;

   public BandwidthCalculator() {
   }

   /**
    * Flow: order is important in the method + if-else clause below.
    * 
    * @param throughput measured throughput
    * @return calculated average throughput
    */
   public final long addThroughput(long throughput) {
      DRMUtilities.logDebug("BandwidthCalculator", "Processing new throughput: %d (current average %d)", throughput, getAverageThroughput());
      // first throughput seen? -> initialize
      boolean calculateAverage = false;
      Sample currentSample;
      // A zero average is the marker for "nothing seen yet", so a stream whose real average rounds
      // down to zero starts over here on every call.
      if (average == 0) {
         Sample initialSample = new Sample(initialThroughput, State.NORMAL);
         // The window is pre-filled with the initial guess so the first average is damped.
         // Example: windowSize 7, initialThroughput 1000 and a first throughput of 8000 give
         // (6*1000 + 8000) / 7 = 2000 once the oldest entry is trimmed.
         for (int i = 0; i < windowSize; i++) {
            samples.add(initialSample);
         }
         currentSample = new Sample(throughput, State.NORMAL);
         samples.add(currentSample);
         calculateAverage = true;
      }
      else {
         // second or other throughput
         State state = State.NORMAL;

         // calculate threshold for detecting spikes and drops
         long spikeThreshold = average * (this.spikeThresholdPercent + 100) / 100;
         long dropThreshold = average * (100 - this.dropThresholdPercent) / 100;

         // The spike test runs first and uses >=, while the drop test uses strict <, so a
         // throughput equal to the drop threshold counts as normal.
         if (throughput >= spikeThreshold) {
            state = State.SPIKE;
         }
         else if (throughput < dropThreshold) {
            state = State.DROP;
         }
         currentSample = new Sample(throughput, state);

         // now decide what to do with each state
         switch (currentSample.state) {
         case NORMAL:
            // Any normal sample breaks a run of spikes or drops, so the anomaly lists only ever
            // hold consecutive samples.
            resetAnomalies();
            samples.add(currentSample);
            calculateAverage = true;
            break;
         case SPIKE:
            spikes.add(currentSample);
            if (spikes.size() >= this.minSpikeCount) {
               // Found several consecutive spikes -> moderate the lowest of them and fill the sliding window with it
               Sample min = spikes.poll();
               for (Sample sample : spikes) {
                  if (sample.throughput < min.throughput) {
                     min = sample;
                  }
               }
               // The lowest spike is pulled toward the old average. Example: min 2000, average
               // 1000, weight 0.95 give 1950. The int cast limits the result to the int range.
               int spikeValue = (int) (min.throughput * this.spikeWeight + (1f - this.spikeWeight) * average);
               DRMUtilities.logDebug("BandwidthCalculator", "Spike of %d moderated to %d using the current average %d and the spike weight of %f", min.throughput,
                  spikeValue, average, spikeWeight);
               Sample newSample = new Sample(spikeValue, State.NORMAL);
               // remove all samples and add the moderated one, to enforce recalculation of moving average withing the next step
               samples.clear();
               for (int i = 0; i < this.windowSize; i++) {
                  samples.add(newSample);
               }
               resetAnomalies();
               DRMUtilities.logDebug("BandwidthCalculator", "The network traffic just improved with %d percents.", percentDeviation(average, spikeValue));
               calculateAverage = true;
            }
            else {
               DRMUtilities.logDebug("BandwidthCalculator", "The network traffic is unstable: SPIKE detected with %d percents over current throughput.",
                  percentDeviation(average, currentSample.throughput));
            }
            break;
         case DROP:
            drops.add(currentSample);
            if (drops.size() >= this.minDropCount) {
               // Found several consecutive drops -> restart the sliding window from the lowest of them
               Sample min = drops.poll();
               for (Sample sample : drops) {
                  if (sample.throughput < min.throughput) {
                     min = sample;
                  }
               }
               min.state = State.NORMAL;
               // After a run of drops the window restarts with one sample, so the next average
               // equals the lowest drop and later normal samples build the window up again.
               samples = new LinkedList<Sample>();
               samples.add(min);
               resetAnomalies();
               DRMUtilities.logDebug("BandwidthCalculator", "The network traffic just improved with %d percents.", percentDeviation(average, min.throughput));
               calculateAverage = true;
            }
            else {
               DRMUtilities.logDebug("BandwidthCalculator", "The network traffic is unstable: DROP detected with %d percents under current throughput.",
                  percentDeviation(average, currentSample.throughput));
            }
            break;
         default:
            // should not happen
            DRMUtilities.logError("BandwidthCalculator", "Impossible state reached: " + currentSample.state);
            break;
         }
      }
      if (calculateAverage) {
         // Trimming from the head drops the oldest samples. During initialization this removes one
         // of the windowSize seed copies.
         while (samples.size() > windowSize) {
            samples.remove();
         }
         long avg = 0;
         for (Sample sample : samples) {
            avg += sample.throughput;
         }
         // samples is never empty at this point, because every path that sets calculateAverage
         // first adds at least one sample.
         average = avg / samples.size();
         DRMUtilities.logDebug("BandwidthCalculator", "Calculated new average network throughput: %d", getAverageThroughput());
      }
      return getAverageThroughput();
   }

   /**
    * Returns percentual deviation of {@code value} from {@code baseline}.
    * 
    * @param baseline the baseline value
    * @param value to be diffed from baseline;
    * @return percentual deviation, or -1 if the baseline is zero
    */
   private static int percentDeviation(long baseline, long value) {
      // The result is an absolute value, so callers cannot tell a rise from a fall. A zero
      // baseline returns -1 instead of dividing by zero.
      int deviation = -1;
      if (baseline != 0) {
         deviation = (int) ((value - baseline) * 100f / baseline);
         if (deviation < 0) {
            deviation *= -1;
         }
      }
      return deviation;
   }

   /**
    * Clears all drops and spikes from the calculator.
    */
   private void resetAnomalies() {
      boolean anomaliesRemoved = false;
      if (spikes.size() != 0) {
         spikes.clear();
         anomaliesRemoved = true;
      }
      if (drops.size() != 0) {
         drops.clear();
         anomaliesRemoved = true;
      }
      if (anomaliesRemoved) {
         DRMUtilities.logDebug("BandwidthCalculator", "The network traffic is normal again.");
      }
   }

   /**
    * Returns maintained average throughput.
    * 
    * @return average throughput.
    */
   public final long getAverageThroughput() {
      // The multiplier only scales the returned value. The stored average and the spike and drop
      // thresholds always use the unscaled value.
      return (long) (average * multiplier);
   }

   /**
    * Resets internal counters.
    */
   public final void reset() {
      // Setting average to zero makes the next addThroughput call re-seed the window with
      // initialThroughput.
      average = 0;
      // clear the input
      samples.clear();
      // clear the possible bursts (spikes, drops)
      drops.clear();
      spikes.clear();
   }
}
