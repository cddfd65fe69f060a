/*
 * Runnable that hands the retrieved bitmap and the request's context to the listener's success
 * callback once the callback queue runs it.
 */
package com.ixletor.vstb.task.callback;

import android.graphics.Bitmap;

/**
 * Invokes listener callback to signal success.
 */
class ImageSuccessNotifier implements Runnable {
    final CatalogItemImageRequest request;
    final Bitmap bitmap;

    ImageSuccessNotifier(CatalogItemImageRequest request, Bitmap bitmap) {
        this.request = request;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // The bitmap is the one passed to CatalogItemImageRequest.succeed.
        request.imageListener.onRetrieveCatalogItemImageSucceeded(bitmap, request.getContext());
    }
}
