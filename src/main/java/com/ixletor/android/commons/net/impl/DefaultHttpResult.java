/*
 * Immutable status code and generic body, plus a mutable retry count set after construction.
 * Either constructor may leave the body null.
 */
package com.ixletor.android.commons.net.impl;

import com.ixletor.android.commons.net.IHttpResult;

public final class DefaultHttpResult<T> implements IHttpResult<T> {    
    
    private final T mBody;
    private final int mStatus;

	/**
	 * Stays 0 unless setRetries is called. The async request class sets it to the successful
	 * attempt number.
	 */
	private int mRetries;
    public DefaultHttpResult(int responseCode, T data) {
        this.mBody = data;
        this.mStatus = responseCode;
    }
    
    public DefaultHttpResult(final int status) {
        this(status, null);
    }
    
    /** {@inheritDoc} */
    @Override
    public int status() {
        return mStatus;
    }
    
    /** {@inheritDoc} */
    @Override
    public T body() {
        return mBody;
    }

	/** {@inheritDoc} */
	@Override
	public int getRetryAttempts() {
		return mRetries;
	}
	
	public void setRetries(int attempts){
		this.mRetries = attempts;
	}
}
