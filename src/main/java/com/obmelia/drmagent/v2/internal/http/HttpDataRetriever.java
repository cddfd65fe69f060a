/*
 * Fetches remote data over HTTP for the DRM agent, with redirect handling and optional caching
 * through CacheManager2. fetch serves a request from a caller-supplied CacheLookup, from a cached
 * entry, or by running downloadInto on a new thread and waiting for it. downloadInto builds a
 * ConnectionOpener.ConnectionRequest from a DataRequest, applies URL rewriting, headers and client
 * setup from the global DRMUtilities.connectionHelper, takes any proxy from
 * DRMUtilities.nativeListener, and opens the connection through DRMUtilities.nativeCallbacks. It
 * then maps the response code to a filled DataResult, a recursive redirect or an exception. Both
 * methods mutate the DataRequest itself (url, cacheKey, redirectCount, range fields) as they
 * follow redirects, and share one redirect counter.
 */
package com.obmelia.drmagent.v2.internal.http;

import android.os.Build;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.HTTPConnectionHelper;
import com.obmelia.drmagent.v2.exceptions.MediaAuthenticationRequiredRetrievalException;
import com.obmelia.drmagent.v2.exceptions.MediaNotFoundRetrievalException;
import com.obmelia.drmagent.v2.exceptions.MediaRetrievalException;
import com.obmelia.drmagent.v2.exceptions.MediaServerSideRetrievalException;
import com.obmelia.drmagent.v2.exceptions.MediaUnexpectedContentTypeRetrievalException;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.cache.CacheEntry;
import com.obmelia.drmagent.v2.internal.cache.CacheManager2;
import com.obmelia.drmagent.v2.internal.util.StreamBufferUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class to perform HTTP calls to a remote server in order to retrieve data.
 *
 */
public final class HttpDataRetriever {

    /** The most redirects that one request follows. */
    public static final int MAX_REDIRECTS = 20;

    /**
     * Interface to be implemented when a caching mechanism is used.
     */
    public interface CacheLookup {

        /**
         * Looks into a caching mechanism for the requested data.
         *
         * @param cacheKey the cache key for the item
         * @param originalURL the (possibly rewritten) URL of the request
         * @return the data for the request
         */
        byte[] loadCached(String cacheKey, URL originalURL);

    }

    /**
     * HTTP Method.
     */
    public enum HttpMethod {

        /** GET */
        GET,

        /** HEAD */
        HEAD,

        /** POST */
        POST
    }

    /**
     * Mutable description of one retrieval; downloadInto and fetch rewrite url, cacheKey,
     * redirectCount, rangeStart and byteCount as they go, so a reused instance carries those
     * changes into the next call.
     */
    public static final class DataRequest {
        /**
         * Offset of the first byte wanted; it only has an effect when byteCount is positive, see
         * hasRange.
         */
        public long rangeStart = 0;
        /** The redirects followed for this request so far, from the network or the cache. */
        public int redirectCount;
        /**
         * Replaced by each followed Location, so exceptions raised after a redirect report the new
         * URL.
         */
        public URL url;
        /**
         * Zero means the whole resource; a positive value is both the range length and the copy
         * limit, e.g. rangeStart 100 and byteCount 50 ask for bytes=100-149.
         */
        public long byteCount;
        public HttpMethod method;
        /**
         * Key under CacheManager2; after a redirect it becomes a key built from the Location URL
         * and "REDIRECT", the same way in both the network and cache paths.
         */
        public String cacheKey;
        /**
         * When set, complete downloads and redirect pointer entries are stored in CacheManager2.
         */
        public boolean caching;
        /**
         * When set, a successful body is not buffered: result.stream is left open and closing it
         * also closes the connection.
         */
        public boolean streaming;
        /**
         * Written only for POST and only when non-null.
         */
        public byte[] body;
        public Map<String,List<String>> headers;
        /**
         * Empty accepts any type; otherwise the normalized response type must be listed, e.g.
         * "Text/HTML; charset=utf-8" is compared as "text/html".
         */
        public List<String> acceptedTypes = Collections.emptyList();
        /**
         * Passed to the connection helper's rewriteURL, addHeaders and processHeaders calls in
         * downloadInto.
         */
        public HTTPConnectionHelper.RequestType requestType = HTTPConnectionHelper.RequestType.UNKNOWN;
        /**
         * Honoured only by fetch without a CacheLookup: an existing entry is deleted and the data
         * downloaded again.
         */
        public boolean clearCache;

        /**
         * Leaves caching off and cacheKey null.
         */
        public DataRequest(HttpMethod method, URL url, int byteCount) {
            this.method = method;
            this.byteCount = byteCount;
            this.url = url;
        }

        public DataRequest(String cacheKey, HttpMethod method, URL url, int byteCount, boolean useCaching) {
            this(method, url, byteCount);
            this.caching = useCaching;
            this.cacheKey = cacheKey;
        }

        /**
         * Same test ConnectionOpener uses before adding a Range header, so both agree on whether a
         * range was asked for; byteCount 0 or a negative rangeStart gives false.
         */
        public final boolean hasRange() {
            return byteCount > 0 && rangeStart >= 0;
        }
    }

    /**
     * Output of a retrieval; after a body is read either data or stream is set, never both, and a
     * HEAD request leaves both empty.
     */
    public static final class DataResult {
        /**
         * First taken from Content-Length, then replaced by the actual byte count when the body is
         * buffered.
         */
        public int contentLength;
        public InputStream stream;
        public byte[] data;
        /**
         * Whole resource size; for a ranged response it is read from the part of Content-Range
         * after '/'.
         */
        public long totalSize;
        public String contentType;
        /**
         * Redirect targets in the order followed: downloadInto appends each hop, and fetch inserts
         * a cached hop at the front after the later hops have been resolved.
         */
        public List<URL> redirectUrls = new ArrayList<URL>();
    }

    /**
     * Downloads the content of a media into the given result.
     *
     * @throws IOException
     *      If any I/O error occurred while retrieving the content
     */
    public static void downloadInto(DataRequest request, DataResult result) throws IOException {
        // Held so the finally block can close it; set back to null after a redirect, whose
        // recursive call handles its own stream.
        InputStream stream = null;

        // Checked before any URL work, so no connection is attempted in offline mode.
        if (DRMUtilities.offlineMode == true) {
            DRMUtilities.logWarning(
                    "HttpDataRetriever",
                    "In offline mode, will not download required data"
            );

            throw new DRMAgentException(
                    "In offline mode, can not download data",
                    DRMError.IO_HTTP_OFFLINE_MODE_ERROR
            );

        }

        new StringBuilder("Retrieving content for: ").append(request.cacheKey);
        new StringBuilder("URL: ").append(request.url);
        new StringBuilder("Number of bytes: ").append(request.byteCount);

        // The possibly rewritten URL is used for the connection and helper calls, while
        // request.url stays the one reported in exceptions.
        URL currentURL = request.url;

        if (DRMUtilities.connectionHelper != null)
        {
            currentURL = DRMUtilities.connectionHelper.rewriteURL(request.requestType, request.url);
        }

        ConnectionOpener.ConnectionRequest connectionRequest
                = new ConnectionOpener.ConnectionRequest(currentURL);

        // Range fields are copied only when hasRange holds; otherwise they stay 0 and no Range
        // header is sent.
        if (request.hasRange())
        {
            connectionRequest.rangeStart = request.rangeStart;
            connectionRequest.rangeLength = request.byteCount;
        }

        // Helper headers are generated first and caller headers are put over them, so a caller
        // entry replaces a helper entry with the same key.
        Map<String, List<String>> generatedHeaders = new HashMap<String, List<String>>();
        connectionRequest.headers = generatedHeaders;

        if (DRMUtilities.connectionHelper != null)
        {
            DRMUtilities.connectionHelper.addHeaders(request.requestType, currentURL, generatedHeaders);
        }

        if (request.headers != null)
        {
            generatedHeaders.putAll(request.headers);
        }

        // A null listener means a direct connection.
        if (DRMUtilities.nativeListener != null) {
            new StringBuilder("Proxy enabled, will add to outbound request: ").append(DRMUtilities.nativeListener);

            connectionRequest.proxy = DRMUtilities.nativeListener;
        }

        HttpURLConnection connection;

        // Opened outside the try block, so a failure here is not rewrapped by the catch clauses
        // below.
        connection = DRMUtilities.nativeCallbacks.openConnection(
                request.method,
                connectionRequest
        );
        
        // Clear any stream left from a previous attempt
        if (request.streaming) {
            // Cleared so the finally block's check cannot see a stream from an earlier call on the
            // same result.
            result.stream = null;
        }
        
        if (DRMUtilities.connectionHelper != null)
        {
            DRMUtilities.connectionHelper.setupClient(connection, currentURL);
        }
        
        try {
            // Connect to URL
            final long t0 = System.currentTimeMillis();
            // For POST the body is written after connecting and its stream closed before the
            // response code is read.
            connection.connect();
            DRMUtilities.logDebug("HttpDataRetriever", "Connection opened in " + (System.currentTimeMillis() - t0) + " millisecond(s)");

            // If POST data add it
            switch (request.method) {
                case POST:
                    if (request.body != null) {
                        OutputStream outputStream = connection.getOutputStream();
                        outputStream.write(request.body);
                        outputStream.flush();
                        outputStream.close();
                    }
                    break;
            }

            // Get response code
            int responseCode = connection.getResponseCode();

            DRMUtilities.logDebug("HttpDataRetriever", "Received HTTP " + responseCode
                    + " from server");

            // Runs before the status switch, so the helper sees headers of error and redirect
            // responses too.
            if (DRMUtilities.connectionHelper != null)
            {
                DRMUtilities.connectionHelper.processHeaders(request.requestType, currentURL, connection.getHeaderFields());
            }

            switch (responseCode) {

                // Final result, 200: full response, 206: partial response
                case HttpURLConnection.HTTP_OK:
                // 200 and 206 both deliver a body; the body length is worked out from the headers
                // first.
                case HttpURLConnection.HTTP_PARTIAL:
                    stream = connection.getInputStream();
                    String contentType = connection.getContentType();
                    final String contentLengthHeaderString = connection.getHeaderField("Content-Length");
                    final boolean gzip;
                    long contentLength;
                    // A gzip Content-Encoding marks the length unknown (Long.MAX_VALUE) so
                    // readFromStream skips its length checks; any other encoding throws
                    // IllegalStateException, which the generic catch turns into a
                    // DRMAgentException with IO_ERROR.
                    if (contentLengthHeaderString != null) {
                        contentLength = Long.parseLong(contentLengthHeaderString);
                        final String contentEncoding = connection.getHeaderField("Content-Encoding");
                        if (contentEncoding != null) {
                            if ("gzip".equalsIgnoreCase(contentEncoding)) {
                                gzip = true;
                                contentLength = Long.MAX_VALUE;
                            } else {
                                throw new IllegalStateException("Unsupportd compression algorithm: " + contentEncoding);
                            }
                        } else {
                            gzip = false;
                        }
                    } else {
                        // Without Content-Length the length is unknown, again Long.MAX_VALUE.
                        gzip = false;
                        final String transferEncoding = connection.getHeaderField("Transfer-Encoding");
                        if (transferEncoding != null) {
                            transferEncoding.equals("chunked");
                        }
                        contentLength = Long.MAX_VALUE;
                    }
                    // Keeps only the lowercase media type, dropping parameters after ';'.
                    if (contentType != null) {
                        contentType = contentType.split(";")[0].trim().toLowerCase();
                    }
                    // A ranged reply normally carries a value such as "bytes 0-99/5000"; its
                    // absence means the server ignored the range.
                    final String rangeHeader =  connection.getHeaderField("Content-Range");

                    if (DRMUtilities.isDetailEnabled()) {
                        Object[] responseDetails = {connection.getResponseCode(), request.url};
                        Object[] contentTypeDetails = {contentType};
                        Object[] encodingDetails = {gzip ? "yes" : "no"};
                        Object[] lengthHeaderDetails = {gzip ? "yes" : "no"};
                        Object[] lengthDetails = {contentLength == Long.MAX_VALUE ? "Unknown" : String.valueOf(contentLength)};

                        if (request.hasRange() && rangeHeader != null)
                        {
                            Object[] rangeDetails = {rangeHeader};
                        }
                    }

                    // When the server ignores a range, the request either fails, if the opener
                    // reports ranges as required, or falls back to the full body by resetting
                    // rangeStart and byteCount to the announced length.
                    if (request.hasRange() && rangeHeader == null)
                    {
                        DRMUtilities.logWarning("HttpDataRetriever", "   Content Range:  Not supported by remote server!");

                        if (!DRMUtilities.nativeCallbacks.rangeSupported)
                        {
                            throw new DRMAgentException("Remote server does not support byte-range requests", DRMError.IO_HTTP_ERROR);
                        }

                        // Fall back to the full content
                        request.rangeStart = 0;
                        request.byteCount = contentLength;
                    }

                    DRMUtilities.logAkamaiHeaders(connection);

                    // Header-based values; readFromStream overwrites length and size with the
                    // bytes actually read.
                    result.contentType = contentType;
                    result.contentLength = (int) contentLength;
                    result.totalSize = (int) contentLength;

                    // HEAD responses stop here with header information only.
                    if (request.method != HttpMethod.HEAD) {
                        // An unaccepted type still has its body read (and cached when caching is
                        // on) so the exception can carry the bytes.
                        if (!request.acceptedTypes.isEmpty() && (contentType == null || !request.acceptedTypes.contains(contentType))) {
                            readFromStream(request, result, contentLength, stream);
                            throw new MediaUnexpectedContentTypeRetrievalException(request.url, contentType, result.data);
                        }
                        // Closing the wrapper closes the connection; because result.stream is now
                        // non-null the finally block leaves the connection open for the caller.
                        if (request.streaming) {
                            result.stream = new BufferedInputStream(stream) {
                                @Override
                                public final void close() throws IOException {
                                    try {
                                        super.close();
                                    } finally {
                                        DRMUtilities.closeQuietly(connection, null);
                                    }
                                }
                            };
                        } else {
                            readFromStream(request, result, contentLength, stream);
                        }
                        // Applies to streamed and buffered bodies alike, e.g. "bytes 0-99/5000"
                        // gives a totalSize of 5000.
                        if (request.hasRange() && rangeHeader != null) {
                            // contentLength will contain the size requested, not the actual file size
                            result.totalSize = Long.parseLong(rangeHeader.substring(rangeHeader.lastIndexOf('/') + 1));
                        }
                    }
                    break;
                // 301, 302, 303 and 307 are followed manually; a missing Location fails the
                // request.
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                case 307: {
                    String location = connection.getHeaderField("Location");

                    if (location == null) {
                        throw new DRMAgentException("No location header found on 30x redirect", DRMError.IO_HTTP_ERROR);
                    }

                    DRMUtilities.logDebug("HttpDataRetriever", "Handling 30x for URL: " + location);

                    // The counter is raised before the test, so 20 redirects are allowed and the
                    // 21st throws; fetch's cached redirects count against the same field.
                    if (++request.redirectCount > MAX_REDIRECTS) {
                        throw new DRMAgentException("Too many redirects, the last to " + location, DRMError.IO_HTTP_ERROR);
                    }

                    request.url = new URL(location);
                    result.redirectUrls.add(request.url);
                    
                    // The pointer entry stores the redirect code with "Content-Length" as the
                    // first header line and "Location" as the second, the layout fetch reads back
                    // when it finds this key cached.
                    if (request.caching) {
                    	// Create special cache entry to persist pointing from current cache key to 30x URL
	                    CacheManager2.storeItem(CacheManager2.createMediaContent(
	                            request.cacheKey,
	                            request.method.name(),
	                            connection.getResponseCode(),
	                            "Content-Length: " + 0 + "\r\n" + 
	                            "Location: " + location, 
	                            0, null));
	                    
	                    // Change key to new one 
	                    request.cacheKey = CacheManager2.buildKey(location, "REDIRECT", null);
                    }

                    // Recursion stops with an error after MAX_REDIRECTS redirects, so a redirect
                    // loop ends.
                    downloadInto(request, result);
                    // The recursive call opened and handled its own connection; this one is only
                    // disconnected after that call returns.
                    connection.disconnect();

                    // No input stream was taken from this redirect response, so the finally block
                    // has nothing to close besides the connection.
                    stream = null;
                }

                    break;
                // 401 and 404 map to their own exception types; the listed 5xx codes carry the
                // error body; any other code becomes a generic MediaRetrievalException.
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    throw new MediaAuthenticationRequiredRetrievalException(request.url);
                case HttpURLConnection.HTTP_NOT_FOUND:
                    throw new MediaNotFoundRetrievalException(request.url);
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
                case HttpURLConnection.HTTP_BAD_GATEWAY:
                case HttpURLConnection.HTTP_UNAVAILABLE:
                case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                case HttpURLConnection.HTTP_VERSION:
                    byte[] errorStream = readErrorStream(connection.getErrorStream());
                    throw new MediaServerSideRetrievalException(request.url, responseCode, errorStream);
                default:
                    throw new MediaRetrievalException(request.url, responseCode, "Unhandled response code: " + responseCode, DRMError.IO_HTTP_ERROR);
            }
        } catch (IOException e) {
            // I/O failures are reported with response code 0 and IO_HTTP_ERROR.
            DRMUtilities.logError("HttpDataRetriever", "HTTP IO error occurred: " + e.getMessage(), e);
            throw new MediaRetrievalException(request.url, 0, "HTTP error occurred: " + e.getMessage(), DRMError.IO_HTTP_ERROR);
        } catch (DRMAgentException e) {
            throw e;
        } catch (Exception e) {
            DRMUtilities.logError("HttpDataRetriever", "Error occurred while making request: " + e.getMessage(), e);
            throw new DRMAgentException("Error occurred while making request: " + e.getMessage(), DRMError.IO_ERROR, e);
        } finally {
            // The connection is kept open only when a streaming result was handed out; a streaming
            // request that failed before that point is still closed.
            if (!request.streaming || result.stream == null) {
                DRMUtilities.closeQuietly(connection, stream);
            }
        }
    }

    /**
     * Reads the whole error body into memory with the same 0 limit readFromStream passes when all
     * bytes are wanted; any failure becomes a DRMAgentException.
     */
    private static byte[] readErrorStream(InputStream errorStream) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            try {
                StreamBufferUtils.copyStream(errorStream, byteArrayOutputStream, 0, 8192);
                byteArrayOutputStream.flush();
                byteArrayOutputStream.close();

                return byteArrayOutputStream.toByteArray();
            } finally {
                errorStream.close();
            }
        } catch (Exception e) {
            throw new DRMAgentException("Error while copying error stream: " + e.getMessage(), DRMError.IO_HTTP_ERROR);
        }
    }

    /**
     * Buffers the body into result.data, checks the byte count against the request and headers,
     * and caches the complete data when caching is on.
     */
    private static void readFromStream(final DataRequest request,
            final DataResult result, final long contentLength,
            final InputStream sourceStream) throws IOException,
            InterruptedException {
        DRMUtilities.logDebug("HttpDataRetriever", "Retrieving data from stream: "
                + (request.byteCount == 0 ? "all" : request.byteCount)
                + " byte(s) requested " + (request.caching ? "(caching)" : "(no caching)"));

        final ByteArrayOutputStream targetStream;

        // The size to preallocate, e.g. byteCount 0 with Content-Length 4096 gives 4096, while
        // byteCount 100 gives 100.
        final long expectedSize = request.byteCount == 0 ? contentLength : request.byteCount;
        // Presizing needs a known length that fits an int and an SDK above 16; otherwise a
        // growable buffer is used.
        if (contentLength != Long.MAX_VALUE && Build.VERSION.SDK_INT > 16
                && expectedSize >= 0 && expectedSize <= Integer.MAX_VALUE) {
            targetStream = createTargetStream((int) expectedSize);
        } else {
            targetStream = new ByteArrayOutputStream();
        }
        // Proceed with the transfer
        final long final_bytesCopied = StreamBufferUtils.copyStream(sourceStream, targetStream, (int) request.byteCount, 16192);

        DRMUtilities.logDebug("HttpDataRetriever", "Data retrieved from stream: "
                + final_bytesCopied + " byte(s)");
        
        // If a range was requested, check if the number of bytes retrieved is correct
        if (request.byteCount != 0
                && contentLength != Long.MAX_VALUE
                && ((contentLength < request.byteCount && final_bytesCopied != contentLength) || (contentLength >= request.byteCount && final_bytesCopied != request.byteCount))) {
            // With a range and known length, a server length below the request must arrive in
            // full, otherwise exactly byteCount bytes must; e.g. byteCount 100 and Content-Length
            // 60 needs 60 bytes.
            throw new IOException("Read too few bytes: read " + final_bytesCopied
                    + " but expected " + request.byteCount);
        }
        
        // The copy must also match the announced length, except that on SDK 16 and below reading
        // more than announced is tolerated; for a 206 reply, Content-Length equals the range
        // length, so both checks expect the same count.
        if (contentLength != Long.MAX_VALUE && final_bytesCopied != contentLength && !(final_bytesCopied > contentLength && Build.VERSION.SDK_INT <= 16)) {
            throw new IOException("Read too few bytes: read " + final_bytesCopied
                    + " but expected " + contentLength);
        }

        // Length and size are reset to the bytes actually copied.
        final byte[] finalData = targetStream.toByteArray();
        result.contentLength = (int) final_bytesCopied;
        result.totalSize = (int) final_bytesCopied;
        result.data = finalData;

        // Stored with code 200 and no headers, so fetch's cache path later returns this data
        // through its default branch.
        if (request.caching) {
            // Create cache item for complete media download
            CacheManager2.storeItem(CacheManager2.createMediaContent(
                    request.cacheKey,
                    "",
                    HttpURLConnection.HTTP_OK,
                    null,
                    result.data.length, result.data));
        }
    }

    /**
     * Falls back to a growable stream when allocating the exact-size buffer runs out of memory.
     */
    private static ByteArrayOutputStream createTargetStream(final int initialSize) {
        try {
            return new DRMUtilities.ExactSizeByteArrayOutputStream(initialSize);
        } catch (OutOfMemoryError e) {
            return new ByteArrayOutputStream();
        }
    }

    /**
     * Resolves a request from a caller lookup, the cache or the network, following cached redirect
     * pointers recursively.
     */
    public static DataResult fetch(final DataRequest request,
            final CacheLookup cacheLookup) throws Exception {
        final DataResult result = new DataResult();

        // Rewritten with the MEDIA_DESCRIPTOR type only for the lookup call; downloadInto rewrites
        // request.url again with the request's own type.
        URL initialURL = request.url;

        if (DRMUtilities.connectionHelper != null)
        {
            initialURL = DRMUtilities.connectionHelper.rewriteURL(HTTPConnectionHelper.RequestType.MEDIA_DESCRIPTOR, request.url);
        }

        new StringBuilder("Retrieving content for: ").append(request.cacheKey);
        new StringBuilder("URL: ").append(initialURL);
        new StringBuilder("Number of bytes: ").append(request.byteCount);
        new StringBuilder("Clear caches: ").append(request.clearCache);

        // With a lookup supplied no download happens here; whatever it returns, including null,
        // becomes result.data.
        if (cacheLookup != null) {
            result.data = cacheLookup.loadCached(request.cacheKey, initialURL);
        } else {
            final boolean cached = CacheManager2.isCached(request.cacheKey);

            if (request.clearCache || !cached) {
                if (request.clearCache && cached)
                {
                    new StringBuilder("Cached data found for ").append(initialURL).append(" but need to refresh, clearing it");

                    CacheManager2.deleteItem(request.cacheKey);
                }

                // Download on a separate thread and wait for it to finish
                final Exception[] downloadException = new Exception[1];
                // Runnable.run cannot throw checked exceptions, so the failure is captured in the
                // array and rethrown on the calling thread after join.
                Thread downloader = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            downloadInto(request, result);
                        } catch (Exception ex) {
                            downloadException[0] = ex;
                        }
                    }
                });
                downloader.start();
                // Blocks the caller until the download, including any redirects it follows, has
                // finished.
                downloader.join();

                if (downloadException[0] != null) {
                    throw downloadException[0];
                }
            } else {
                new StringBuilder("Content cached already for: ").append(initialURL);

                final CacheEntry entry = CacheManager2.loadMediaContent(request.cacheKey);
                switch (entry.responseCode) {
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                    case 307:
                        // Location is taken as the value of the second parsed header line,
                        // matching the entry layout downloadInto stores for redirects.
                        final String locationUrl = ((String[]) DRMUtilities.parseHeaders(entry.headers).get(1))[1];
                        if (++request.redirectCount > MAX_REDIRECTS) {
                            throw new DRMAgentException("Too many redirects, the last to " + locationUrl, DRMError.IO_HTTP_ERROR);
                        }
                        request.url = new URL(locationUrl);
                        final URL redirectUrl = request.url;
                        // Built the same way downloadInto builds it, so the next hop finds an
                        // entry stored by either path.
                        request.cacheKey = CacheManager2.buildKey(locationUrl, "REDIRECT", null);
                        final DataResult redirectResult = fetch(request, cacheLookup);
                        // Prepended so this hop comes before any hops resolved by the recursive
                        // call.
                        redirectResult.redirectUrls.add(0, redirectUrl);
                        return redirectResult;
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_PARTIAL:
                    // Any other code, including 200 and 206, returns the entry's stored data as it
                    // is.
                    default:
                        result.data = entry.getData();
                        break;
                }
            }
        }

        return result;
    }

}
