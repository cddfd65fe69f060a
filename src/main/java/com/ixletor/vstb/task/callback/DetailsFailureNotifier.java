package com.ixletor.vstb.task.callback;

import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;

/**
 * Invokes listener callback to signal that details retrieval could not be started.
 */
class DetailsFailureNotifier implements Runnable {
    final CatalogItemDetailsRequest request;

    DetailsFailureNotifier(CatalogItemDetailsRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        request.detailsListener
                .onRetrieveCatalogItemDetailsFailed(QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_LIBRARY_NOT_RUNNING), request.getContext());
    }
}
