/*
 * Parses a Cache-Control header value into flags and delta-second limits. parse hands the string
 * to CacheControlTokenizer, which collects the recognized directives and their raw arguments. It
 * then walks those directives and sets the matching field, sending numeric arguments through
 * HttpMessage.parseDeltaSeconds. Instances come only from parse, and the getters expose the result
 * read-only.
 */
package com.ixletor.rogers.raptv.http;

public final class CacheControl {
	private boolean noCache;
	private boolean noStore;
	private boolean publicCache;
	private boolean privateCache;
	private boolean mustRevalidate;
	
	private boolean onlyIfCached;

	/**
	 * -1 marks a limit that was absent from the header; a matching directive overwrites it with
	 * its parsed argument.
	 */
	private int maxAge = -1;
	private int maxStale = -1;
	private int minFresh = -1;
	private int sharedMaxAge = -1;
	
	public static CacheControl parse(String cacheControl) {
		CacheControl control = new CacheControl();
		
		CacheControlTokenizer tokenizer = new CacheControlTokenizer(cacheControl);
		
		// Iteration follows the tokenizer's HashMap keys, not header order; each directive sets
		// its own field, so the order does not change the result.
		for (CacheDirective directive : tokenizer) {
			switch(directive) {
			case NOCACHE:
				control.noCache = true;
				break;
				
			case NOSTORE:
				control.noStore = true;
				break;
				
			case PUBLIC:
				control.publicCache = true;
				break;
				
			case PRIVATE:
				control.privateCache = true;
				break;
				
			case MUSTREVALIDATE:
				control.mustRevalidate = true;
				break;
				
			case MAXAGE:
				// getArgument returns the captured text, e.g. "60" for "max-age=60", or null when
				// the directive carried no value.
				control.maxAge = HttpMessage.parseDeltaSeconds(tokenizer.getArgument(directive));
				break;
				
			case MAXSTALE:
				control.maxStale = HttpMessage.parseDeltaSeconds(tokenizer.getArgument(directive));
				break;
				
			case MINFRESH:
				control.minFresh = HttpMessage.parseDeltaSeconds(tokenizer.getArgument(directive));
				break;
				
			case SMAXAGE:
				control.sharedMaxAge = HttpMessage.parseDeltaSeconds(tokenizer.getArgument(directive));
				break;
				
			case ONLYIFCACHED:
				control.onlyIfCached = true;
				break;
				
			// default shares the empty UNKNOWN branch, so any directive the switch does not list
			// is ignored.
			default:
			case UNKNOWN:
				break;
			}
		}
		
		return control;
	}
	
	
	private CacheControl() {
	}


	public final boolean getNoCache() {
		return this.noCache;
	}


	public final boolean getNoStore() {
		return this.noStore;
	}


	public final boolean getPublic() {
		return this.publicCache;
	}


	public final boolean getMustRevalidate() {
		return this.mustRevalidate;
	}

	
	public final int getMaxAge() {
		return this.maxAge;
	}
	
	
	public final int getMaxStale() {
		return this.maxStale;
	}
	
	public final int getMinFresh() {
		return this.minFresh;
	}
	
	
	public final int getSharedMaxAge() {
		return this.sharedMaxAge;
	}
}
