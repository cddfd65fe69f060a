/*
 * Describes a failed request for listeners: an optional HTTP status code and reason phrase, and
 * the local exception behind the failure. getMessage prefers the local exception's message chain
 * and falls back to the status and reason. toString formats the fields in the app's configured
 * style and adds the stack trace when a local exception exists.
 */
package com.ixletor.rogers.raptv.http;

import com.ixletor.rogers.raptv.configuration.AppConfiguration;
import com.ixletor.rogers.raptv.util.ExceptionHelper;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public final class RequestFailure extends RuntimeException {
	private Integer statusCode;
	private String reason;
	private Throwable localException;
	public final String getMessage() {
		// Without a local exception, status 404 with reason "Not Found" gives "404 Not Found";
		// unset fields print as "null".
		return this.localException != null? ExceptionHelper.getMessageChain(this.localException): statusCode + " " + reason;
	}
	public final void setStatusCode(Integer status) {
		this.statusCode = status;
	}
	public final void setReason(String reason) {
		this.reason = reason;
		
	}
	
	public final Throwable getLocalException() {
		return this.localException;
	}
	
	public final void setLocalException( Throwable localException ) {
		this.localException = localException;
	}	
	
	public final String toString() {
		AppConfiguration configuration = AppConfiguration.getInstance();
		ToStringStyle toStringStyle = configuration.getToStringStyle();
		ToStringBuilder toStringBuilder = new ToStringBuilder( this, toStringStyle )
				.append( "httpStatusCode", statusCode )
				.append( "httpStatus", statusCode )
				.append( "localException", localException );
		
		if ( localException != null ) {
			toStringBuilder.append( "localExceptionStackTrace", ExceptionHelper.getStackTrace( localException ) );
		}
		
		return toStringBuilder.toString();
	}
}
