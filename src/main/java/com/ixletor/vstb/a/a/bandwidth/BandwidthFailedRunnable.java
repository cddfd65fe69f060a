/*
 * Tells the bandwidth check task's listener that the check failed because the library is not
 * running, building the error from the GENERAL_LIBRARY_NOT_RUNNING code at run time.
 */
package com.ixletor.vstb.a.a.bandwidth;

import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;

class BandwidthFailedRunnable implements Runnable {
    final BandwidthCheckTask task;

    BandwidthFailedRunnable(BandwidthCheckTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.listener.onBandwidthCheckFailed(QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_LIBRARY_NOT_RUNNING), this.task.getContext());
    }
}
