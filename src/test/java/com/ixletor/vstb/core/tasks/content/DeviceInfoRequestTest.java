/*
 * Checks that the storage-info request reports figures for the app's files directory. It writes a
 * 5000-byte file there and runs the request directly on the test thread. It then waits until
 * either callback has fired and compares the reported total, used and video figures against that
 * directory.
 */
package com.ixletor.vstb.core.tasks.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixletor.vstb.download.DownloadTestSupport;
import com.ixletor.vstb.exposed.LibraryManager;
import com.ixletor.vstb.exposed.UserContentManager;
import com.ixletor.vstb.exposed.model.QPError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Storage info: the request UserContentManager.getStorageDirectoryInfo submits, run as the
 * library's worker runs it (the library's start stops before its worker takes requests, see
 * DownloadQueueJobTest), reports the library's storage directory.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoRequestTest extends DownloadTestSupport.LibraryTest {

	@Test
	public void storageInfoCountsTheDownloadedFiles() throws Exception {
		// The file goes into the application's files directory, which the support class also hands
		// the library as its file storage path.
		File storage = LibraryManager.getApplicationContext().getFilesDir();
		try (FileOutputStream video = new FileOutputStream(new File(storage, "video"))) {
			video.write(new byte[5000]);
		}
		// Slot 3 is a flag that only the success callback sets to 1, so the wait below can tell a
		// real success from the zeros the array starts with; slots 0 to 2 hold the total, used and
		// video bytes.
		final long[] figures = new long[4];
		final QPError[] error = new QPError[1];
		new DeviceInfoRequest(new UserContentManager.GetStorageDirectoryInfoListener() {
			@Override
			public void onGetStorageDirectoryInfoSucceeded(long total, long used, long reserved, long usedByVideo, Object tag) {
				figures[0] = total;
				figures[1] = used;
				figures[2] = usedByVideo;
				figures[3] = 1;
			}

			@Override
			public void onGetStorageDirectoryInfoFailed(QPError e, Object tag) {
				error[0] = e;
			}
		}, "tag").run();
		DownloadTestSupport.waitFor(() -> figures[3] == 1 || error[0] != null);

		assertEquals(storage.getTotalSpace(), figures[0]);
		assertTrue(figures[1] > 0 && figures[1] <= figures[0]);
		// The video figure must be at least 5000 because it has to count the file written above;
		// other files in the directory may add to it.
		assertTrue(figures[2] >= 5000);
	}
}
