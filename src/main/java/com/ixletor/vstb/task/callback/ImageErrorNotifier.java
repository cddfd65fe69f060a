/*
 * Runnable that reports a failed image retrieval to the request's listener, passing the stored
 * error and the request's context when the callback queue runs it.
 */
package com.ixletor.vstb.task.callback;

import com.ixletor.vstb.exposed.model.QPError;

/**
 * Invokes listener callback to signal that image retrieval failed.
 */
class ImageErrorNotifier implements Runnable {
    final CatalogItemImageRequest request;
    final QPError error;

    ImageErrorNotifier(CatalogItemImageRequest request, QPError error) {
        this.request = request;
        this.error = error;
    }

    @Override
    public void run() {
        // The error comes from CatalogItemImageRequest.fail.
        request.imageListener.onRetrieveCatalogItemImageFailed(error, request.getContext());
    }
}
