/*
 * Runnable that reports a failed what's-new retrieval to the request's listener, with the stored
 * QPError and the request's context.
 */
package com.ixletor.vstb.favorites.request;

import com.ixletor.vstb.exposed.model.QPError;

class RetrieveWhatsNewErrorNotifier
    implements Runnable
{
    final RetrieveWhatsNewRequest request;
    final QPError error;
    RetrieveWhatsNewErrorNotifier(RetrieveWhatsNewRequest request, QPError error){
        this.request = request;
        this.error = error;
    }

    public void run()
    {
        // The context comes from the request at the moment this runs.
        request.listener.onRetrieveWhatsNewFailed(error, request.getContext());
    }
}
