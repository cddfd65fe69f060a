/*
 * Maps a parameter name to CHARSET when it reads "charset" in any case, with hyphens ignored;
 * otherwise it returns UNKNOWN.
 */
package com.ixletor.rogers.raptv.http;

enum ContentTypeParam {
	CHARSET,
	UNKNOWN;
	
	public static ContentTypeParam select(String id) {
		ContentTypeParam directive = null;
		
		try {
			directive = ContentTypeParam.valueOf(id.toUpperCase().replaceAll("-", ""));
		}
		catch(Exception e) {
			directive = ContentTypeParam.UNKNOWN;
		}
		
		return directive;
	}
}
