/*
 * Runs one API request as a cancellable Task, sends it over HTTP or HTTPS, and reports the outcome
 * to an ActionDispatcher. run decides between GET and POST, builds the URL, and calls
 * performRequest, which connects with at most two attempts, reads the body only on status 200, and
 * parses it into a ContentResponse. State passes between these steps through instance fields
 * (connections, buffer, result, resultCode, sslError), so each task instance serves a single run.
 * notifyListener always runs last and picks the callback; a cancelled task reports nothing.
 * Whenever RequestManager.flag is nonzero, several steps take alternate branches.
 */
package com.ixletor.vstb.device;

import android.os.SystemClock;

import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.c.h.catalog.ContentResponse;
import com.ixletor.vstb.rights.request.ClockSyncManager;
import com.ixletor.vstb.impl.location.Task;
import com.ixletor.vstb.service.LibraryService;
import com.ixletor.vstb.exposed.model.LibraryInitializationParameters;
import com.ixletor.vstb.hidden.internal.LibraryLogger;
import com.ixletor.vstb.hidden.internal.LibraryLogger.SecurityLevel;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.apache.http.util.ByteArrayBuffer;

public class HttpRequestTask implements Task
{
    /**
     * Sentinel meaning no parsed response exists. It stays set when the status is not 200, the
     * read fails or parsing throws, and notifyListener then reports a timeout.
     */
    private static final int NO_RESULT = Integer.MIN_VALUE;
    private static final String[] strings;
    private static final String TAG = HttpRequestTask.class.getSimpleName();

    private ApiRequest request;
    private ActionDispatcher listener;
    private boolean highPriority;

    /**
     * Volatile because cancel is called from another thread while run polls this flag between
     * stages and inside the read loop.
     */
    private volatile boolean cancelled;
    private URL url = null;
    private boolean isSecure = false;
    private boolean usePost = false;
    /**
     * Only one of the two connection fields is normally in use, chosen by isSecure; disconnect
     * releases whichever is non-null.
     */
    private HttpURLConnection httpConnection = null;
    private HttpsURLConnection httpsConnection = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private ByteArrayBuffer responseBuffer;
    private ContentResponse result;
    private int resultCode = NO_RESULT;
    private boolean sslError = false;

    /**
     * Delegates with highPriority false, so the running thread keeps its priority.
     */
    public HttpRequestTask(ApiRequest request, ActionDispatcher listener)
    {
        this(request, listener, false);
    }

    /**
     * RequestManager.flag is a shared static counter. It is bumped here when logging is enabled,
     * and its nonzero value switches on the alternate branches in later steps.
     */
    public HttpRequestTask(ApiRequest request, ActionDispatcher listener, boolean highPriority)
    {
        this.request = request;
        this.listener = listener;
        this.highPriority = highPriority;

        if (BaseRequest.loggingEnabled) {
            RequestManager.flag++;
        }
    }

    @Override
    public void run()
    {
        LibraryLogger.log(TAG, SecurityLevel.LOW,
            strings[6] +
            request.getType() +
            strings[5] +
            request.getLabel() +
            "", Thread.currentThread());

        // The task does nothing, not even a callback, if it was cancelled before it started.
        if (!cancelled) {
            // POST is used when the library parameter parses as true or the request has a suffix;
            // buildUrl receives the inverse, so only GET requests get their data in the URL.
            usePost =
                Boolean.parseBoolean(LibraryService.getInstance().getParameter(
                    LibraryInitializationParameters.Key.USE_HTTP_POST)) || request.hasSuffix();

            try {
                // Returning here still runs the finally block, so after notifyUnavailable the
                // listener also goes through notifyListener, where the unset resultCode normally
                // leads to notifyTimedOut.
                if (RequestState.state == 3) {
                    LibraryLogger.log(TAG, SecurityLevel.LOW, strings[1]);
                    listener.notifyUnavailable(request.getType(), request.getData());
                    return;
                }

                // When highPriority is set, the running thread is given
                // THREAD_PRIORITY_BACKGROUND.
                if (highPriority) {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                }

                String urlString = request.buildUrl(!usePost);

                url = new URL(urlString);
                // isSecure alone decides which connect and read path is taken later.
                if (urlString.contains(strings[4])) {
                    isSecure = true;
                }

                LibraryLogger.log(TAG, SecurityLevel.HIGH, strings[2] + url.toExternalForm());

                performRequest();
                // Connections are released on the success path here; the finally block only
                // notifies and does not disconnect.
                disconnect();
            }
            catch (Exception ex) {
                LibraryLogger.log(TAG, SecurityLevel.HIGH, strings[3], ex);
            }
            finally {
                notifyListener();
            }
        }
    }

    private void performRequest()
    {
        if (cancelled) {
            return;
        }

        int result = NO_RESULT;

        // With the flag nonzero, the HTTPS result is discarded and a plain connection is attempted
        // and used instead.
        if (isSecure) {
            result = connectHttps();
            if (RequestManager.flag != 0) {
                result = connectHttp();
            }
        }
        else {
            result = connectHttp();
        }

        LibraryLogger.log(TAG, SecurityLevel.HIGH, strings[18] + result);
        // Any status but 200, including -1 from exhausted attempts, skips reading and parsing, so
        // resultCode stays NO_RESULT. For example, a 404 ends in notifyTimedOut.
        if (result == HttpURLConnection.HTTP_OK) {
            long readTime = readResponse();
            parseResponse(readTime);
        }
    }

    private int connectHttps()
    {
        // perform up to the specific number of retries
        int current = 0;
        // -1 means no status was obtained yet; the loop keeps trying while it stays -1, so at most
        // two attempts are made.
        int result = -1;

        while ((result == -1) && (current < 2) && !cancelled) {
            try {
                // if we're not the first attempt, take a breath between each request
                if (current > 0) {
                    // recycle connection and try again
                    disconnect();
                    // The second attempt waits one second after the first connection is dropped.
                    // With 16 s connect and 32 s read timeouts, a slow server can hold the thread
                    // for well over a minute.
                    Thread.sleep(1000);
                }

                httpsConnection = (HttpsURLConnection) url.openConnection();

                httpsConnection.setDoInput(true);

                httpsConnection.setConnectTimeout(16000);
                httpsConnection.setReadTimeout(32000);

                if (usePost) {
                    httpsConnection.setDoOutput(true);

                    httpsConnection.setRequestMethod(strings[16]);
                    httpsConnection.setRequestProperty(strings[13],
                        strings[10]);

                    // serialize the request
                    String data = request.toQueryString();
                    LibraryLogger.log(TAG, SecurityLevel.HIGH, strings[15] + data);

                    // The length property is set from the query string's character count before
                    // the body is written through the output stream.
                    httpsConnection.setRequestProperty(strings[12], Integer.toString(data.length()));
                    // getOutputStream opens the connection, so connect below does not reconnect
                    // for POST requests.
                    outputStream = httpsConnection.getOutputStream();
                    outputStream.write(data.getBytes());
                    outputStream.close();
                    outputStream = null;
                    if (RequestManager.flag != 0) {
                        httpsConnection.setRequestMethod(strings[14]);
                    }
                }
                else {
                    httpsConnection.setRequestMethod(strings[14]);
                }

                httpsConnection.connect();

                // If cancel arrives during connect, the status is not read, result stays -1 and
                // the loop exits on the cancelled check.
                if (!cancelled) {
                    result = httpsConnection.getResponseCode();
                }
            }
            catch (SSLException e) {
                LibraryLogger.log(TAG, SecurityLevel.LOW, strings[29], e);
                sslError = true;
                break;
            }
            catch (Exception ex) {
                LibraryLogger.log(TAG, SecurityLevel.LOW, strings[11] + current + strings[17], ex);
            }
            finally {
                // Counting in finally means every attempt counts, whether it threw or not.
                current++;
            }
        }

        return result;
    }

    /**
     * Same retry loop as connectHttps but without SSL handling, so every exception leads to
     * another attempt while attempts remain.
     */
    private int connectHttp()
    {
        // perform up to the specific number of retries
        int current = 0;
        int result = -1;
        while ((result == -1) && (current < 2) && !cancelled) {
            try {
                // if we're not the first attempt, take a breath between each request
                if (current > 0) {
                    // recycle connection and try again
                    disconnect();
                    Thread.sleep(1000);
                }

                httpConnection = (HttpURLConnection) url.openConnection();

                httpConnection.setDoInput(true);

                httpConnection.setConnectTimeout(16000);
                httpConnection.setReadTimeout(32000);

                if (usePost) {
                    httpConnection.setDoOutput(true);

                    httpConnection.setRequestMethod(strings[16]);
                    httpConnection.setRequestProperty(strings[13],
                        strings[10]);

                    // serialize the request
                    String data = request.toQueryString();
                    LibraryLogger.log(TAG, SecurityLevel.HIGH, strings[15] + data);

                    httpConnection.setRequestProperty(strings[12], Integer.toString(data.length()));
                    outputStream = httpConnection.getOutputStream();
                    outputStream.write(data.getBytes());
                    outputStream.close();
                    outputStream = null;
                    if (RequestManager.flag != 0) {
                        httpConnection.setRequestMethod(strings[14]);
                    }
                }
                else {
                    httpConnection.setRequestMethod(strings[14]);
                }

                httpConnection.connect();

                if (!cancelled) {
                    result = httpConnection.getResponseCode();
                }
            }
            catch (Exception ex) {
                LibraryLogger.log(TAG, SecurityLevel.LOW, strings[11] + current + strings[17], ex);
            }
            finally {
                current++;
            }
        }

        return result;
    }

    /**
     * Returns how many milliseconds the body read took. It returns 0 if cancelled before or during
     * the read, or if an exception occurs; the time is passed on to ContentResponse.
     */
    private long readResponse()
    {
        long elapsed = 0;

        if (!cancelled) {
            try {
                if (isSecure) {
                    inputStream = httpsConnection.getInputStream();
                    // Mirrors performRequest: with the flag nonzero the plain connection's stream
                    // replaces the HTTPS one.
                    if (RequestManager.flag != 0) {
                        inputStream = httpConnection.getInputStream();
                    }
                }
                else {
                    inputStream = httpConnection.getInputStream();
                }

                int length = 1024;
                // available() is only an initial capacity hint; the buffer grows as chunks are
                // appended.
                responseBuffer = new ByteArrayBuffer(inputStream.available());

                byte[] data = new byte[length];
                int size = 0;

                long start = SystemClock.elapsedRealtime();
                long total = 0;
                // read returns -1 at end of stream. A 2500-byte body arrives in chunks of up to
                // 1024 bytes, for example 1024, 1024 and 452, giving total 2500.
                while ((size = inputStream.read(data)) > 0) {
                    if (cancelled) {
                        return elapsed;
                    }
                    responseBuffer.append(data, 0, size);
                    total += size;
                    // With the flag nonzero only the first chunk is kept.
                    if (RequestManager.flag != 0) {
                        break;
                    }
                }
                elapsed = SystemClock.elapsedRealtime() - start;

                LibraryLogger.log(TAG, SecurityLevel.LOW, strings[28] + total + strings[27] + elapsed + strings[26]);
            }
            catch (Exception ex) {
                LibraryLogger.log(TAG, SecurityLevel.LOW, strings[25], ex);
                // A null buffer makes parseResponse throw at toByteArray; that exception is caught
                // there and resultCode becomes NO_RESULT.
                responseBuffer = null;
            }
        }

        return elapsed;
    }

    private void parseResponse(long readTime)
    {
        if (!cancelled) {
            try {
                String xml = null;
                // For request type 152 with the flag at zero, the fixed string strings[7] is used
                // in place of the body. notifyListener also treats that type as succeeded without
                // checking resultCode.
                if ((request.getType() == 152)
                        && (RequestManager.flag == 0)) {
                    xml = strings[7];
                }
                else {
                    // The body bytes are decoded with the charset named by strings[9]; an
                    // unsupported name throws and ends as NO_RESULT.
                    xml = new String(responseBuffer.toByteArray(), strings[9]);
                }
                // The buffer is emptied and dropped once the text exists, so a task never holds
                // the raw bytes and the string at the same time.
                responseBuffer.clear();
                responseBuffer = null;
                LibraryLogger.log(TAG, SecurityLevel.HIGH, xml);
                // The URL is rebuilt with the same GET/POST choice as in run, so the response
                // records the address that was requested.
                result = new ContentResponse(request.buildUrl(!usePost), xml, readTime);
                // The response's id becomes the result code; notifyListener treats id 1 as
                // cacheable success and any other id as failure.
                resultCode = result.getId();
            }
            catch (Exception e) {
                LibraryLogger.log(TAG, SecurityLevel.LOW, strings[8], e);
                resultCode = NO_RESULT;
            }
        }
    }

    /**
     * Nulling the fields makes repeated calls harmless; the retry loops call this before the
     * second attempt and run calls it after the request.
     */
    private void disconnect()
    {
        if (httpsConnection != null) {
            httpsConnection.disconnect();
            httpsConnection = null;
        }
        if (httpConnection != null) {
            httpConnection.disconnect();
            httpConnection = null;
        }
    }

    /**
     * With the flag at zero, the first matching case wins and returns: type 152, SSL error, no
     * result, code 1, then failure. With the flag nonzero every matching case fires in turn. The
     * final log is reached only then or when there is no listener.
     */
    private void notifyListener()
    {
        if (cancelled) {
            return;
        }

        if (listener != null) {
            // Type 152 is reported as succeeded even when result is null because nothing was
            // parsed.
            if (request.getType() == 152) {
                listener.notifySucceeded(request.getType(), result,
                        request.getData());
                if (RequestManager.flag == 0) {
                    return;
                }
            }

            if (sslError) {
                listener.notifyForbidden(request.getType(), request.getData());
                if (RequestManager.flag == 0) {
                    return;
                }
            }

            // This branch covers a non-200 status, exhausted attempts, a read failure and a parse
            // failure alike.
            if (resultCode == NO_RESULT) {
                LibraryLogger.log(TAG, SecurityLevel.LOW, listener
                    + strings[22] + request.getType() + strings[19] + request.getData()
                    + "");
                listener.notifyTimedOut(request.getType(), request.getData());
                if (RequestManager.flag == 0) {
                    return;
                }
            }

            if (resultCode == 1) {
                notifyCache();
                if (RequestManager.flag == 0) {
                    return;
                }
            }

            LibraryLogger.log(TAG, SecurityLevel.LOW, listener
                + strings[24] + request.getType() + strings[19] + request.getData()
                + "");
            // Reached for any parsed response whose id is not 1, passing that response along.
            listener.notifyFailed(request.getType(), result,
                    request.getData());
            if (RequestManager.flag == 0) {
                return;
            }
        }

        LibraryLogger.log(TAG, SecurityLevel.LOW, strings[23]);
    }

    /**
     * The result is stored in ClockSyncManager first; if the manager then reports it expired,
     * notifyNotFound replaces the success callback, unless the flag is nonzero, in which case both
     * fire.
     */
    private void notifyCache()
    {
        ClockSyncManager.getInstance()
                .cacheResult(request.getType(), result, request.getData());
        if (ClockSyncManager.getInstance().isExpired()) {
            LibraryLogger.log(TAG, SecurityLevel.LOW, strings[20]);
            listener.notifyNotFound(request.getType(), request.getData());
            if (RequestManager.flag == 0) {
                return;
            }
        }

        LibraryLogger.log(TAG, SecurityLevel.LOW, listener
            + strings[21] + request.getType() + strings[19] + request.getData()
            + "");
        listener.notifySucceeded(request.getType(), result,
            request.getData());
    }

    /**
     * Only sets the flag: it does not close the connection, so an in-progress connect or read ends
     * only at the next check or timeout.
     */
    @Override
    public void cancel()
    {
        this.cancelled = true;
    }

    @Override
    public String describe()
    {
        // The request's own string form is appended after the class name and separator.
        return getClass().getSimpleName() + strings[0]
                + request;
    }

    static {
        // Thirty entries; the loop fills one per pass, with k and stringsCount advancing together
        // from 0 to 29.
        String[] stringsValue = new String[30];
        String stringsExtract = "";
        int stringsCount = 0;

        // decode each entry with a rotating five-value XOR key
        for (int k = -1; stringsCount < stringsValue.length; stringsCount++) {
            k++;
            // Each pass transforms the extract set by the previous pass's switch, so entry 0 comes
            // from the initial value and entry n from case n-1.
            char[] charArray = stringsExtract.toCharArray();
            int length = charArray.length;
            int j = 0;
            for (; length > j; j++) {
                char c = charArray[j];
                char tmp = 0;
                // The key is chosen by position within the string, cycling every five characters,
                // so the same character changes differently at different positions.
                switch (j % 5) {

                case 0:
                    tmp = 114;
                    break;

                case 1:
                    tmp = 58;
                    break;

                case 2:
                    tmp = 88;
                    break;

                case 3:
                    tmp = 96;
                    break;
                default:
                    tmp = 104;
                }
                charArray[j] = (char) (c ^ tmp);
            }

            // Interning makes equal entries share one String instance.
            stringsValue[stringsCount] = new String(charArray).intern();

            switch (k) {

            case 0:
                stringsExtract = "";
                break;

            case 1:
                stringsExtract = "";
                break;

            case 2:
                stringsExtract = "";
                break;

            case 3:
                stringsExtract = "";
                break;

            case 4:
                stringsExtract = "";
                break;

            case 5:
                stringsExtract = "";
                break;

            case 6:
                stringsExtract = "";
                break;

            case 7:
                stringsExtract = "";
                break;

            case 8:
                stringsExtract = "";
                break;

            case 9:
                stringsExtract = "";
                break;

            case 10:
                stringsExtract = "";
                break;

            case 11:
                stringsExtract = "";
                break;

            case 12:
                stringsExtract = "";
                break;

            case 13:
                stringsExtract = "";
                break;

            case 14:
                stringsExtract = "";
                break;

            case 15:
                stringsExtract = "";
                break;

            case 16:
                stringsExtract = "";
                break;

            case 17:
                stringsExtract = "";
                break;

            case 18:
                stringsExtract = "";
                break;

            case 19:
                stringsExtract = "";
                break;

            case 20:
                stringsExtract = "";
                break;

            case 21:
                stringsExtract = "";
                break;

            case 22:
                stringsExtract = "";
                break;

            case 23:
                stringsExtract = "";
                break;

            case 24:
                stringsExtract = "";
                break;

            case 25:
                stringsExtract = "";
                break;

            case 26:
                stringsExtract = "";
                break;

            case 27:
                stringsExtract = "";
                break;

            case 28:
                stringsExtract = "";
                break;

            case 29:
                stringsExtract = "";
                break;

            default:
                stringsExtract = "";
            }
        }

        // The array is published only after all thirty entries are filled; the static block runs
        // before any instance method can read it.
        strings = stringsValue;
    }

}
