/*
 * Wraps a native local HTTP proxy and answers its requests on the Java side. start() passes
 * buffer, SSL, port and server settings to the native layer and keeps the handle and port it
 * reports back; resolveUrl() then builds local URLs on that port, and stop() ends the native
 * proxy. For each request, handle() maps the path to an entry, asks the content handler set by
 * setContentHandler() for the body, and turns the result into a ResponseHolder. shutdown() sets a
 * flag and interrupts the request thread recorded in requestThread; both use the shared lock, so a
 * request blocked inside handle() can still be interrupted.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.proxy;

import android.os.Build;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMAgentImpl;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.NativeLayerException;
import com.obmelia.drmagent.v2.internal.PlayerType;
import com.obmelia.drmagent.v2.internal.nativeplayer.UrlMapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@SuppressWarnings("unused")
public class ProxyClass implements NativeResponseHandler {

    // handle to the C-based proxy
    private long handle;

    /**
     * Sent to the native proxy as a string in start().
     */
    private final UUID uuid;

    private DRMAgentImpl agent;

    /**
     * Supplies every response body in handle(); it must be set before the first request or
     * handle() fails with a NullPointerException, which its catch-all reports as an error.
     */
    private ContentResponseSource contentHandler;

    // server URL to proxy
    private URL serverUrl;

    // base URL for the local proxy
    private URL baseUrl;

    // port on which the local proxy will be listening
    private int port = 0;

    // use SSL for local proxy URL
    private boolean useSsl = (Build.VERSION.SDK_INT >= 12);

    // use localhost for proxy URL
    private boolean localhostOnly = true;

    /**
     * Thread currently inside handle(), so that shutdown() can interrupt it. It is held weakly and
     * only read or written under lock.
     */
    public WeakReference<Thread> requestThread;

    /**
     * Once set, handle() returns null for new requests and does not report DRM errors; start()
     * clears it again.
     */
    private boolean shuttingDown;

    /**
     * Passed unchanged to the native proxy configuration in start().
     */
    private int bufferSize;

    private int decryptBufferSizeMultiplier;

    /**
     * When true, handle() reports a target bandwidth of 0 for in-memory responses instead of the
     * bandwidth given by the content handler.
     */
    private boolean ignoreBandwidth = false;

    /**
     * Guards requestThread only. It is separate from the object monitor that handle() holds, so
     * shutdown() does not wait for a running request to finish.
     */
    public Lock lock = new ReentrantLock();

    /**
     * Port, SSL and localhost settings keep their field defaults; nothing native is created until
     * start() is called.
     */
    public ProxyClass(DRMAgentImpl agent, URL aServerUrl, UUID uuid, int bufferSize, int decryptBufferSizeMultiplier, boolean ignoreBandwidth) {
        this.agent = agent;
        serverUrl = aServerUrl;
        this.uuid = uuid;
        this.bufferSize = bufferSize;
        this.decryptBufferSizeMultiplier = decryptBufferSizeMultiplier;
        this.ignoreBandwidth = ignoreBandwidth;
    }

    /**
     * Marks the proxy as shutting down and interrupts the thread handling a request
     */
    public final void shutdown() {

        // The flag check and the interrupt share the lock with handle(), so the thread read here
        // is either the current request thread or null.
        lock.lock();
        try {
            if (shuttingDown) {
                DRMUtilities.logWarning("ProxyClass", "Shutdown already initiated, will return");
                return;
            }

            // Set before the interrupt so that the interrupted request sees the flag in its catch
            // block and does not report a DRM error.
            shuttingDown = true;

            if (requestThread != null) {

                Thread t = requestThread.get();
                if (t != null) {
                    t.interrupt();
                }
            }

        } finally {
            lock.unlock();
        }

    }

    /**
     * Stops the internal native proxy
     */
    public final synchronized void stop() {

        // A handle of 0 means the proxy was never started or is already stopped; clearing it after
        // the native stop makes a second call only log a warning.
        if (handle != 0) {
            nativeStopHTTPD(handle);
            handle = 0;
        } else {

            DRMUtilities.logWarning("ProxyClass", "Stop called but the handle is gone");

        }
    }

    /**
     * Starts the internal native proxy
     */
    public final synchronized void start() throws Exception {

        // Copies the current settings into a fresh configuration each time, so changes to the
        // fields apply on the next start.
        NativeProxyConfiguration configuration = new NativeProxyConfiguration();
        configuration._useSSL = useSsl;
        configuration._bufferSize = bufferSize;
        configuration._decryptBufferSizeMultiplier = decryptBufferSizeMultiplier;
        configuration._localhostOnly = localhostOnly;
        configuration._url = serverUrl.toString();
        configuration._uuid = uuid.toString();
        configuration._port = port;

        // Client certificate validation is asked for only on API level 12 or later, and only for
        // that one media player type.
        if (Build.VERSION.SDK_INT >= 12 && DRMUtilities.getMediaPlayerType() == PlayerType.NXP_LIFEVIBES) {
            configuration._sslClientValidation = true;
        }

        try {
            // start the proxy
            if (!DRMUtilities.enabled)
                nativeStartHTTPD(agent.getNativeHandle(), this, configuration);

            // save the port of the proxy
            port = configuration._port;
            // Port and handle are read back from the configuration object after the native call,
            // and later calls such as resolveUrl() and stop() use these values.
            handle = configuration._handle;

            new StringBuilder("HTTPD port: ").append(port);
            new StringBuilder("HTTPD handle: ").append(handle);

            //  it's not shutting down anyway, really starting
            shuttingDown = false;

        } catch (NativeLayerException ex) {
            // The native failure is rethrown with its DRM error code kept.
            throw new DRMAgentException("Error when starting proxy", ex.getDRMError());
        }

    }

    /**
     * Given the local proxy URL, resolve a path to it
     */
    public final URL resolveUrl(String path) {

        try {
            // The base URL is built once and cached with the port known at that moment, so this
            // must not be called before start() has set the port.
            if (baseUrl == null) {
                StringBuilder sb = new StringBuilder(50);
                sb.append(useSsl ? "https" : "http").append("://");
                sb.append("127.0.0.1:").append(port).append('/');

                baseUrl = new URL(sb.toString());
            }

            String relPath = path;
            if (path.indexOf('/') == 0) {
                relPath = path.substring(1);
            }

            URI baseUri = baseUrl.toURI();
            URI relativeUri = baseUri.resolve(relPath);
            URL url = relativeUri.toURL();

            new StringBuilder("Created URL: ").append(url);

            return url;
        } catch (Exception ex) {
            // Any malformed URL or URI error reaches the caller as an unchecked exception.
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    /**
     * Request handler
     */
    @Override
    public synchronized ResponseHolder handle(String path) throws IOException {

        DRMUtilities.logDebug("ProxyClass", "Received request for %s", path);

        // Checked before requestThread is recorded, so during shutdown the request is refused
        // without being tracked.
        if (shuttingDown) {
            DRMUtilities.logWarning("ProxyClass", "Shutting down, will bail");
            return null;
        }

        lock.lock();
        try {
            requestThread = new WeakReference<Thread>(Thread.currentThread());
        } finally {
            lock.unlock();
        }

        UrlMapper.MappedEntry mapped = null;

        try {
            DRMUtilities.logDebug("ProxyClass", "Received request for target: " + path);

            // remove leading slashes
            while (path.startsWith("/")) {
                // Any number of leading slashes collapse to one, so "//a/b" and "a/b" both become
                // "/a/b" before the mapping lookup.
                path = path.substring(1);
            }

            // restore the leading slash
            path = "/" + path;

            mapped = UrlMapper.getMappedEntry(path);
            if (mapped == null) {
                DRMUtilities.logError("ProxyClass", "No URL mapped for target " + path);
                // An unmapped path is reported to the native layer with no URL and answered with
                // null.
                DRMAgentNativeBridge.nativeErrorCallback(DRMError.UNEXPECTED_CONTENT_ERROR, null);
                return null;
            }

            ContentResponseSource.ContentResponse responseInfo;

            ResponseHolder response = new ResponseHolder();

            final long startTime = System.currentTimeMillis();

            responseInfo = contentHandler.getContentResponse(mapped);

            final long endTime = System.currentTimeMillis();

            if (responseInfo == null) {
                DRMUtilities.logError("ProxyClass", "Null response received from request handler, will null also here");
                return null;
            }

            DRMUtilities.logDebug("ProxyClass", "Content response retrieved in %d millisecond(s)", (endTime - startTime));

            // In-memory responses are sent unencrypted with the mapped sequence number and
            // bandwidth. A byte array wins over a buffer reference, and then both lengths come
            // from the array length.
            if (responseInfo.hasData) {

                response.mStatus = 200;
                response.mContentLength = responseInfo.contentLength;
                response.mOriginalContentLength = responseInfo.contentLength;
                response.mIndex = mapped.mediaSequenceNumber;
                response.mBitrate = mapped.actualBandwidth;
                response.mContentType = responseInfo.contentType;
                response.mDataReference = 0;
                response.mEncrypted = false;
                response.mTargetBandwidth = ignoreBandwidth ? 0 : responseInfo.bandwidth;

                if (responseInfo.data != null) {
                    byte[] data = responseInfo.data;
                    response.mInputStream = new ByteArrayInputStream(data);
                    response.mOriginalContentLength = data.length;
                    response.mContentLength = response.mOriginalContentLength;
                } else {
                    // Without a byte array, the native side reads the body from the referenced
                    // buffer; the lengths stay at contentLength and releaseBuffer is passed along
                    // unchanged.
                    response.mDataReference = responseInfo.dataReference;
                    response.mReleaseBuffer = responseInfo.releaseBuffer;
                }

            } else {
                // A streamed body keeps its separate original length and its own encrypted flag.
                // If there is neither data nor a stream, no status or body is set here.
                if (responseInfo.stream != null) {
                    response.mStatus = 200;
                    response.mInputStream = responseInfo.stream;
                    response.mContentLength = responseInfo.contentLength;
                    response.mOriginalContentLength = responseInfo.originalContentLength;
                    response.mContentType = responseInfo.contentType;
                    response.mEncrypted = responseInfo.encrypted;
                    response.mIndex = mapped.mediaSequenceNumber;
                    response.mBitrate = mapped.actualBandwidth;
                }
            }

            // Header and IV are copied for both the in-memory and the streamed case, and only when
            // present.
            if (responseInfo.header != null) {
                response.mHeader = responseInfo.header;
                response.mHeaderLength = responseInfo.headerLength;
            }

            if (responseInfo.iv != null) {
                response.mIV = responseInfo.iv;
                response.mIvLength = responseInfo.ivLength;

            }

			response.mUseKrypton = responseInfo.useKrypton;

            if (DRMUtilities.isDetailLogging()) {

                DRMUtilities.logDebug("ProxyClass", "Status: " + response.mStatus);
                DRMUtilities.logDebug("ProxyClass", "Content Type: " + response.mContentType);
                DRMUtilities.logDebug("ProxyClass", "Content Length: " + response.mContentLength);
                DRMUtilities.logDebug("ProxyClass", "Original Content Length: " + response.mOriginalContentLength);
                new StringBuilder("Encrypted: ").append(response.mEncrypted);
                new StringBuilder("Target Bandwidth: ").append(response.mTargetBandwidth);
                new StringBuilder("Data Reference: ").append(response.mDataReference);
                new StringBuilder("Header length : ").append(response.mHeaderLength);
                new StringBuilder("IV length : ").append(response.mIvLength);
                new StringBuilder("Use Krypton : ").append(response.mUseKrypton);
            }

            return response;

        } catch (DRMAgentException ex) {
            DRMUtilities.logError("ProxyClass", "DRM exception while handling request: " + ex.getMessage(), ex);
            // DRM errors that happen during shutdown, usually caused by the interrupt, are logged
            // but not reported; a missing error code falls back to UNEXPECTED_CONTENT_ERROR.
            if (!shuttingDown) {
                DRMError error = ex.getDRMError();
                if (error == null) {
                    error = DRMError.UNEXPECTED_CONTENT_ERROR;
                }
                DRMAgentNativeBridge.nativeErrorCallback(error, null);
            }
            return null;
        } catch (Throwable ex) {
            DRMUtilities.logError("ProxyClass", "Error handling request: " + ex.getMessage(), ex);
            // mapped is null if the failure came before the lookup, and then no URL is passed.
            DRMAgentNativeBridge.nativeErrorCallback(DRMError.UNEXPECTED_CONTENT_ERROR, mapped != null ? new URL(mapped.url) : null);
            return null;
        } finally {

            // Clears the tracked thread on every exit after it was recorded, so a later shutdown()
            // cannot interrupt a thread that has moved on to other work.
            lock.lock();
            try {
                requestThread.clear();
                requestThread = null;
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Not synchronized, so replacing the handler does not wait for a request in progress.
     */
    public final void setContentHandler(ContentResponseSource aContentHandler) {
        this.contentHandler = aContentHandler;
    }

    private native void nativeStartHTTPD(long agentHandle, NativeResponseHandler handlerWrapper, NativeProxyConfiguration configuration);

    private native int nativeStopHTTPD(long aHandle);

}
