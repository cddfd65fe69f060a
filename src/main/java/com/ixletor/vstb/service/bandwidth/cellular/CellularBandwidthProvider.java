/*
 * Each measure call builds a Measure for the server URL, submits it to the priority executor and
 * returns it so the caller can cancel it. The Measure times a full GET of that URL, turns bytes
 * and elapsed milliseconds into bytes per second, raises the shared maximum when the new rate is
 * higher, and then either reports success to the task or fails it. Once cancelled, a Measure stops
 * reading and reports nothing more.
 */
package com.ixletor.vstb.service.bandwidth.cellular;

import com.ixletor.vstb.a.a.bandwidth.BandwidthCheckTask;
import com.ixletor.vstb.exposed.model.Cancellable;
import com.ixletor.vstb.exposed.model.LibraryInitializationParameters;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.concurrent.executor.PriorityTaskExecutor;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;
import com.ixletor.vstb.service.LibraryService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Measures the bandwidth by downloading the VSTB server's answer at its base URL; a check
 * succeeds when the measured bytes per second reach the task's minimum. The highest measure is
 * kept.
 */
public final class CellularBandwidthProvider {

    /**
     * Applies to both connecting and each read, so a stalled server fails the measure after 30 s
     * without progress, rather than bounding the whole download.
     */
    private static final int TIMEOUT_MS = 30 * 1000;

    /**
     * Static, so all measures share it; the code here only ever raises it.
     */
    private static volatile long maximumBandwidth;

    private CellularBandwidthProvider() {
    }

    /**
     * @return the highest bandwidth measured, in bytes per second (0 before any measure)
     */
    public static long getMaximumBandwidth() {
        return maximumBandwidth;
    }

    public static Cancellable measure(final BandwidthCheckTask task) {
        // The URL is read once, at submit time; a later change of the parameter does not affect a
        // measure already submitted.
        final Measure measure = new Measure(task,
                LibraryService.getInstance().getParameter(LibraryInitializationParameters.Key.VSTB_SERVER_URL));
        PriorityTaskExecutor.getInstance().submit(measure);
        return measure;
    }

    private static final class Measure implements Runnable, Cancellable {
        private final BandwidthCheckTask task;
        private final String url;
        /**
         * volatile, so a cancel() from the caller's thread is seen by the read loop on the
         * executor thread.
         */
        private volatile boolean cancelled;

        Measure(BandwidthCheckTask task, String url) {
            this.task = task;
            this.url = url;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            try {
                // Timing starts before the connection opens, so connect time and the wait for the
                // response count in elapsed and lower the rate.
                long start = System.currentTimeMillis();
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                // Any status other than 200 fails the measure without reading the body.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    fail(QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_HTTP_STATUS_ERROR));
                    return;
                }
                long bytes = 0;
                InputStream in = connection.getInputStream();
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    // cancelled is checked before each read, so a cancel ends the download within
                    // one buffer read.
                    while (!cancelled && (read = in.read(buffer)) != -1) {
                        bytes += read;
                    }
                } finally {
                    in.close();
                }
                // A cancelled measure neither reports a result nor updates the maximum.
                if (cancelled) {
                    return;
                }
                // Clamped to at least 1 ms so a very fast response cannot divide by zero; for
                // example, 500000 bytes in 2000 ms give 500000*1000/2000 = 250000 bytes per
                // second.
                long elapsed = Math.max(1, System.currentTimeMillis() - start);
                long bytesPerSecond = bytes * 1000 / elapsed;
                if (bytesPerSecond > maximumBandwidth) {
                    maximumBandwidth = bytesPerSecond;
                }
                // A rate exactly equal to the minimum counts as success.
                if (bytesPerSecond >= task.getMinimumBytesPerSecond()) {
                    task.reportSuccess(bytesPerSecond, task.getMinimumBytesPerSecond());
                } else {
                    fail(QPErrorFactory.getQPErrorFromCode(QPError.PL_BIT_RATE_TOO_LOW));
                }
            } catch (IOException e) {
                // Every IOException, including a malformed URL or a refused connection, is
                // reported as a network timeout carrying the exception text.
                fail(QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_NETWORK_TIMEOUT, e.toString()));
            } finally {
                // Disconnect runs on every path, the early returns included.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * All failures pass through here, so a cancelled measure never calls task.fail.
         */
        private void fail(QPError error) {
            if (!cancelled) {
                task.fail(error, true);
            }
        }
    }
}
