/*
 * Collects name=value pairs from a Content-Type string, keeps only the parameter names it
 * recognizes, and iterates over the names it found.
 */
package com.ixletor.rogers.raptv.http;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ContentTypeTokenizer implements Iterable<ContentTypeParam> {
	/**
	 * Here "=" and a value are required, and the value may contain only word characters and
	 * hyphens. For "text/html; charset=utf-8", the name is "charset" and the value is "utf-8". A
	 * quoted value keeps its parameter from matching.
	 */
	private final Pattern pattern = Pattern.compile("\\s*([\\w\\-]+)\\s*([=]{1})\\s*([\\w\\-]+)\\s*");
	private final Map<ContentTypeParam, String> values;
	
	public ContentTypeTokenizer(String cacheControl) {
		this.values = new HashMap<ContentTypeParam, String>();
		
		Matcher match = this.pattern.matcher(cacheControl);
		
		while (match.find()) {
			ContentTypeParam param = ContentTypeParam.select(match.group(1));
			if (param != ContentTypeParam.UNKNOWN) {
				this.values.put(param, match.group(3));
			}
		}
	}
	
	public final String getArgument(ContentTypeParam key) {
		return this.values.get(key);
	}

	
	@Override
	public final Iterator<ContentTypeParam> iterator() {
		
		return this.values.keySet().iterator();
	}
}
