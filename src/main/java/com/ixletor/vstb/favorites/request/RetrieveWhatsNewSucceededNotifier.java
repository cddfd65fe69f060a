/*
 * Runnable that delivers a what's-new result: it hands the stored content items and the request's
 * context to the listener.
 */
package com.ixletor.vstb.favorites.request;

import java.util.List;

class RetrieveWhatsNewSucceededNotifier
    implements Runnable
{
    final RetrieveWhatsNewRequest request;
    /**
     * Raw List, so it can hold either the typed response list or an empty untyped ArrayList.
     */
    final List contentItems;
    RetrieveWhatsNewSucceededNotifier(RetrieveWhatsNewRequest request, List contentItems){
        this.request = request;
        this.contentItems = contentItems;
    }

    public void run()
    {
        request.listener.onRetrieveWhatsNewSucceeded(contentItems, request.getContext());
    }
}
