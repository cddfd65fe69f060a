/*
 * Runs one HTTP exchange on the calling thread and reports it through the listener, tagged with
 * the request's id. run opens the connection, applies the timeouts and custom headers, writes the
 * entity when there is one, then checks the status before reading the body and handing it to the
 * subclass's convert. Headers and priority are plain fields, so they need setting before run
 * starts, and every path ends with the connection disconnected.
 */
package com.ixletor.vstb.hidden.network.http;

import com.ixletor.vstb.hidden.concurrent.executor.IRunnableResultsListener;
import com.ixletor.vstb.hidden.concurrent.executor.PriorityTaskExecutor;
import com.ixletor.vstb.hidden.concurrent.executor.SystemError;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * An HTTP request run by the {@link PriorityTaskExecutor}: a GET, or a POST of its entity when it
 * has one. A 2xx answer goes to the listener's onComplete, converted by {@link #convert(byte[])};
 * any other status, or a failure to connect, to its onError.
 *
 * @param <T> the type the answer's body is converted to
 */
public abstract class HttpRequestRunnable<T> implements Runnable {

    /**
     * Applied separately to connecting and to each blocking read, so a slow answer can take longer
     * than 30 seconds overall while data keeps arriving.
     */
    private static final int TIMEOUT_MS = 30 * 1000;

    private final String mUrl;
    private final HttpEntity mEntity;
    private final IRunnableResultsListener<T> mListener;
    private final Object mId;
    /**
     * Insertion-ordered; adding the same name again replaces its value rather than sending the
     * header twice.
     */
    private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
    /**
     * Starts at the executor's default until setPriority changes it.
     */
    private int mPriority = PriorityTaskExecutor.DEFAULT_PRIORITY;

    protected HttpRequestRunnable(String url, HttpEntity entity, IRunnableResultsListener<T> listener, Object key) {
        mUrl = url;
        mEntity = entity;
        mListener = listener;
        // Without a key the id is a random UUID string, so the listener can still tell the
        // outcomes of different requests apart.
        mId = key != null ? key : UUID.randomUUID().toString();
    }

    /**
     * Converts the body of a successful answer.
     */
    protected abstract T convert(byte[] body) throws IOException;

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public int getPriority() {
        return mPriority;
    }

    public void addCustomHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    public Object getId() {
        return mId;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Custom headers go first, so the entity's Content-Type or Content-Encoding set below
            // replaces a custom header of the same name.
            for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (mEntity != null) {
                connection.setRequestMethod("POST");
                // Output must be enabled before getOutputStream is called, or that call fails.
                connection.setDoOutput(true);
                setEntityHeader(connection, mEntity.getContentType());
                setEntityHeader(connection, mEntity.getContentEncoding());
                OutputStream out = connection.getOutputStream();
                try {
                    mEntity.writeTo(out);
                } finally {
                    // Closing the stream finishes the body; the response code is asked for only
                    // after this.
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            // Integer division keeps the hundreds digit: 204 gives 2 and succeeds, while 304 gives
            // 3 and 404 gives 4, both reported with the server's status and message and the body
            // never read.
            if (status / 100 != 2) {
                mListener.onError(new SystemError(status, connection.getResponseMessage()), mId);
                return;
            }
            InputStream in = connection.getInputStream();
            byte[] body;
            try {
                body = readAll(in);
            } finally {
                in.close();
            }
            // A convert that throws IOException lands in the catch below, so the listener hears
            // onError instead of onComplete.
            mListener.onComplete(convert(body), mId);
        } catch (IOException e) {
            // Connection, write and read failures carry status 0, which no HTTP answer uses, and
            // the exception's text as the message.
            mListener.onError(new SystemError(0, e.toString()), mId);
        } finally {
            // Runs on every path, including the early return on a non-2xx status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void setEntityHeader(HttpURLConnection connection, Header header) {
        // An entity may have no content type or encoding; then no header is set for it.
        if (header != null) {
            connection.setRequestProperty(header.getName(), header.getValue());
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        // Copies in 8 KB chunks until end of stream; an empty body gives an empty array, never
        // null.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
