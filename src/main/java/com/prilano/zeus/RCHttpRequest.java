/*
 * Collects a method name, a URL and ordered form parameters, then turns them into an Apache
 * HttpClient request on demand. getHttpRequest encodes the parameters as UTF-8 form data, placed
 * in the query string for GET or in the body for POST. It then checks the final URI with
 * RCValidation, adds an Accept header, and sets 60-second connect and read timeouts.
 */
package com.prilano.zeus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HTTP request class
 */
class RCHttpRequest {
    
	private String mUrlString;
    /**
     * Parameters keep insertion order, and repeated names are allowed, each added as a separate
     * pair.
     */
    private List<NameValuePair> mParameterList = new ArrayList<NameValuePair>();
    private String mMethodName;
	
	
	public RCHttpRequest(String methodName, String urlString){
		mMethodName = methodName;
		mUrlString = urlString;
	}
	
	public void addParameter(String name, String value){
		mParameterList.add(new BasicNameValuePair(name, value));
	}
	
	public HttpRequestBase getHttpRequest() throws UnsupportedEncodingException, IllegalArgumentException{
		
	    HttpRequestBase request = null;
	    
	    if("GET".equals(mMethodName)){
	    	// The query is always appended after "?", so with parameters a=1 and b="x y" the URL
	    	// becomes url?a=1&b=x+y, and with none it ends in a bare "?".
	    	String query = URLEncodedUtils.format(mParameterList, "utf-8");
	    	HttpGet aHttpGet = new HttpGet(mUrlString + "?" + query);

	    	request = aHttpGet;

	    } else if ("POST".equals(mMethodName)) {

	    	HttpPost httpPost = new HttpPost(mUrlString);
	    	httpPost.setEntity(new UrlEncodedFormEntity(mParameterList, "utf-8"));
	    	
	    	request = httpPost;
	    }
		
		if (request != null) {
			
			// validation of URL
			if(!RCValidation.validateURL(request.getURI().toString())) {
				throw new IllegalArgumentException("Illegal URL is requested");
			}
			
	    	request.addHeader("Accept","text/html,application/json,application/xhtml+xml,application/xml,image/jpeg,image/png,image/gif,image/pjpeg;");
	    	
	    	// HTTP connection parameters with 60 sec timeout
	    	HttpParams params = new BasicHttpParams();
	    	HttpConnectionParams.setConnectionTimeout(params, 60000);
	    	HttpConnectionParams.setSoTimeout(params, 60000);
	    	
	    	request.setParams(params);
		}
    	
	    // Any method name other than exactly "GET" or "POST" returns null with no validation or
	    // headers, since the comparison is case-sensitive.
	    return request;
	    
	}

}
