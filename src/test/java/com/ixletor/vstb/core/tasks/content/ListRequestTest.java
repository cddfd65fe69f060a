/*
 * Checks offline-content removal in two ways. First, a ListRequest for an item is run on the test
 * thread and the test waits for its listener's result. Second,
 * DefaultRemovalOperation.removeCatalogueItem is called directly for items of two types. Both
 * paths first create a file at the path CacheFileManager.resolvePath gives for the item's cache
 * key, so the assertions hold only if removal looks at that same path.
 */
package com.ixletor.vstb.core.tasks.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixletor.vstb.cache.storage.CacheFileManager;
import com.ixletor.vstb.download.DownloadTestSupport;
import com.ixletor.vstb.exposed.UserContentManager;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.extensions.DefaultRemovalOperation;
import com.ixletor.vstb.tracking.MediaAsset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Removing offline content: the request UserContentManager.removeContentItem submits, run as the
 * library's worker runs it (the library's start stops before its worker takes requests, see
 * DownloadQueueJobTest), deletes the item's downloaded file.
 */
@RunWith(RobolectricTestRunner.class)
public class ListRequestTest extends DownloadTestSupport.LibraryTest {

	@Test
	public void removingAnItemDeletesItsDownloadedFile() throws Exception {
		// The file is placed where the primary cache directory keeps the item's key, so it exists
		// before the request runs; the 1000 zero bytes only give it content.
		File downloaded = new File(CacheFileManager.resolvePath(CacheFileManager.TYPE_PRIMARY, MediaAsset.cacheKeyFor("m-100")));
		try (FileOutputStream out = new FileOutputStream(downloaded)) {
			out.write(new byte[1000]);
		}
		// The one-slot array lets the anonymous listener hand back either the success tag or the
		// QPError; the test polls until the slot is no longer null.
		final Object[] result = new Object[1];
		new ListRequest(new ContentItem("m-100", "/movies"), new UserContentManager.RemoveContentItemListener() {
			@Override
			public void onRemoveContentItemSucceeded(Object tag) {
				result[0] = tag;
			}

			@Override
			public void onRemoveContentItemFailed(QPError error, Object tag) {
				result[0] = error;
			}
		}, "tag").run();
		// Polling covers a callback that is delivered after run() returns.
		DownloadTestSupport.waitFor(() -> result[0] != null);

		// Only the success callback stores the tag, so a QPError left in the slot fails this
		// assertion.
		assertEquals("tag", result[0]);
		assertFalse(downloaded.exists());
	}

	@Test
	public void removalOfAnItemsFileTellsSuccessInEachCacheDirectory() throws Exception {
		// type 1 is kept in the primary directory, type 6 in the tertiary one
		for (int type : new int[] { 1, 6 }) {
			ContentItem item = new ContentItem("m-100", "/movies");
			item.setType(type);
			File downloaded = new File(CacheFileManager.resolvePath(type, MediaAsset.cacheKeyFor("m-100")));
			// createNewFile needs the directory to exist. It returns false for a file that is
			// already there, which fails the assertion if an earlier pass left the file behind.
			downloaded.getParentFile().mkdirs();
			assertTrue(downloaded.createNewFile());

			assertTrue(new DefaultRemovalOperation().removeCatalogueItem(item));
			assertFalse(downloaded.exists());
		}
	}
}
