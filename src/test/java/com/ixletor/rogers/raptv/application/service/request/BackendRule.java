/*
 * Test rule that, for each test, starts a BackendServer on port 0 so that the system picks a free
 * port. It publishes the server's base URL through the system property OpenVideoConfiguration
 * reads, and initializes the app. run executes a request through RequestExecutor with an Outcome
 * as its callback and drives the main looper until that callback fires. after clears the property
 * and then stops the server.
 */
package com.ixletor.rogers.raptv.application.service.request;

import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.application.service.openvideo.RequestExecutor;
import com.ixletor.rogers.raptv.application.service.openvideo.ResponseCallback;
import com.ixletor.rogers.raptv.common.AppHolder;
import com.ixletor.rogers.raptv.configuration.OpenVideoConfiguration;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.server.backend.BackendServer;

/**
 * Starts the back end's stand-in on a free loopback port, points the app's configuration at it,
 * and runs requests through RequestExecutor, waiting for their callback.
 */
public final class BackendRule extends ExternalResource {

	/**
	 * Package-private so tests in this package can change the server's state, as setPaid does.
	 */
	BackendServer server;

	@Override
	protected void before() throws Throwable {
		server = new BackendServer(0).start();
		// The property is set before the app is initialized, so the URL is already in place when
		// the app starts.
		System.setProperty(OpenVideoConfiguration.SERVER_URL_PROPERTY, server.getBaseUrl());
		AppHolder.app.init(RuntimeEnvironment.getApplication());
	}

	@Override
	protected void after() {
		System.clearProperty(OpenVideoConfiguration.SERVER_URL_PROPERTY);
		server.stop();
	}

	/** The outcome of one request: the reply on success, else the failure. */
	static final class Outcome<T extends OpenVideoResponse> implements ResponseCallback<T> {
		/**
		 * The latch is counted down once by whichever callback fires, which releases run's wait;
		 * only one of response or failure is set.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		T response;
		OpenVideoResult<T> failure;

		@Override
		public void onSuccess(final T response) {
			this.response = response;
			done.countDown();
		}

		@Override
		public void onFailure(final OpenVideoResult<T> error) {
			this.failure = error;
			done.countDown();
		}
	}

	static <T extends OpenVideoResponse> Outcome<T> run(final OpenVideoRequest<T> request) throws InterruptedException {
		final Outcome<T> outcome = new Outcome<T>();
		RequestExecutor.execute(request, outcome);
		// The main thread's looper runs what the request posts to it, as on a device.
		for (int i = 0; !outcome.done.await(10, TimeUnit.MILLISECONDS); i++) {
			// Each await waits 10 ms, so 2000 rounds give roughly 20 seconds before the test
			// fails, naming the request; between waits the main looper is idled so callbacks
			// posted to it can run.
			if (i == 2000) {
				throw new AssertionError("no reply to " + request);
			}
			ShadowLooper.idleMainLooper();
		}
		return outcome;
	}
}
