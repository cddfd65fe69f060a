/*
 * Runnable that hands the retrieved items and the request's context to the listener's success
 * callback once the callback queue runs it.
 */
package com.ixletor.vstb.task.callback;

import java.util.ArrayList;

/**
 * Invokes listener callback to signal success.
 */
class ContentsSuccessNotifier implements Runnable {
    final CategoryItemContentsRequest request;
    /**
     * Raw list type; CategoryItemContentsRequest.succeed passes its ArrayList of CatalogItem as
     * is.
     */
    final ArrayList catalogItems;

    ContentsSuccessNotifier(CategoryItemContentsRequest request, ArrayList catalogItems) {
        this.request = request;
        this.catalogItems = catalogItems;
    }

    @Override
    public void run() {
        request.contentsListener.onRetrieveCategoryItemContentsSucceeded(catalogItems, request.getContext());
    }
}
