/*
 * Runnable that tells the request's listener its contents retrieval could not go ahead, queued by
 * CategoryItemContentsRequest.run through execute.
 */
package com.ixletor.vstb.task.callback;

import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;

/**
 * Invokes listener callback to signal that contents retrieval could not be started.
 */
class ContentsFailureNotifier implements Runnable {
    final CategoryItemContentsRequest request;

    ContentsFailureNotifier(CategoryItemContentsRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        // A fresh GENERAL_LIBRARY_NOT_RUNNING error is built each time it runs, with the request's
        // context.
        request.contentsListener
                .onRetrieveCategoryItemContentsFailed(QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_LIBRARY_NOT_RUNNING), request.getContext());
    }
}
