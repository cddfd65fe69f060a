/*
 * Exercises adding an item to the download queue in two ways. One goes through the public
 * DownloadManager call, which depends on the library the shared setup tried to start. The other
 * runs the scheduled task directly on the test thread, which skips the library's worker entirely.
 * Both report through the same listener, which the test polls until a result arrives.
 */
package com.ixletor.vstb.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixletor.vstb.download.queue.callbacks.TaskScheduler;
import com.ixletor.vstb.exposed.DownloadManager;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.QPError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Adding items to the download queue. The library's start stops where the queue database is
 * opened (its name is a hidden string, empty in this copy), so the queue requests an app makes
 * are refused. The rights request that an added item goes through first runs on its own, and
 * fails: the request layer takes every server URL for an https one (the text it looks for is a
 * hidden string), so no request reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadQueueJobTest extends DownloadTestSupport.LibraryTest {

	/**
	 * Records which callback fired; the fields are volatile because the callbacks may run on a
	 * library thread while waitFor polls them from the test thread.
	 */
	private static final class AddListener implements DownloadManager.AddContentItemToQueueListener {
		volatile boolean succeeded;
		volatile QPError error;

		@Override
		public void onAddContentItemToQueueSucceeded(Object tag) {
			succeeded = true;
		}

		@Override
		public void onAddContentItemToQueueFailed(QPError e, Object tag) {
			error = e;
		}
	}

	@Test
	public void queueRequestsFailWhileTheLibraryCannotStart() throws Exception {
		// Precondition for this test: the setup's start must not have reported success, otherwise
		// the refusal below would not follow from a failed start.
		assertFalse(started.started);

		AddListener listener = new AddListener();
		DownloadManager.addContentItemToQueue(new ContentItem("100", "/movies"), listener, "tag");
		DownloadTestSupport.waitFor(() -> listener.error != null || listener.succeeded);
		// If the wait ended with success instead, error is null and this line throws
		// NullPointerException rather than failing the assertion.
		assertEquals(2006, listener.error.getErrorCode());
	}

	@Test
	public void addingAnItemWhoseRightsCannotBeHadReportsTheError() throws Exception {
		AddListener listener = new AddListener();
		// the task addContentItemToQueue submits, run as the library's worker runs it
		new TaskScheduler(new ContentItem("100", "/movies"), listener, "tag").run();
		DownloadTestSupport.waitFor(() -> listener.error != null || listener.succeeded);
		// Only the absence of success is checked, so any error code satisfies this test.
		assertFalse(listener.succeeded);
	}
}
