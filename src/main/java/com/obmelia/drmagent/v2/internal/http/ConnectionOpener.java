package com.obmelia.drmagent.v2.internal.http;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.HTTPConnectionHelper;
import com.obmelia.drmagent.v2.exceptions.MediaRetrievalException;
import com.obmelia.drmagent.v2.internal.DRMUtilities;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public final class ConnectionOpener {

    public String userAgent = DRMUtilities.defaultUserAgent;
    /**
     * Both timeouts are in seconds and are converted to milliseconds below. The default of 15
     * gives 15000 ms.
     */
    public int connectTimeout = 15;
    public int readTimeout = 15;
    /**
     * HttpDataRetriever reads this flag. When it is false, a server that ignores a Range request
     * causes a failure instead of falling back to the full body.
     */
    public boolean rangeSupported = false;
    public HTTPConnectionHelper helper;

    /**
     * Creates a new HTTP connection for the given request and returns it to the caller.
     *
     * This method will take care of setting up headers on the request, as well as applying the
     * proxy details.
     *
     * @param requestMethod the HTTP method to use
     * @param request the HTTP request to open a connection with
     * @return an HTTP connection, not yet connected
     * @throws IOException
     *      If any error occurred
     */
    public final HttpURLConnection openConnection(HttpDataRetriever.HttpMethod requestMethod,
                                            final ConnectionRequest request) throws IOException {

        try {

        final boolean withProxy = request.proxy != null;
        final HttpURLConnection connection;
        if (withProxy) {
            final InetSocketAddress proxyAddress = new InetSocketAddress(request.proxy.host, request.proxy.port);
            final Proxy proxyAgent = new Proxy(Proxy.Type.HTTP, proxyAddress);
            connection = (HttpURLConnection) request.url.openConnection(proxyAgent);
        } else {
            final URLConnection baseConnection = request.url.openConnection();
            connection = (HttpURLConnection) baseConnection;
        }
            if ( helper != null )
            {
                helper.setupClient(connection, request.url);
            }
            connection.setConnectTimeout(connectTimeout * 1000);
            connection.setReadTimeout(readTimeout * 1000);

            switch (requestMethod) {
                case HEAD:
                    connection.setDoOutput(false);
                    connection.setRequestMethod("HEAD");
                    break;

                case GET:
                    connection.setDoOutput(false);
                    connection.setRequestMethod("GET");
                    break;

                case POST:
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    break;
                default:
                    throw new DRMAgentException("Unhandled HTTP request type: " + requestMethod,
                            DRMError.NOT_SUPPORTED);

            }

            addRequestHeaders(connection, request);

            // The end of the HTTP range is inclusive. For example, start 100 with length 50 gives
            // "bytes=100-149".
            if (request.rangeLength > 0 && request.rangeStart >= 0) {
                StringBuilder builder = new StringBuilder();

                builder.append("bytes=");
                builder.append(request.rangeStart);
                builder.append("-");
                builder.append(request.rangeStart + request.rangeLength - 1);
                connection.addRequestProperty("Range", builder.toString());
            }

            // Redirects are returned to the caller instead of being followed, so HttpDataRetriever
            // can record and cache each hop.
            connection.setInstanceFollowRedirects(false);
            // Set after the request headers, so this User-Agent replaces any User-Agent supplied
            // in request.headers.
            connection.setRequestProperty("User-Agent", userAgent);

            DRMUtilities.addAkamaiPragma(connection);

            return connection;

        } catch (IOException ioEx) {
            throw new MediaRetrievalException(request.url, 0, "Error while opening connection: " + ioEx.getMessage(), DRMError.IO_HTTP_ERROR);
        }

    }

    /**
     * Copies the headers from the http request into the outbound http connection.
     *
     * @param connection the outbound http connection
     * @param request the http client request containing headers to copy
     */
    private static void addRequestHeaders(URLConnection connection, ConnectionRequest request) {

        // Only the first value of each header is sent. A null or empty list sends the header with
        // an empty value.
        if (request.headers != null) {
            for (Map.Entry<String, List<String>> ent : request.headers.entrySet()) {
                final List<String> value = ent.getValue();
                final String first;
                if (value != null && !value.isEmpty()) {
                    first = value.get(0);
                } else {
                    first = "";
                }
                connection.addRequestProperty(ent.getKey(), first);
            }
        }

    }

    /**
     * The details around a single connection request.
     */
    public final static class ConnectionRequest {

        /**
         * The remote URL to connect to.
         */
        public URL url;

        /** Optional headers to include in the request */
        public Map<String,List<String>> headers;

        /**
         * The start of the byte-range to request.
         */
        public long rangeStart;

        /**
         * The number of bytes to request in the byte-range.
         */
        public long rangeLength;

        /**
         * The details of the HTTP proxy to use, or <code>null</code> if not using one.
         */
        public ProxyDetails proxy;


        public ConnectionRequest(URL url) {
            this.url = url;
        }

    }

    /**
     * Host and port of an HTTP proxy. It is used for the Proxy.Type.HTTP connection opened in
     * openConnection.
     */
    public final static class ProxyDetails {

        public String host;
        public int port;

        public ProxyDetails(String proxyHost, int proxyPort) {
            this.host = proxyHost;
            this.port = proxyPort;
        }

        @Override
        public String toString() {
            return "ProxyDetails{" +
                    "_proxyHost='" + host + '\'' +
                    ", _proxyPort=" + port +
                    '}';
        }
    }

}
