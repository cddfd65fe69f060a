/*
 * A RequestException subtype that carries a message and its underlying cause.
 */
package com.ixletor.rogers.raptv.http;

public final class ConnectionException extends RequestException {

	public ConnectionException(final String errorMessage, final Throwable ex) {
		super(errorMessage, ex);
	}
}
