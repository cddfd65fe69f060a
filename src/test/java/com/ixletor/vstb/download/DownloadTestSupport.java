/*
 * Provides the harness for tests that need the library running. LibraryTest starts a VSTB server
 * and the library against it before each test and stops both afterwards. startLibrary passes the
 * server URL and fixed user, carrier and storage parameters to LibraryManager.start, then builds
 * the service from the intent that call queued. It then blocks on the library's start thread and
 * drains the main looper so listener callbacks have been delivered before it returns. waitFor is
 * the polling loop the tests use for asynchronous callbacks.
 */
package com.ixletor.vstb.download;

import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ixletor.vstb.exposed.LibraryManager;
import com.ixletor.vstb.exposed.VstbService;
import com.ixletor.vstb.exposed.model.LibraryInitializationParameters;
import com.ixletor.vstb.exposed.model.QPError;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import stubs.server.vstb.VstbServer;

/**
 * Starts the library as an app does (LibraryManager.start), with downloads on, against the VSTB
 * server's stand-in; Android's part (creating and starting the service) is done here. The start
 * runs on the library's start thread, which this waits for.
 */
public final class DownloadTestSupport {

	/**
	 * A predicate that waitFor evaluates again on each poll.
	 */
	public interface Condition {
		boolean met();
	}

	/**
	 * Records the library listener's outcome; the fields are volatile because the start thread may
	 * write them while the test thread reads them.
	 */
	public static final class Started implements LibraryManager.LibraryListener {
		volatile boolean started;
		volatile QPError error;

		@Override
		public void onLibraryStarted() {
			started = true;
		}

		@Override
		public void onLibraryStopped() {
		}

		@Override
		public void onLibraryError(QPError e) {
			error = e;
		}

		@Override
		public void onNewVersionAvailable(boolean isMandatory, String newAppVersion, String newSdkVersion) {
		}
	}

	/**
	 * A test that runs with the VSTB server's stand-in and the library started against it, both
	 * stopped after it.
	 */
	public abstract static class LibraryTest {
		protected VstbServer server;
		protected Started started;

		@Before
		public void startServerAndLibrary() throws Exception {
			// A new server instance is built for every test, so no server state carries over from
			// one test to the next.
			server = new VstbServer(0, VstbServer.DATA_FILE);
			server.start();
			started = startLibrary(server.getUrl());
		}

		@After
		public void stopLibraryAndServer() {
			stopLibrary();
			server.stop();
		}
	}

	/**
	 * Held from startLibrary to stopLibrary so the service can be destroyed; being static, it
	 * tracks one start at a time, and a second startLibrary call would overwrite it.
	 */
	private static ServiceController<VstbService> service;

	public static Started startLibrary(String serverUrl) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the app hands its context over when it initializes (CommonApplication.initialize)
		LibraryManager.onApplicationCreateImpl(app);
		LibraryInitializationParameters parameters = new LibraryInitializationParameters(app);
		parameters.setParameter(LibraryInitializationParameters.Key.VSTB_SERVER_URL, serverUrl);
		parameters.setParameter(LibraryInitializationParameters.Key.USER_ID, "user1");
		parameters.setParameter(LibraryInitializationParameters.Key.CARRIER_ID, "3");
		parameters.setParameter(LibraryInitializationParameters.Key.DOWNLOAD_SERVICES_ENABLED, "true");
		parameters.setParameter(LibraryInitializationParameters.Key.SERVICE_CLASS_NAME, VstbService.class.getName());
		parameters.setParameter(LibraryInitializationParameters.Key.FILE_STORAGE_PATH, app.getFilesDir().getAbsolutePath());
		Started listener = new Started();
		LibraryManager.start(app, parameters, listener);
		// LibraryManager.start asks the app to start the service, but Robolectric only records
		// that intent, so the service is created and started here from it.
		Intent intent = Shadows.shadowOf(app).getNextStartedService();
		service = Robolectric.buildService(VstbService.class, intent).create().startCommand(0, 1);
		// The start thread is found by class name among all live threads and each match is joined
		// for up to 15 seconds; if it has already ended or was never found, the loop simply moves
		// on.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().equals("com.ixletor.vstb.core.LibraryStartThread")) {
				thread.join(15000);
			}
		}
		// Runs callbacks the start posted to the main looper, such as the listener's, which stay
		// queued until the looper is idled.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return listener;
	}

	/**
	 * Stops the library as an app does (LibraryManager.stop), and the service as Android then does.
	 */
	public static void stopLibrary() {
		LibraryManager.stop(true);
		// The null check lets stopLibrary run even when startLibrary failed before building the
		// service, and clearing the field makes a second call do nothing.
		if (service != null) {
			service.destroy();
			service = null;
		}
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls every 10 ms and idles the main looper between polls so callbacks posted there can run,
	 * failing the test after 15 seconds; a condition already met returns at once without sleeping.
	 */
	public static void waitFor(Condition condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.met()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(10);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private DownloadTestSupport() {
	}
}
