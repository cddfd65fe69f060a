/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * an HTTP data source over HttpURLConnection: a range request for the
 * data spec, read through to the transfer listener.
 */
package com.obmelia.android.exoplayer.upstream;

import com.obmelia.android.exoplayer.util.Predicate;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultHttpDataSource implements HttpDataSource {
    public static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 8000;
    public static final int DEFAULT_READ_TIMEOUT_MILLIS = 8000;

    private final String userAgent;
    private final Predicate<String> contentTypePredicate;
    private final TransferListener listener;
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;
    private HttpURLConnection connection;
    private InputStream inputStream;

    public DefaultHttpDataSource(String userAgent, Predicate<String> contentTypePredicate, TransferListener listener) {
        this(userAgent, contentTypePredicate, listener, DEFAULT_CONNECT_TIMEOUT_MILLIS, DEFAULT_READ_TIMEOUT_MILLIS);
    }

    public DefaultHttpDataSource(String userAgent, Predicate<String> contentTypePredicate, TransferListener listener,
                                 int connectTimeoutMillis, int readTimeoutMillis) {
        this.userAgent = userAgent;
        this.contentTypePredicate = contentTypePredicate;
        this.listener = listener;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        try {
            connection = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
            connection.setConnectTimeout(connectTimeoutMillis);
            connection.setReadTimeout(readTimeoutMillis);
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            // Flags are ignored, so no identity Accept-Encoding is sent and Android's
            // HttpURLConnection may gzip the body, whereas ExoPlayer asks for identity unless
            // FLAG_ALLOW_GZIP is set.
            if (dataSpec.position != 0 || dataSpec.length != -1) {
                connection.setRequestProperty("Range", "bytes=" + dataSpec.position + "-"
                        + (dataSpec.length == -1 ? "" : String.valueOf(dataSpec.position + dataSpec.length - 1)));
            }
            // A 200 reply to a range request is read from its start here; ExoPlayer skips the
            // first position bytes itself in that case.
            final int responseCode = connection.getResponseCode();
            if (responseCode < 200 || responseCode > 299) {
                closeConnection();
                throw new InvalidResponseCodeException(responseCode, dataSpec);
            }
            final String contentType = connection.getContentType();
            if (contentTypePredicate != null && !contentTypePredicate.evaluate(contentType)) {
                closeConnection();
                throw new HttpDataSourceException("Invalid content type: " + contentType, dataSpec);
            }
            inputStream = connection.getInputStream();
        } catch (HttpDataSourceException e) {
            throw e;
        } catch (IOException e) {
            closeConnection();
            throw new HttpDataSourceException("Unable to connect to " + dataSpec.uri, e, dataSpec);
        }
        if (listener != null) {
            listener.onTransferStart();
        }
        return dataSpec.length != -1 ? dataSpec.length : connection.getContentLength();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
        try {
            final int read = inputStream.read(buffer, offset, readLength);
            if (read > 0 && listener != null) {
                listener.onBytesTransferred(read);
            }
            return read;
        } catch (IOException e) {
            throw new HttpDataSourceException(e, null);
        }
    }

    @Override
    public void close() throws HttpDataSourceException {
        final boolean opened = inputStream != null;
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            throw new HttpDataSourceException(e, null);
        } finally {
            inputStream = null;
            closeConnection();
            if (opened && listener != null) {
                listener.onTransferEnd();
            }
        }
    }

    private void closeConnection() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
