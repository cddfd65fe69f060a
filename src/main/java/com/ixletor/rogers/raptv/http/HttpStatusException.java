/*
 * Raised when a response is judged an error, carrying the status code and the reason phrase read
 * from its status line.
 */
package com.ixletor.rogers.raptv.http;

import org.apache.http.StatusLine;

public class HttpStatusException extends RequestException {
	
	private Integer statusCode;
	private String statusLine;
	public HttpStatusException(StatusLine line) {
		
		// For example, the message reads "HTTP/1.1 Error 404 Not Found".
		super(line.getProtocolVersion() + " Error " + line.getStatusCode() + " " + line.getReasonPhrase());
		
		this.statusCode = line.getStatusCode();
		// statusLine holds only the reason phrase, which getReasonPhrase returns.
		this.statusLine = line.getReasonPhrase();
		
	}
	public final Integer getStatusCode() {
		return this.statusCode;
	}
	public final String getReasonPhrase() {
		return this.statusLine;
	}

}
