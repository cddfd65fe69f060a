package com.ixletor.vstb.a.a.bandwidth;

import java.util.ArrayList;

class VariantsRetrievedRunnable implements Runnable {
    final Object val$requestId;
    final VariantRetrievalTask val$task;
    final ArrayList val$variants;

    VariantsRetrievedRunnable(VariantRetrievalTask task, ArrayList variants, Object requestId) {
        this.val$task = task;
        this.val$variants = variants;
        this.val$requestId = requestId;
    }

    @Override
    public void run() {
        this.val$task.variantListener.onVariantsRetrievalSucceeded(this.val$variants, this.val$requestId);
    }
}
