package com.ixletor.rogers.raptv.http;

/**
 * Listen to a {@link ResponseParser}'s results.
 * @param <T> The response type.
 */
public interface ResponseListener<T> extends ResponseCallback<T> {
	/**
	 * Called at most once per request, because the task clears the listener reference before
	 * reporting.
	 */
	void onError(RequestFailure error);
}
