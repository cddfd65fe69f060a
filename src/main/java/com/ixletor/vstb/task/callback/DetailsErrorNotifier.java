/*
 * Runnable that reports a failed details retrieval to the request's listener, passing the stored
 * error and the request's context when the callback queue runs it.
 */
package com.ixletor.vstb.task.callback;

import com.ixletor.vstb.exposed.model.QPError;

/**
 * Invokes listener callback to signal that details retrieval failed.
 */
class DetailsErrorNotifier implements Runnable {
    final CatalogItemDetailsRequest request;
    final QPError error;

    DetailsErrorNotifier(CatalogItemDetailsRequest request, QPError error) {
        this.request = request;
        this.error = error;
    }

    @Override
    public void run() {
        // Uses the error given by CatalogItemDetailsRequest.fail, not the not-running error built
        // by DetailsFailureNotifier.
        request.detailsListener.onRetrieveCatalogItemDetailsFailed(error, request.getContext());
    }
}
