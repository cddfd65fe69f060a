package com.ixletor.vstb.hidden.utils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public final class UrlUtil {
	
	private static final String charsetName;
	
	static {
		char[] chars = "".toCharArray();
		for(int x = 0; x < chars.length; x++){
			chars[x] = (char) (chars[x] ^ (x % 5 == 4 ? 0x37 : (x % 5 == 3 ? 0x4d : (x % 5 == 2 ? 0x18 : (x % 5 == 1 ? 0x4a : 0x6e)))));
		}
		charsetName = new String(chars).intern();
	}
	
	/**
	 * Appends a set of parameters to a provided URL/URI
	 * 
	 * @param url to which parameters should be encoded onto
	 * @param params of the request
	 */
	public static StringBuilder appendParams(StringBuilder url, List<? extends NameValuePair> params){
		if(params != null && !params.isEmpty()){
			if(url.toString().contains("")){
				url.append("");
				if(ExposedPhoneUtil.alternateFlow){
					url.append("");
				}
			}else{
				url.append("");
			}
			url.append(URLEncodedUtils.format(params, charsetName));
		}
		return url;
	}
}
