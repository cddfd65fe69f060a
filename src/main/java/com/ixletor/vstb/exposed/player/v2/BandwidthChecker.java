package com.ixletor.vstb.exposed.player.v2;

import com.ixletor.vstb.core.LibraryServiceManager;
import com.ixletor.vstb.a.a.bandwidth.BandwidthCheckTask;
import com.ixletor.vstb.exposed.model.Cancellable;
import com.ixletor.vstb.exposed.model.QPError;

/**
 * Helper class for issuing bandwidth checks
 */
public class BandwidthChecker {

  /**
   * Issues a bandwidth check against the given minimum bandwidth value.
   *
   * @param bandwidthMinimumBps Minimum bandwidth required for the network
   * @param listener The listener callback that will return the result of the bandwidth check
   * @param context An <b>Object</b> that will be passed to the listener that is associated with the request
   * @return A <b>Cancellable</b> reference that will allow the caller to cancel the request.
   */
  public static Cancellable issueBandwidthCheck(long bandwidthMinimumBps, BandwidthCheckListener listener, Object context)
  {
    BandwidthCheckTask task = new BandwidthCheckTask(bandwidthMinimumBps, listener, context);
    LibraryServiceManager.getInstance().submitRequest(task);
    return task;
  }

  /**
   * Interface which should be used and passed into
   * {@link com.ixletor.vstb.exposed.player.v2.BandwidthChecker#issueBandwidthCheck(long, com.ixletor.vstb.exposed.player.v2.BandwidthChecker.BandwidthCheckListener, Object)}
   *
   */
  public static interface BandwidthCheckListener {

    /**
     * Callback called when the bandwidth check has failed.
     * @param error The {@link com.ixletor.vstb.exposed.model.QPError} which will indicate the cause of error
     * @param context An <b>Object</b> associated with the request that was passed into the request method
     */
    void onBandwidthCheckFailed(QPError error, Object context);

    /**
     * Callback called when the bandwidth check has successfully completed.
     * @param bytesTransferred The number of bytes that was transferred in determining the bandwidth check
     * @param duration The time it took to transfer all of the bytes.
     * @param context An <b>Object</b> references associated with the request that was passed into the request method
     */
    void onBandwidthCheckSucceeded(long bytesTransferred, long duration, Object context);
  }

}
