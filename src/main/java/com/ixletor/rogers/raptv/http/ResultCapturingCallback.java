/*
 * Bridges an asynchronous response to a waiting thread. The success value or the failure is stored
 * in its holder, and then the shared latch is counted down by one.
 */
package com.ixletor.rogers.raptv.http;

import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang3.mutable.MutableObject;

final class ResultCapturingCallback<T> implements ResponseListener {

	final HttpRequest2 owner;
	final MutableObject resultHolder;
	final CountDownLatch completionLatch;
	final MutableObject errorHolder;

	ResultCapturingCallback(final HttpRequest2 owner,
			final MutableObject resultHolder,
			final CountDownLatch completionLatch,
			final MutableObject errorHolder) {
		super();
		this.owner = owner;
		this.resultHolder = resultHolder;
		this.completionLatch = completionLatch;
		this.errorHolder = errorHolder;
	}

	@Override
	public final void onSuccess(final Object result) {
		resultHolder.setValue(result);
		// The holder is set before countDown, so a thread returning from await sees the value,
		// because countDown happens-before that return.
		completionLatch.countDown();
	}

	@Override
	public final void onError(final RequestFailure error) {
		errorHolder.setValue(error);
		completionLatch.countDown();
	}
}
