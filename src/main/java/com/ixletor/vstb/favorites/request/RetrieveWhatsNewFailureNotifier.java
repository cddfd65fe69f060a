package com.ixletor.vstb.favorites.request;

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
        request.listener.onRetrieveWhatsNewFailed(QPErrorFactory.getQPErrorFromCode(2006), request.getContext());
    }
}
