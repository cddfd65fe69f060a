package com.ixletor.android.commons.net.impl;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.ixletor.android.commons.net.HttpRequest;
import com.ixletor.android.commons.net.IHttpResult;
import com.ixletor.android.commons.net.IQuickHttpClient;

import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;

import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

/**
 * Wraps one shared DefaultHttpClient and one shared HttpContext. Each request runs on the executor
 * it is given.
 */
public final class AndroidQuickHttpClient implements IQuickHttpClient {

    private static final int HTTP_PORT = 80;
    private static final int SSL_PORT = 443;
    /**
     * Five seconds, used for the connection-manager wait, the socket read and the connect timeout.
     */
    private static final int DEFAULT_SOCKET_TIMEOUT = (5 * 1000);
    
    private final RetryHandler mRetryHandler;
    private final DefaultHttpClient mHttpClient;
    private final ListeningExecutorService mExecutor;
    private final HttpContext mHttpContext;
    /**
     * Its value is read in the constructor, so the default always applies until setTimeoutMs
     * changes it.
     */
    private long mSocketTimeout = DEFAULT_SOCKET_TIMEOUT;
    
    public AndroidQuickHttpClient(ExecutorService executor) {
        final HttpParams params = new BasicHttpParams();
        // Let's set our socket and connection timeout parameters
        
        ConnManagerParams.setTimeout(params, mSocketTimeout);
        // The long timeout is cast to int here. Values above Integer.MAX_VALUE wrap around.
        HttpConnectionParams.setSoTimeout(params, (int) mSocketTimeout);
        HttpConnectionParams.setConnectionTimeout(params, (int) mSocketTimeout);
        HttpConnectionParams.setTcpNoDelay(params, true);
        // Let's use the 1.1 protocol version
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        // Let's allow this client to only communicate over http/https
        final SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), HTTP_PORT));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), SSL_PORT));
        // Let's create a connection manager to allow this client to handle multiple requests
        final ClientConnectionManager cm = new ThreadSafeClientConnManager(params, registry); 
        mHttpClient = new DefaultHttpClient(cm, params);
        mExecutor = MoreExecutors.listeningDecorator(executor);
        // The parent context is shared by all requests, so it is wrapped to synchronize its
        // attribute access. Each request gets its own child context on top of it.
        mHttpContext = new SyncBasicHttpContext(new BasicHttpContext());
        // Let's setup our default retry handler
        mRetryHandler = new RetryHandler();
        // Requests read this handler back from the client, so setRetryCount and setRetryDelay take
        // effect for requests made later.
        mHttpClient.setHttpRequestRetryHandler(mRetryHandler);
    }

    @Override
    public void setRetryCount(int count) {
       // Negative counts are rejected by the handler.
       mRetryHandler.setRetryCount(count);
    }

    @Override
    public void setRetryDelay(int time) {
       // Widened to long. The handler does not check its range.
       mRetryHandler.setRetryDelay(time);
    }

    @Override
    public void setTimeoutMs(long timeout){
    	
    	// Changes the shared client params in place, which affects every request that comes after.
    	mSocketTimeout = timeout;
    	final HttpParams params = mHttpClient.getParams();
    	 
    	ConnManagerParams.setTimeout(params, mSocketTimeout);
         HttpConnectionParams.setSoTimeout(params, (int) mSocketTimeout);
         HttpConnectionParams.setConnectionTimeout(params, (int) mSocketTimeout);
         
         mHttpClient.setParams(params);
    }
    
    @Override
    public ListenableFuture<IHttpResult<byte[]>> get(HttpRequest.HttpGet request) {
        
        // Throws NullPointerException for a missing URL before any work is submitted.
        Preconditions.checkNotNull(request.getUrl());
        // convert it into something our http client knows how to read!
        final HttpUriRequest apacheRequest = convertRequest(request);
        // fire it remotely!
        return mExecutor.submit(new AndroidAsyncHttpRequest(mHttpClient, new BasicHttpContext(mHttpContext), apacheRequest));
    }

    @Override
    public ListenableFuture<IHttpResult<byte[]>> post(HttpRequest.HttpPost request) {
        // Make sure we have a workable url!
        Preconditions.checkNotNull(request.getUrl());
        // Let's at least make sure we have a non-null body before pushing the request
        Preconditions.checkNotNull(request.getBody());
        // convert the request into something apache can read
        final HttpUriRequest apachRequest = convertRequest(request);
        // schedule our async request
        return mExecutor.submit(new AndroidAsyncHttpRequest(mHttpClient, new BasicHttpContext(mHttpContext), apachRequest));
    }
    
    private HttpUriRequest convertRequest(HttpRequest httpRequest) {
        
        final HttpRequestBase httpRequestBase;
        // Depending on the http method we need to convert our request object
        // into something that apache knows how to read
        switch (httpRequest.getHttpMethod()) {
            // Only Post is mapped to a POST request. Every other method value is cast to HttpGet,
            // which throws ClassCastException if the object is a different type.
            case Post:
                // Convert the request into a post request carrying the raw body
                httpRequestBase = convertPostRequest((HttpRequest.HttpPost) httpRequest);
            break;
                
            default:
                // Convert the request into a get request
                httpRequestBase = convertGetRequest((HttpRequest.HttpGet) httpRequest);
            break;
        }
        // Finally iterate and set the remaining headers
        final Map<String, String> headers = httpRequest.getHeaders();
        // Iterate and set those headers!
        for(Entry<String, String> header : headers.entrySet()) {
            // set the header
            httpRequestBase.setHeader(header.getKey(), header.getValue());
        }
        return httpRequestBase;
    }

    private HttpRequestBase convertPostRequest(HttpRequest.HttpPost httpRequest){
        
        final HttpPost apachePost = new HttpPost(httpRequest.getUrl());
        // convert the body into a byte array stream
        byte[] body = httpRequest.getBody();
        // Only attach an entity for a non-empty body
        if(body != null && body.length > 0){
            // An empty array sends a POST with no entity. Null cannot reach this point because
            // post() checks for it first.
            apachePost.setEntity(new ByteArrayEntity(body));
        }
        return apachePost;
    }
    
    private HttpRequestBase convertGetRequest(HttpRequest.HttpGet httpRequest){
        return new HttpGet(httpRequest.getUrl());
    }
}
