/*
 * Runnable that hands the retrieved catalog item and the request's context to the listener's
 * success callback once the callback queue runs it.
 */
package com.ixletor.vstb.task.callback;

import com.ixletor.vstb.exposed.model.CatalogItem;

/**
 * Invokes listener callback to signal success.
 */
class DetailsSuccessNotifier implements Runnable {
    final CatalogItemDetailsRequest request;
    /**
     * The item passed to CatalogItemDetailsRequest.succeed, which need not be the item the request
     * was created for.
     */
    final CatalogItem catalogItem;

    DetailsSuccessNotifier(CatalogItemDetailsRequest request, CatalogItem catalogItem) {
        this.request = request;
        this.catalogItem = catalogItem;
    }

    @Override
    public void run() {
        request.detailsListener.onRetrieveCatalogItemDetailsSucceeded(catalogItem, request.getContext());
    }
}
