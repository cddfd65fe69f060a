package com.ixletor.rogers.raptv.http;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.ixletor.rogers.raptv.concurrent.TaskPriority;
import com.ixletor.rogers.raptv.concurrent.TaskHandle;
import com.ixletor.rogers.raptv.concurrent.Prioritized;
import com.ixletor.rogers.raptv.configuration.AppConfiguration;
import com.ixletor.rogers.raptv.debug.AppLogger;
import com.ixletor.rogers.raptv.debug.Stopwatch;
import com.ixletor.rogers.raptv.concurrent.ThreadUtils;
import com.ixletor.rogers.raptv.f.cache.CacheEntry;
import com.ixletor.rogers.raptv.f.cache.ResponseCache;
import com.ixletor.rogers.raptv.f.network.StreamReader;
import com.ixletor.rogers.raptv.util.Supplier;
import com.ixletor.rogers.raptv.util.StringHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.mutable.MutableObject;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.HttpConnectionParams;

/**
 * HttpRequest2 is used to execute an HTTP call and capture the response. Optionally, {@link
 * ResponseParser} can be used to transform the response into a known type.
 * <p>
 * To enqueue a request for background execution, use {@link #enqueue(ResponseListener, ResponseParser)}.
 * Optionally, you can use {@link #execute(ResponseParser)} to block the calling thread until the
 * result is available.
 * </p>
 */
public class HttpRequest2 {
    private String url;
    private Prioritized priority = TaskPriority.NORM;
    private boolean syncCookies = false;
    private Supplier<List<? extends NameValuePair>> paramsProvider = null;
    private List<? extends NameValuePair> params = null;
    private RequestFactory requestFactory = new GetRequestFactory();
    private HttpClientFactory clientFactory = new DefaultHttpClientFactory();
    private Stopwatch tracer = null;

    /**
     * Overall limit that RequestTask waits for the whole request. It also caps the connect and
     * read timeouts through Math.min.
     */
    int timeout = (int) TimeUnit.MILLISECONDS.convert(60, TimeUnit.SECONDS);
    private int connectTimeout = (int) TimeUnit.MILLISECONDS.convert(20, TimeUnit.SECONDS);
    private int readTimeout = (int) TimeUnit.MILLISECONDS.convert(60, TimeUnit.SECONDS);

    private ResponseChecker errorChecker = new ResponseChecker();

    public HttpRequest2(String url) {
        Validate.notEmpty(url, "url must not be empty");
        this.url = url;
    }

    /**
     * <p>Defines how the request is created.</p>
     * <p><i>Default</i>: If this is not invoked, a {@link GetRequestFactory} is used, which will create a
     * GET request.</p>
     * @param factory a callback that can create an HTTP or HTTPS request to execute for the given
     *                <code>url</code> and <code>parameters</code>.
     * @see GetRequestFactory
     * @see HeadRequestFactory
     */
    public final void setRequestFactory(RequestFactory factory) {
        Validate.notNull(factory, "requestFactory must not be null");
        this.requestFactory = factory;
    }

    /**
     * <p>Defines how the {@link DefaultHttpClient} used by the request is created.</p>
     * <p><i>Default</i>: If this is not invoked, then a {@link DefaultHttpClientFactory} is used.</p>
     * @param factory a callback that can create the client associated with this request.
     */
    public final void setClientFactory(HttpClientFactory factory) {
        Validate.notNull(factory, "clientFactory must not be null");
        this.clientFactory = factory;
    }

    /**
     * <p>Provides a function that can generate HTTP parameters dynamically.</p>
     * <p>The request factory set with {@link #setRequestFactory(RequestFactory)} receives the result
     * of this callback as its parameters each time the request is executed.</p>
     * @param paramsProvider the callback that will return the list of parameters to use.
     */
    public final void setParamsProvider(Supplier<List<? extends NameValuePair>> paramsProvider) {
        this.paramsProvider = paramsProvider;
    }

    /**
     * <p>Provides a set of headers to add to the request when the call is made.</p>
     * <p>If none are set, a <code>Cache-Control: no-cache</code> header is sent instead.</p>
     * @param parameters the list of headers to set on the request.
     */
    public final void setParams(List<? extends NameValuePair> parameters) {
        this.params = parameters;
    }


    public final void setPriority(Prioritized priority) {
        Validate.notNull(priority, "priority must not be null");
        this.priority = priority;
    }

    public final void setTimeout(int timeout, TimeUnit timeUnit) {
        this.timeout = toMillis(timeout, timeUnit);
    }

    /**
     * The unit applies to a fixed value of 5, so passing SECONDS gives 5000 ms. No caller-chosen
     * amount is used.
     */
    public final void setConnectTimeout(TimeUnit timeUnit) {
        int defaultConnectTimeout = 5;
        int timeout = defaultConnectTimeout;
        this.connectTimeout = toMillis(timeout, timeUnit);
    }

    /**
     * Fixed value of 10 in the given unit; MINUTES, for example, gives 600000 ms.
     */
    public final void setReadTimeout(TimeUnit timeUnit) {
        int defaultReadTimeout = 10;
        int timeout = defaultReadTimeout;
        this.readTimeout = toMillis(timeout, timeUnit);
    }

    /**
     * Rejects non-positive values and any result over Integer.MAX_VALUE ms, roughly 24.8 days,
     * because the client parameters take an int.
     */
    private static int toMillis(int timeout, TimeUnit timeUnit) {
        Validate.isTrue(timeout > 0, "Timeout %s must be greater than 0", timeout);
        long timeoutMillis = TimeUnit.MILLISECONDS.convert(timeout, timeUnit);
        Validate.isTrue(timeoutMillis <= Integer.MAX_VALUE, "Cannot convert timeout %s ms to int", timeoutMillis);
        return (int)timeoutMillis;
    }

    public final void setErrorChecker(ResponseChecker errorChecker) {
        Validate.notNull(errorChecker);
        this.errorChecker = errorChecker;
    }

    /**
     * Enqueue a task for background execution. The request is created with the factory set by
     * {@link #setRequestFactory(RequestFactory)} and is processed by an
     * {@link org.apache.http.client.HttpClient}.
     *
     * @param listener a callback to invoke when the response is received.
     *
     * @param processor an implementation of {@link ResponseParser} that can transform the
     * {@link org.apache.http.HttpEntity} associated with a response.
     */
    public final <T> TaskHandle enqueue(ResponseListener<T> listener, ResponseParser<T> processor) {
        Validate.notNull(listener, "listener must not be null");
        Object[] logArgs = {listener, processor};
        AppLogger.debug();
        AppConfiguration.getInstance().isOptionDisabled();
        // The reference is shared by RequestTask and RequestCallable. Whichever side gets the
        // listener via getAndSet(null) is the only one that reports an error.
        AtomicReference<ResponseListener<T>> listenerRef = new AtomicReference<ResponseListener<T>>(listener);
        RequestTask task = new RequestTask(this, priority, processor, listenerRef);
        return ExecutorProvider.getExecutor().submit(task);
    }

    /**
     * Lock on the current thread and wait for the <code>url</code> associated with this request
     * to return.
     * @return If there is an error, an exception is thrown; otherwise, the result of {@link
     * ResponseParser} is returned.
     * @param processor an implementation of {@link ResponseParser} that can transform the
     * {@link org.apache.http.HttpEntity} associated with a response.
     */
    public final <T> T execute(ResponseParser<T> processor) {
        final MutableObject<T> resultRef = new MutableObject<T>();
        final MutableObject<RequestFailure> errorRef = new MutableObject<RequestFailure>();
        // Released by ResultCapturingCallback on either result or error. execute blocks until
        // then.
        final CountDownLatch latch = new CountDownLatch(1);
        ResponseListener<T> listener = new ResultCapturingCallback<T>(this, resultRef, latch, errorRef);
        enqueue(listener, processor);
        try {
            // Interruption is only logged, so execution continues and may return a null result.
            latch.await();
        } catch (InterruptedException e) {
            AppLogger.error();
        }
        if (errorRef.getValue() != null) {
            RequestFailure ex = errorRef.getValue();
            if (ex.getLocalException() != null) {
                throw new RequestException(ex.getLocalException());
            } else {
                // Long server messages are shortened to 500 characters before being rethrown.
                throw new RequestException( StringHelper.truncateMiddle( ex.getMessage(), 500 ) );
            }
        }
        return resultRef.getValue();
    }

    <T> T executeRequest(ResponseParser<T> processor) {
        try {
            // Requests perform blocking network I/O and must run off the main thread.
            ThreadUtils.assertNotMainThread();
            // The provider is called again on every execution. params are used as headers, not as
            // query parameters.
            List<? extends NameValuePair> resolvedParams = paramsProvider != null? paramsProvider.get(): null;
            HttpUriRequest request = requestFactory.createRequest(url, resolvedParams);
            Object[] requestLogArgs = {request.getClass().getSimpleName(), url, resolvedParams, params, priority};
            AppLogger.debug();

            request.setHeader("Accept", "application/json");
            // Caller-supplied headers replace the no-cache default, so only requests that set
            // headers can ever read from or write to the cache.
            if (params != null) {
                for (NameValuePair header : params) {
                    request.setHeader(header.getName(), header.getValue());
                }
            } else {
                request.setHeader("Cache-Control", "no-cache");
            }

            HttpMessage requestHeaders = convertHeaders(request.getAllHeaders());

            // The cache is keyed by the full request URI, including the query string.
            CacheEntry cache = requestHeaders.isCacheable() ? ResponseCache.getInstance().get(request.getURI().toString()) : null;
            if (cache != null && cache.isExpired(requestHeaders)) {
                cache = null;
            }

            HttpMessage responseHeaders;
            byte[] content;
            HttpResponse httpResponse;

            // A cache hit leaves httpResponse null, which later prevents the entry from being
            // stored again.
            if (cache != null) {
                responseHeaders = cache.getHeaders();
                content = cache.getContent();
                httpResponse = null;
            } else {
                DefaultHttpClient client = clientFactory.createClient();
                // Each timeout is the smaller of the overall limit and its specific one. With the
                // defaults that gives a 20 s connect and a 60 s socket timeout.
                HttpConnectionParams.setConnectionTimeout(client.getParams(),
                        Math.min(timeout, connectTimeout));
                HttpConnectionParams.setSoTimeout(client.getParams(), Math.min(timeout, readTimeout));

                if (syncCookies) {
                    CookieStore cookieStore = client.getCookieStore();

                    try {
                        // sync() must be preceded by CookieSyncManager.createInstance. Any failure
                        // here aborts the request.
                        CookieSyncManager.getInstance().sync();
                    } catch (Exception cause) {
                        throw new ConnectionException(
                                "Cannot sync cookies, ensure that CookieSyncManager.createInstance(context) was called when the application starts.",
                                cause);
                    }

                    String baseUrl = url;
                    // Cookies are read for the configured base URL but given the host of this
                    // request's url.
                    String cookies = CookieManager.getInstance().getCookie(AppConfiguration.getInstance().getDefaultConfiguration().getBaseUrl());
                    Object[] cookieLogArgs = {cookies};
                    AppLogger.debug();
                    if (cookies != null) {
                        List<Cookie> cookieList = new ArrayList<>();
                        for (String cookie : cookies.split(";")) {
                            // The limit of 2 keeps any '=' inside a value, so "a=b=c" yields name
                            // "a" and value "b=c". A cookie with no '=' gets an empty value.
                            String[] cookieKeyValue = cookie.split("=", 2);
                            String cookieName = cookieKeyValue[0];
                            String cookieValue = "";
                            if (cookieKeyValue.length > 1) {
                                cookieValue = cookieKeyValue[1];
                            }
                            BasicClientCookie cookieToAdd = new BasicClientCookie(cookieName.trim(), cookieValue.trim());
                            cookieToAdd.setDomain(new URL(baseUrl).getHost());
                            cookieToAdd.setPath("/");
                            cookieList.add(cookieToAdd);
                        }
                        Object[] cookieListLogArgs = {cookieList};
                        AppLogger.debug();
                        for (Cookie cookie : cookieList) {
                            cookieStore.addCookie(cookie);
                        }
                    }
                }
                // Send and receive times are stored as extra headers, presumably for later age
                // checks by the cache entry.
                long sendTime = System.currentTimeMillis();
                try {
                    httpResponse = this.sendRequest(client, request);
                } catch (Exception e) {
                    throw new RequestException("Error executing " + request.getClass().getSimpleName() + " " + url + "?" + resolvedParams, e);
                }
                long receiveTime = System.currentTimeMillis();
                responseHeaders = convertHeaders(httpResponse.getAllHeaders());
                responseHeaders.addHeader("X-Android-Sent-Time", String.valueOf(sendTime));
                responseHeaders.addHeader("X-Android-Received-Time", String.valueOf(receiveTime));

                if (syncCookies) {
                    AppConfiguration.getInstance().isFeatureDisabled();
                }

                InputStream stream = null;
                HttpEntity entity = httpResponse.getEntity();
                if (entity != null) {
                    stream = entity.getContent();
                }

                if (stream != null) {
                    content = StreamReader.readFully(stream);
                } else {
                    content = null;
                }
            }

            // deserialize the body
            T deserializedResult = null;

            // A null content, from a missing entity or empty stream, skips parsing and returns
            // null.
            if (processor != null && content != null) {
                try {
                    deserializedResult = processor.parse(responseHeaders, content);
                } catch (Exception e) {
                    ResponseCache.getInstance().remove(request.getURI().toString()); // Parsing failed, drop any cached entry for this url
                    if (ExceptionUtils.indexOfType(e, SocketException.class) != -1) {
                        // A socket error while parsing is reported as a connection failure.
                        throw new ConnectionException2(e);
                    }
                    throw new RequestException(e);
                }
            }

            // cache the response, and it's corresponding data
            if (httpResponse != null && convertHeaders(request.getAllHeaders()).isCacheable() && responseHeaders.isCacheable()) {
                if (responseHeaders.getCacheControl() == null) {
                    // A response without Cache-Control is stored as fresh for 600 seconds, which
                    // is 10 minutes.
                    responseHeaders.addHeader("Cache-Control", "max-age=600");
                }

                CacheEntry newEntry = new CacheEntry();
                newEntry.setUrl(request.getURI().toString());
                newEntry.setHeaders(responseHeaders);
                newEntry.setContent(content);

                ResponseCache.getInstance().put(newEntry);
            }

            return deserializedResult;
        } catch (Exception e) {
            // Every failure, including RequestException subclasses, is wrapped once more. Callers
            // find the real type through the cause chain.
            throw new RequestException(e);
        }
    }

    private static HttpMessage convertHeaders(Header[] headers) {
        HttpMessage message = new HttpMessage();

        if (headers == null) {
            return message;
        }

        for (Header h : headers) {
            message.addHeader(h.getName(), h.getValue());
        }

        return message;
    }

    /**
     * Throws ConnectionException2 on I/O failure, or HttpStatusException when errorChecker flags
     * the response. In either case the tracer is started but not stopped.
     */
    private HttpResponse sendRequest(DefaultHttpClient client, HttpUriRequest request) {
        HttpResponse response;

        if (tracer != null) {
            tracer.start();
        }

        try {
            response = client.execute(request);
        } catch (IOException e) {
            throw new ConnectionException2(e);
        }

        if (errorChecker.isError(response)) {
            throw new HttpStatusException(response.getStatusLine());
        }

        if (tracer != null) {
            tracer.stop();
        }

        return response;
    }
}
