package com.ixletor.vstb.a.a.bandwidth;

import com.ixletor.vstb.exposed.model.QPError;

class VariantRetrievalFailedWithIdRunnable implements Runnable {
    final QPError val$error;
    final Object val$requestId;
    final VariantRetrievalTask val$task;

    VariantRetrievalFailedWithIdRunnable(VariantRetrievalTask task, QPError error, Object requestId) {
        this.val$task = task;
        this.val$error = error;
        this.val$requestId = requestId;
    }

    @Override
    public void run() {
        this.val$task.variantListener.onVariantRetrievalFailed(this.val$error, this.val$requestId);
    }
}
