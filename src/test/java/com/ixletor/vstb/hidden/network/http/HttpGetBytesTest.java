/*
 * Submits HttpGetBytes tasks to the PriorityTaskExecutor singleton and checks which listener
 * callback each outcome reaches: the response body goes to onComplete, and an HTTP error status or
 * a failed connection goes to onError. Each callback also gets the key given at submit time. The
 * Result listener stores the outcome and releases a latch, so each test blocks on the latch for up
 * to 10 s instead of polling.
 */
package com.ixletor.vstb.hidden.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.ixletor.vstb.hidden.concurrent.executor.IRunnableResultsListener;
import com.ixletor.vstb.hidden.concurrent.executor.PriorityTaskExecutor;
import com.ixletor.vstb.hidden.concurrent.executor.SystemError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.server.vstb.VstbServer;

/**
 * GETs through the shared executor, as the app's image loader does, against the VSTB server's
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpGetBytesTest {

    private VstbServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test, stopped in tearDown.
        server = new VstbServer(0, VstbServer.DATA_FILE);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static final class Result implements IRunnableResultsListener<byte[]> {
        /**
         * A count of one, so the first callback releases the waiting test; a second callback would
         * leave it at zero.
         */
        final CountDownLatch done = new CountDownLatch(1);
        byte[] bytes;
        SystemError error;
        /**
         * Set by whichever callback runs; it stays null when the task was built without a key.
         */
        Object key;

        @Override
        public void onComplete(byte[] result, Object key) {
            bytes = result;
            this.key = key;
            done.countDown();
        }

        @Override
        public void onError(SystemError error, Object key) {
            this.error = error;
            this.key = key;
            done.countDown();
        }

        @Override
        public void onCancel(Object key) {
        }
    }

    @Test
    public void bytesOfTheAnswerReachTheListenerWithTheKey() throws Exception {
        Result result = new Result();
        PriorityTaskExecutor.getInstance().submit(new HttpGetBytes(server.getUrl(), result, "tag"));

        assertTrue(result.done.await(10, TimeUnit.SECONDS));
        // The server's answer at its root URL is 64 KiB.
        assertEquals(64 * 1024, result.bytes.length);
        assertEquals("tag", result.key);
    }

    @Test
    public void serverErrorGoesToOnErrorWithTheStatus() throws Exception {
        Result result = new Result();
        PriorityTaskExecutor.getInstance().submit(new HttpGetBytes("http://127.0.0.1:" + server.getPort() + "/missing", result));

        assertTrue(result.done.await(10, TimeUnit.SECONDS));
        assertNull(result.bytes);
        // The error code is the HTTP status.
        assertEquals(404, result.error.getErrorCode());
    }

    @Test
    public void noServerGoesToOnError() throws Exception {
        // The port is read before the stop, so the URL names a port that nothing listens on.
        int port = server.getPort();
        server.stop();
        Result result = new Result();
        PriorityTaskExecutor.getInstance().submit(new HttpGetBytes("http://127.0.0.1:" + port + "/vstb/", result));

        assertTrue(result.done.await(10, TimeUnit.SECONDS));
        // With no HTTP answer at all, the error code is 0.
        assertEquals(0, result.error.getErrorCode());
    }
}
