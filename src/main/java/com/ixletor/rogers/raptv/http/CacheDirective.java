/*
 * Upper-cases a directive name and strips hyphens before lookup, so "max-age" becomes MAXAGE; any
 * name with no matching constant becomes UNKNOWN.
 */
package com.ixletor.rogers.raptv.http;

enum CacheDirective {
	NOCACHE,
	NOSTORE,
	PUBLIC,
	PRIVATE,
	MUSTREVALIDATE,
	MAXAGE,
	MAXSTALE,
	MINFRESH,
	SMAXAGE,
	ONLYIFCACHED,
	UNKNOWN;
	
	public static CacheDirective select(String id) {
		CacheDirective directive = null;
		
		try {
			directive = CacheDirective.valueOf(id.toUpperCase().replaceAll("-", ""));
		}
		catch(Exception e) {
			directive = CacheDirective.UNKNOWN;
		}
		
		return directive;
	}
}
