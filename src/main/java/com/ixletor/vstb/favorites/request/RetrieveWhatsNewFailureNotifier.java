/*
 * Runnable that reports a failed what's-new retrieval as GENERAL_LIBRARY_NOT_RUNNING.
 * RetrieveWhatsNewRequest runs it through execute when it cannot hand work to a scheduler.
 */
package com.ixletor.vstb.favorites.request;

import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;

class RetrieveWhatsNewFailureNotifier
    implements Runnable
{
	final RetrieveWhatsNewRequest request;
    RetrieveWhatsNewFailureNotifier(RetrieveWhatsNewRequest request){
    	super();
    	this.request = request;
    }

    public void run()
    {
        request.listener.onRetrieveWhatsNewFailed(QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_LIBRARY_NOT_RUNNING), request.getContext());
    }
}
