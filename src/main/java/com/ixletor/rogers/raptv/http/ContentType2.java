/*
 * Reads the charset parameter from a Content-Type value through ContentTypeTokenizer. Other
 * parameters are ignored, and getCharset returns null when no charset was given.
 */
package com.ixletor.rogers.raptv.http;

public final class ContentType2 {
	private String charset;
	
	public static ContentType2 parse(String contentType) {
		ContentType2 result = new ContentType2();
		
		ContentTypeTokenizer tokenizer = new ContentTypeTokenizer(contentType);
		
		for (ContentTypeParam param : tokenizer) {
			switch(param) {
			case CHARSET:
				// The value is kept exactly as matched, including its case.
				result.charset = tokenizer.getArgument(param);
				break;
				
			default:
			case UNKNOWN:
				break;
			}
		}
		
		return result;
	}
	
	
	private ContentType2() {
	}


	public final String getCharset() {
		return this.charset;
	}
}
