/*
 * Deletes an item's cached file through CacheFileManager, using the item's content type, and
 * reports success by checking afterwards that the file is gone.
 */
package com.ixletor.vstb.hidden.extensions;

import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.cache.storage.CacheFileManager;
import com.ixletor.vstb.tracking.MediaAsset;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.QueueItem;

public class DefaultRemovalOperation implements IRemoveOperationExtension {

	@Override
	public boolean removeCatalogueItem(ContentItem item) {
		// Catalogue items are located by a key derived from their id, while queue items use their
		// local file path.
		String key = MediaAsset.cacheKeyFor(item.getId());
		int type = item.getType();
		CacheFileManager.removeFile(type, key);
		// Success means the file is absent after removal, so a file that never existed also gives
		// true.
		return !CacheFileManager.fileExists(type, key);
	}

	@Override
	public boolean removeQueueItem(QueueItem item) {
		int counter = DefaultStaleFileRemover.counter;
		String itemUri = item.getLocalFile();
		int type = item.getContentItem().getType();
		CacheFileManager.removeFile(type, itemUri);
		boolean result = !CacheFileManager.fileExists(type, itemUri);
		if (BaseRequest.flag) {
			counter++;
			DefaultStaleFileRemover.counter = counter;
		}
		return result;
	}

}
