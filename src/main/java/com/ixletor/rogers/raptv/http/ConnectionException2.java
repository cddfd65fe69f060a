/*
 * Marks a request failure at the connection level, wrapping its cause.
 */
package com.ixletor.rogers.raptv.http;

public class ConnectionException2 extends RequestException {
	public ConnectionException2(Throwable throwable) {
		super(throwable);
	}
}
