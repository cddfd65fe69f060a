package com.ixletor.android.commons.net.impl;

import android.os.SystemClock;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * Decides whether a failed attempt is run again. When it says yes, it sleeps on the calling thread
 * before returning.
 */
public final class RetryHandler implements HttpRequestRetryHandler{

    private static final HashSet<Class<? extends Throwable>> EXCEPTION_WHITELIST = new HashSet<Class<? extends Throwable>>();
    private static final HashSet<Class<? extends Throwable>> EXCEPTION_BLACKLIST = new HashSet<Class<? extends Throwable>>();
    private static final long DEFAULT_RETRY_DELAY = 1500;
    /**
     * With the check below, this allows up to 4 attempts in total.
     */
    private static final long DEFAULT_RETRY_COUNT = 3;
    
    static {
        // Let's filter out some exceptions which we know we should 'retry' 
        // on as well as some judgement call exceptions.
        EXCEPTION_WHITELIST.add(NoHttpResponseException.class);
        EXCEPTION_WHITELIST.add(UnknownHostException.class);
        EXCEPTION_WHITELIST.add(SocketException.class);
        EXCEPTION_WHITELIST.add(InterruptedIOException.class);
        // Let's filter out some exceptions which we 
        // know we won't be able to retry on
        EXCEPTION_BLACKLIST.add(SSLException.class);
    }

    /**
     * Volatile because the setters and retryRequest may run on different threads.
     */
    private volatile long mRetryDelay = DEFAULT_RETRY_DELAY;
    private volatile long mRetryCount = DEFAULT_RETRY_COUNT;

    public RetryHandler() {
    }
    
    public void setRetryDelay(long retryDelay) {
        this.mRetryDelay = retryDelay;
    }

    public void setRetryCount(long retryCount) {
        // Make sure the retry count is not negative
        Preconditions.checkArgument(retryCount >= 0);
        // set the retry count
        this.mRetryCount = retryCount;
    }

    
    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {

        // Set by the client once the request has been fully written. If it is absent, the request
        // counts as not sent.
        final Boolean httpRequestSent = (Boolean) context.getAttribute(ExecutionContext.HTTP_REQ_SENT);
        final boolean sent = (httpRequestSent != null && httpRequestSent.booleanValue());
        // Starts as true, so an exception on no list after the request was sent is still retried.
        // The !sent branch does not change the outcome.
        boolean retry = true;
        // Decide whether this is a transient exception
        if (executionCount > mRetryCount) {
            // Do not retry if over max retry count 
            retry = false;
        } else if (isInList(EXCEPTION_BLACKLIST, exception)) {
            // immediately cancel retry if the error is blacklisted
            retry = false;
        } else if (isInList(EXCEPTION_WHITELIST, exception)) {
            // immediately retry if error is white listed
            retry = true;
        } else if (!sent) {
            // for all other errors, retry only if request hasn't been fully sent yet
            retry = true;
        }

        // Blocks the calling thread for the delay, which is 1500 ms by default, before the next
        // attempt.
        if (retry) {
            // Wait for a brief period before we retry again! Give the backend 
            // sometime to recover from transient errors
            SystemClock.sleep(mRetryDelay);
        }
        
        return retry;
    }

    private boolean isInList(HashSet<Class<? extends Throwable>> list, Throwable error) {
        
        boolean resultFound = false;
        
        for (Class<? extends Throwable> exceptionClass : list) {
            // Uses isInstance, so subclasses also match. An SSLException is an IOException but not
            // a SocketException, so the blacklist check decides it.
            if (exceptionClass.isInstance(error)) {
                resultFound = true;
                break;
            }
        }
        return resultFound;
    }
}
