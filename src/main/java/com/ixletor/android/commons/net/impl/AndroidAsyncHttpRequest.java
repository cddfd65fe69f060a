/*
 * Runs one HTTP request on the calling thread and returns its status code and body as an
 * IHttpResult. call() hands off to makeRequestWithRetries, which loops over makeRequest. After
 * each IOException it asks the client's retry handler whether to try again. When the handler
 * refuses, it throws NetworkingException carrying the last IOException. The attempt counter is
 * per-instance state, shared by the loop and by the result it builds.
 */
package com.ixletor.android.commons.net.impl;

import com.ixletor.android.commons.logging.QuickLogger;
import com.ixletor.android.commons.logging.QuickLoggerFactory;
import com.ixletor.android.commons.net.IHttpResult;
import com.ixletor.android.commons.net.NetworkingException;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public final class AndroidAsyncHttpRequest implements Callable<IHttpResult<byte[]>> {

	private static final boolean VERBOSE = true;
	private static final QuickLogger sLogger = QuickLoggerFactory.createLogger("com.ixletor.android.commons.net.impl.AndroidAsyncHttpRequest");
	private final AbstractHttpClient mHttpClient;
	private final HttpContext mHttpContext;
	private final HttpUriRequest mRequest;

	/**
	 * One-based number of the current attempt. It is pre-incremented before the retry handler is
	 * asked, so the handler receives the number the next attempt would carry.
	 */
	private int mRetryCount = 1;

	/** Constructor */
	public AndroidAsyncHttpRequest(AbstractHttpClient httpClient, HttpContext httpContext, HttpUriRequest request) {
		this.mHttpClient = httpClient;
		this.mHttpContext = httpContext;
		this.mRequest = request;
	}

	/** {@inheritDoc} 
	 * @throws Exception */
	@Override
	public IHttpResult<byte[]> call() throws Exception {
		return makeRequestWithRetries();
	}

	private IHttpResult<byte[]> makeRequestWithRetries() throws NetworkingException {

		// Let's setup our retry handler
		final HttpRequestRetryHandler retryHandler = mHttpClient.getHttpRequestRetryHandler();
		boolean retry = true;
		Exception cause = null;
		while(retry){
			try{
				if(VERBOSE){
					sLogger.d("Attemping request [%s][%s]; attempt %d", mRequest.getURI().toString(), mRequest.getMethod(), mRetryCount);
				}
				return makeRequest();
			}catch(IOException ioEx){
				// Let the retry handler decide whether this error is worth another attempt
				retry = retryHandler.retryRequest(ioEx, ++mRetryCount, mHttpContext);
				// Only the most recent IOException is kept as the cause. Earlier failures are
				// dropped.
				cause = ioEx;
			}
		}
		// Undoes the increment made for the attempt the handler refused, so the count equals
		// attempts actually made. For example, failures at 1 and 2 with a refusal at 3 leave 2.
		--mRetryCount;
		sLogger.d("Request %s failed after %d retries", mRequest.getURI().toString(), mRetryCount);
		throw new NetworkingException("failed after " + mRetryCount + " retries", cause, mRetryCount);
	}

	private IHttpResult<byte[]> makeRequest() throws IOException {

		// Fire the remote request
		final HttpResponse response = mHttpClient.execute(mRequest, mHttpContext);

		// This could be a really bad thing, but we need to make sure we obtain a status line
		if(response.getStatusLine() == null){
			// ClientProtocolException is an IOException, so a response without a status line goes
			// through the retry handler like a network failure.
			throw new ClientProtocolException("response code not set");
		}
		// Get the status.. 
		final int responseCode = response.getStatusLine().getStatusCode();
		// Do we need to obtain the response body?
		byte[] data = null;
		if(response.getEntity() != null){
			data = EntityUtils.toByteArray(response.getEntity());
			// A zero-length body becomes null, so callers see null both for a missing entity and
			// for an empty one.
			if(data.length == 0){
				data = null;
			}
		}
		// create our result object and return
		if(VERBOSE){
			sLogger.d("[%s][%s] status: %d", mRequest.getURI().toString(), mRequest.getMethod(), responseCode);
		}
		final DefaultHttpResult<byte[]> result = new DefaultHttpResult<byte[]>(responseCode, data);
		// Stores the attempt that succeeded, for example 1 when the first try works.
		result.setRetries(mRetryCount);
		return result;
	}
}
