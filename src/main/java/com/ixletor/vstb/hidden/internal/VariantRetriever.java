package com.ixletor.vstb.hidden.internal;

import com.ixletor.vstb.core.LibraryServiceManager;
import com.ixletor.vstb.a.a.bandwidth.VariantRetrievalTask;
import com.ixletor.vstb.exposed.model.Cancellable;
import com.ixletor.vstb.exposed.model.ContentItem;

public class VariantRetriever {

	/**
	 * Retrieves the streaming variants for the content item passed in.
	 * @param contentItem the content item whose variants are retrieved
	 * @param listener called back with list of streaming variants when successful.
	 * @param tag optional tag to pass to the listener
	 * @return the submitted retrieval task, which can be cancelled
	 */
	public static Cancellable getStreamingVariants(ContentItem contentItem, VariantListener listener, Object tag) {
		
		VariantRetrievalTask variantTask = new VariantRetrievalTask(contentItem, listener, tag);
		LibraryServiceManager.getInstance().submitRequest(variantTask);
		return variantTask;
	}
}
