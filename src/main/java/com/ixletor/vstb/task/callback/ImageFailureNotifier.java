package com.ixletor.vstb.task.callback;

import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;

/**
 * Invokes listener callback to signal that image retrieval could not be started.
 */
class ImageFailureNotifier implements Runnable {
    final CatalogItemImageRequest request;

    ImageFailureNotifier(CatalogItemImageRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        request.imageListener
                .onRetrieveCatalogItemImageFailed(QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_LIBRARY_NOT_RUNNING), request.getContext());
    }
}
