/*
 * Runs DefaultDownloadOperation.downloadQueueItem synchronously against local HTTP servers and
 * checks which HttpDownloadTaskListener callbacks fire and what ends up in the item's local file.
 * setUp loads the expected bytes from the media file the inherited server serves. queued builds a
 * QueueItem with that size, DOWNLOADING status and a path in primary cache storage. The resume
 * tests first seed the local file with the first 10001 bytes. One resumes against the inherited
 * server; the other uses a server that answers every request with status 200 and the whole file.
 */
package com.ixletor.vstb.hidden.extensions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ixletor.vstb.cache.storage.CacheFileManager;
import com.ixletor.vstb.download.DownloadTestSupport;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.QueueItem;
import com.ixletor.vstb.hidden.internal.HttpDownloadTaskListener;
import com.ixletor.vstb.tracking.MediaAsset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import com.sun.net.httpserver.HttpServer;

import stubs.server.vstb.MediaAndRights;

/**
 * The library's download operation fetches a queued item's file from the VSTB server's stand-in
 * into the library's storage, as the download manager's worker runs it. The library is started
 * as an app starts it, for its storage paths.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultDownloadOperationTest extends DownloadTestSupport.LibraryTest {

	private byte[] served;

	@Before
	public void setUp() throws Exception {
		served = Files.readAllBytes(new File(MediaAndRights.MEDIA_DIR, "m-100.bin").toPath());
	}

	/** Records what the operation tells the download manager. */
	private static final class Recorder implements HttpDownloadTaskListener {
		QueueItem begun;
		QueueItem completed;
		long completedBytes;
		QueueItem localFileError;
		int failedCode;

		@Override
		public void onDownloadBegin(QueueItem queueItem) {
			begun = queueItem;
		}

		@Override
		public void updateProgress(QueueItem queueItem, long downloadRate, long bytesRemaining, long bytesTotal) {
		}

		@Override
		public void onDownloadComplete(QueueItem queueItem, long totalDownloadTime) {
			completed = queueItem;
			// The test compares this second argument with the served byte count, so it is kept
			// here as a byte count.
			completedBytes = totalDownloadTime;
		}

		@Override
		public void onDownloadFailed(QueueItem queueItem, Throwable exception, int httpResponseCode) {
			failedCode = httpResponseCode;
		}

		@Override
		public void onSDCardFull(QueueItem queueItem) {
		}

		@Override
		public void onLocalFileError(QueueItem queueItem) {
			localFileError = queueItem;
		}

		@Override
		public void onConnectionLoss() {
		}
	}

	/** An item as the download manager queues it: its file in the storage, its size, downloading. */
	private QueueItem queued(String localFile) {
		// The URL is built from the inherited server's port, so each test reaches the served
		// m-100.bin file.
		return queued("http://127.0.0.1:" + server.getPort() + MediaAndRights.MEDIA_PATH + "m-100.bin", localFile);
	}

	private QueueItem queued(String url, String localFile) {
		QueueItem item = new QueueItem(new ContentItem("m-100", "/movies"), url, localFile, 1, false);
		item.setFileSize(served.length);
		item.setStatus(QueueItem.Status.DOWNLOADING);
		return item;
	}

	private static String storageFile() {
		return CacheFileManager.resolvePath(CacheFileManager.TYPE_PRIMARY, MediaAsset.cacheKeyFor("m-100"));
	}

	@Test
	public void downloadCompletesToALocalFileOfTheServedBytes() throws Exception {
		QueueItem item = queued(storageFile());
		Recorder recorder = new Recorder();
		new DefaultDownloadOperation().downloadQueueItem(item, recorder);

		assertSame(item, recorder.begun);
		assertSame(item, recorder.completed);
		// The value reported on completion must equal the served file's length.
		assertEquals(served.length, recorder.completedBytes);
		// The local file must match the served bytes exactly.
		assertArrayEquals(served, Files.readAllBytes(new File(item.getLocalFile()).toPath()));
	}

	@Test
	public void interruptedDownloadResumesFromItsPartialFile() throws Exception {
		assertResumedToTheServedBytes(queued(storageFile()));
	}

	/** Downloads the item over a partial file of its first bytes, and checks the whole file. */
	private void assertResumedToTheServedBytes(QueueItem item) throws Exception {
		try (FileOutputStream partial = new FileOutputStream(item.getLocalFile())) {
			// The first 10001 bytes form the partial file; the download must supply the rest
			// without repeating or skipping any bytes.
			partial.write(Arrays.copyOf(served, 10001));
		}
		Recorder recorder = new Recorder();
		new DefaultDownloadOperation().downloadQueueItem(item, recorder);

		assertSame(item, recorder.completed);
		// Byte equality with the served data catches both a duplicated prefix and a gap after the
		// resume point.
		assertArrayEquals(served, Files.readAllBytes(new File(item.getLocalFile()).toPath()));
	}

	@Test
	public void resumeFromAServerThatIgnoresTheRangeStartsTheFileOver() throws Exception {
		HttpServer whole = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		whole.createContext("/", exchange -> {
			// This server ignores any Range header and always answers with status 200 and the
			// whole body, so a resume must discard the partial file instead of appending to it.
			exchange.sendResponseHeaders(200, served.length);
			exchange.getResponseBody().write(served);
			exchange.close();
		});
		whole.start();
		try {
			assertResumedToTheServedBytes(queued("http://127.0.0.1:" + whole.getAddress().getPort() + "/m-100.bin", storageFile()));
		} finally {
			// stop(0) closes the extra server at once, even when the assertion throws.
			whole.stop(0);
		}
	}

	@Test
	public void fileThatCannotBeWrittenIsALocalFileError() throws Exception {
		// Using the storage file path as a directory gives a path whose parent does not exist, so
		// the output file cannot be opened.
		QueueItem item = queued(new File(storageFile(), "missing-directory/m-100").getPath());
		Recorder recorder = new Recorder();
		new DefaultDownloadOperation().downloadQueueItem(item, recorder);

		assertSame(item, recorder.localFileError);
		assertNull(recorder.completed);
		// failedCode stays 0 because onDownloadFailed is never called; the problem is reported
		// only through onLocalFileError.
		assertEquals(0, recorder.failedCode);
	}
}
