/*
 * Result of an HTTP call: status code, typed body and retry attempts.
 */
package com.ixletor.android.commons.net;

public interface IHttpResult<T> {
    int getRetryAttempts();
    int status();
    T body();
}
