/*
 * Passes an error from VariantRetrievalTask.fail to the task's variantListener, with the task's
 * context as the second argument.
 */
package com.ixletor.vstb.a.a.bandwidth;

import com.ixletor.vstb.exposed.model.QPError;

class VariantRetrievalFailedRunnable implements Runnable {
    final QPError error;
    final VariantRetrievalTask task;

    VariantRetrievalFailedRunnable(VariantRetrievalTask task, QPError error) {
        this.task = task;
        this.error = error;
    }

    @Override
    public void run() {
        this.task.variantListener.onVariantRetrievalFailed(this.error, this.task.getContext());
    }
}
