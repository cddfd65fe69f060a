package com.ixletor.vstb.a.a.bandwidth;

import com.ixletor.vstb.exposed.model.QPError;

class VariantRetrievalFailedRunnable implements Runnable {
    final QPError val$error;
    final VariantRetrievalTask val$task;

    VariantRetrievalFailedRunnable(VariantRetrievalTask task, QPError error) {
        this.val$task = task;
        this.val$error = error;
    }

    @Override
    public void run() {
        this.val$task.variantListener.onVariantRetrievalFailed(this.val$error, this.val$task.getContext());
    }
}
