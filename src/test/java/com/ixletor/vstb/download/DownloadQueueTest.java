/*
 * Checks how DownloadQueue reorders its items under moveToBack, moveUp, moveDown and moveToFront.
 * It also checks which item nextItem picks: the first item in queue order whose status is QUEUED,
 * passing over paused items. Each step asserts the whole order as a string of ids and then the
 * next item.
 */
package com.ixletor.vstb.download;

import static org.junit.Assert.assertEquals;

import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.exposed.model.QueueItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The order in which the download queue hands out its items, as moves change it.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest {

	/**
	 * Grants rights for every item and never refreshes, so nextItem's choice depends only on order
	 * and status.
	 */
	private static final DownloadRightsChecker RIGHTS_HELD = new DownloadRightsChecker() {
		@Override
		public void refreshRights() {
		}

		@Override
		public boolean checkRights(QueueItem item, boolean refresh, String reason) {
			return true;
		}

		@Override
		public QPError getContext() {
			return null;
		}
	};

	private static QueueItem item(String id, QueueItem.Status status) {
		QueueItem item = new QueueItem(new ContentItem(id, "/movies"), null, null, 1, false);
		item.setStatus(status);
		return item;
	}

	/**
	 * Concatenates the ids in queue order, so with one-character ids the string spells the order;
	 * for example, items 2, 3, 1 give "231".
	 */
	private static String ids(ArrayList<QueueItem> items) {
		StringBuilder ids = new StringBuilder();
		for (QueueItem item : items) {
			ids.append(item.getContentId());
		}
		return ids.toString();
	}

	@Test
	public void nextItemFollowsTheQueueOrderAndSkipsPausedItems() {
		DownloadQueue queue = new DownloadQueue(RIGHTS_HELD);
		queue.addItem(item("1", QueueItem.Status.QUEUED));
		queue.addItem(item("2", QueueItem.Status.PAUSED));
		queue.addItem(item("3", QueueItem.Status.QUEUED));
		assertEquals("1", queue.nextItem().getContentId());

		// Starting from 123, moving 1 to the back gives 231; 2 is paused, so the next queued item
		// is 3.
		queue.moveToBack("1");
		assertEquals("231", ids(queue.snapshot()));
		assertEquals("3", queue.nextItem().getContentId());

		// moveUp swaps 1 with the item before it, so 231 becomes 213 and 1 is now the first queued
		// item.
		queue.moveUp("1");
		assertEquals("213", ids(queue.snapshot()));
		assertEquals("1", queue.nextItem().getContentId());

		// moveDown turns 213 into 123, then moveToFront pulls 3 ahead to give 312.
		queue.moveDown("2");
		queue.moveToFront("3");
		assertEquals("312", ids(queue.snapshot()));
		assertEquals("3", queue.nextItem().getContentId());
	}
}
