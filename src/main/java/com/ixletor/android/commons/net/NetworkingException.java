/*
 * Checked exception for network failures that can also record how many retries were made before
 * the failure.
 */
package com.ixletor.android.commons.net;

public class NetworkingException extends Exception {
    private static final long serialVersionUID = 1L;
    /**
     * Stays 0 for every constructor without a retryCount argument, so a zero cannot tell 'no
     * retries made' apart from 'count not given'.
     */
    private final int mRetryCount;

    public NetworkingException() {
        mRetryCount = 0;
    }


    public NetworkingException(final String msg) {
        super(msg);
        mRetryCount = 0;
    }

    public NetworkingException(final String msg, final Throwable e) {
        super(msg, e);
        mRetryCount = 0;
    }


    public NetworkingException(final Throwable e) {
        super(e);
        mRetryCount = 0;
    }

    public NetworkingException(final String msg, final int retryCount) {
        super(msg);
        mRetryCount = retryCount;
    }

    public NetworkingException(final String msg, final Exception e, final int retryCount) {
        super(msg, e);
        mRetryCount = retryCount;
    }

    public int getRetryCount(){
        return mRetryCount;
    }

}
