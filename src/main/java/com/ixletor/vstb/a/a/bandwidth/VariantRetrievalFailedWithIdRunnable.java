/*
 * Forwards a retrieval failure reported back to the task to its variantListener. It passes on the
 * requestId that came with that failure instead of the task's context.
 */
package com.ixletor.vstb.a.a.bandwidth;

import com.ixletor.vstb.exposed.model.QPError;

class VariantRetrievalFailedWithIdRunnable implements Runnable {
    final QPError error;
    final Object requestId;
    final VariantRetrievalTask task;

    VariantRetrievalFailedWithIdRunnable(VariantRetrievalTask task, QPError error, Object requestId) {
        this.task = task;
        this.error = error;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        this.task.variantListener.onVariantRetrievalFailed(this.error, this.requestId);
    }
}
