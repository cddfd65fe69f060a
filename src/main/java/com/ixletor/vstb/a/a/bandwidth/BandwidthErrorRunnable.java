/*
 * Delivers a stored QPError to the bandwidth check task's listener, together with that task's
 * context, when the posted runnable runs.
 */
package com.ixletor.vstb.a.a.bandwidth;

import com.ixletor.vstb.exposed.model.QPError;

class BandwidthErrorRunnable implements Runnable {
    final QPError error;
    final BandwidthCheckTask task;

    BandwidthErrorRunnable(BandwidthCheckTask task, QPError error) {
        this.task = task;
        this.error = error;
    }

    @Override
    public void run() {
        this.task.listener.onBandwidthCheckFailed(this.error, this.task.getContext());
    }
}
