/*
 * Splits a Cache-Control string into known directives and their optional arguments, keeping one
 * argument per directive and iterating over the directives found.
 */
package com.ixletor.rogers.raptv.http;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class CacheControlTokenizer implements Iterable<CacheDirective> {
	/**
	 * Group 1 is the token name, followed by an optional "=" and an optional value in group 3:
	 * either digits or a quoted string with backslash escapes, quotes included. Commas are not in
	 * the pattern, so find skips over them to the next token.
	 */
	private final Pattern pattern = Pattern.compile("\\s*([\\w\\-]+)\\s*(=)?\\s*(\\d+|\\\"([^\"\\\\]*(\\\\.[^\"\\\\]*)*)\\\")?\\s*");
	private final Map<CacheDirective, String> values;
	
	public CacheControlTokenizer(String cacheControl) {
		this.values = new HashMap<CacheDirective, String>();
		
		Matcher match = this.pattern.matcher(cacheControl);
		
		while (match.find()) {
			CacheDirective directive = CacheDirective.select(match.group(1));
			if (directive != CacheDirective.UNKNOWN) {
				// A repeated directive replaces the earlier value; group 3 is null when no value
				// follows.
				this.values.put(directive, match.group(3));
			}
		}
	}
	
	public final String getArgument(CacheDirective key) {
		return this.values.get(key);
	}

	
	@Override
	public final Iterator<CacheDirective> iterator() {
		
		return this.values.keySet().iterator();
	}
}
