/*
 * Receives a successfully produced response of type T.
 */
package com.ixletor.rogers.raptv.http;

public interface ResponseCallback<T> {

	void onSuccess(T response);
}
