/*
 * Runnable that reports a failed contents retrieval to the request's listener, passing the stored
 * error and the request's context when the callback queue runs it.
 */
package com.ixletor.vstb.task.callback;

import com.ixletor.vstb.exposed.model.QPError;

/**
 * Invokes listener callback to signal that contents retrieval failed.
 */
class ContentsErrorNotifier implements Runnable {
    final CategoryItemContentsRequest request;
    final QPError error;

    ContentsErrorNotifier(CategoryItemContentsRequest request, QPError error) {
        this.request = request;
        this.error = error;
    }

    @Override
    public void run() {
        // Uses the error given by CategoryItemContentsRequest.fail, unlike the not-running error
        // built by ContentsFailureNotifier.
        request.contentsListener.onRetrieveCategoryItemContentsFailed(error, request.getContext());
    }
}
