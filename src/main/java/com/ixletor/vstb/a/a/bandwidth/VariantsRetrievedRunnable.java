/*
 * Hands the list of streaming variants and its requestId, as received by the task, to the task's
 * variantListener. The stored list reference is passed on as it was given.
 */
package com.ixletor.vstb.a.a.bandwidth;

import java.util.ArrayList;

class VariantsRetrievedRunnable implements Runnable {
    final Object requestId;
    final VariantRetrievalTask task;
    final ArrayList variants;

    VariantsRetrievedRunnable(VariantRetrievalTask task, ArrayList variants, Object requestId) {
        this.task = task;
        this.variants = variants;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        this.task.variantListener.onVariantsRetrievalSucceeded(this.variants, this.requestId);
    }
}
