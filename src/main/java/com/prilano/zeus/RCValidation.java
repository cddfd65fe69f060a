/*
 * Provides static checks for list names, cache file names and URLs. Each check returns false, and
 * never throws, for null or empty input. validateURL accepts a URL only if it matches a fixed
 * https host part by part and then passes validateURLPathAndQuery.
 */
package com.prilano.zeus;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RCValidation {
	
	public static final int LEN_TINYTEXT = 254;

	public static boolean validateIALListName(String name) {
		
		if(name == null || name.isEmpty() == true) {
			
			return false;
		}
		
        // matches() must cover the whole string, so "my_list" passes and "my list" fails because a
        // space is not a word character; the length limit is 1 to 254.
        Pattern pattern = Pattern.compile("^[\\w]{1,254}", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(name);
        boolean isValid = matcher.matches();
        
        return isValid;
	}
	
	public static boolean validateCacheDataFilename(String filename) {
		
		if(filename == null || filename.isEmpty() == true) {
			
			return false;
		}
		
		// Rejects either separator, so the name cannot point into another directory.
		if(filename.contains("\\") || filename.contains("/")) {
			
			return false;
		}

		return true;
	}
	
	public static boolean validateURL(String strURL) {
		
		boolean bValid = false;
		
		try {
			
            URL url = new URL(strURL);
            
            String protocol = url.getProtocol();
            String userInfo = url.getUserInfo();
            String host = url.getHost();
            int port = url.getPort();
            String path = url.getPath();
            String query = url.getQuery();

            // The reference URL has no user info and no explicit port, so any user info in the
            // input fails the equals test, and getPort must be -1: an explicit port, even 443,
            // fails.
            URL validURL = new URL("https://" + "account.provider.example");
            
            if( protocol.equals(validURL.getProtocol()) ) {
            	if( userInfo != null ) {
	            	String validUserInfo = validURL.getUserInfo();
	            	if( !userInfo.equals(validUserInfo) ) {
	            		return bValid;
	            	}
            	}
            	if( host.equals(validURL.getHost()) ) {
            		if( port == validURL.getPort() ) {
			            if(validateURLPathAndQuery(path, query)) {
			            		bValid = true;
			            }
            		}
            	}
            }
            
        } catch (MalformedURLException e) {
        }
		
		return bValid;
	}
	
	public static boolean validateURLPathAndQuery(String path, String query) {

		// TODO:: test if path matched valid path
		// TODO:: test if query contained categories in valid list
		return true;
	}
}
