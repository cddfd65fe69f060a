package com.ixletor.vstb.hidden.player.v2;

import com.ixletor.vstb.tracking.MediaAsset;
import com.ixletor.vstb.hidden.internal.LibraryLogger;

import org.json.JSONObject;

/**
 * Utility to handle VSTB Player configuration details
 * 
 *
 */
public class PlayerConfig {
    
    private static final String LOG_TAG = PlayerConfig.class.getSimpleName();
    
    private static final String[] encodedStrings;

    private PlayerConfig() {
    }
    
    /**
	 * Set the default config values from the given JSON object
	 * @param defaultConfig A json object holding the default config values; ignored if null
	 */
    public static void setDefaultConfig(JSONObject defaultConfig) {
    	if (defaultConfig != null) {
    		if (defaultConfig.has(encodedStrings[5])) {
    			try {
    				sBufferingTimeout = defaultConfig.getLong(encodedStrings[5]);
    			} catch (Exception e) {
    				LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW, encodedStrings[4]);
    			}
    		}
    		
    		if (defaultConfig.has(encodedStrings[3])) {
    			try {
    				sLowBitRateThreshold = defaultConfig.getInt(encodedStrings[3]);
    			} catch (Exception e) {
    				LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW, encodedStrings[1]);
    			}
    		}
    		
    		if (defaultConfig.has(encodedStrings[0])) {
    			try {
    				sLowBitRateTimeout = defaultConfig.getLong(encodedStrings[0]);
    			} catch (Exception e) {
    				LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW, encodedStrings[2]);
    			}
    		}
    	}
	}
    
    /**
	 * Get the timeout for player when it is stuck on buffering
	 * @param currentMedia Optional media asset specified by the application
	 * @return The media's value if positive, otherwise the default value
	 */
	public static long getBufferingTimeout(MediaAsset currentMedia) {
		if (currentMedia != null && currentMedia.getResumeOffset() > 0) {
			return currentMedia.getResumeOffset();
		} else {
			return sBufferingTimeout;
		}
    }
	
	/**
	 * Get the bitrate threshold under which a low bitrate session is triggered
	 * @param currentMedia Optional media asset specified by the application
	 * @return The media's value if positive, otherwise the default value
	 * @see #getLowBitRateTimeout
	 */
	public static int getLowBitRateThreshold(MediaAsset currentMedia) {
		if (currentMedia != null && currentMedia.getResumeIndex() > 0) {
			return currentMedia.getResumeIndex();
		} else {
			return sLowBitRateThreshold;
		}
	}
	
    
    /**
     * Get the timeout threshold for reporting low bitrate session, 
     * based on {@link #getLowBitRateThreshold}
     * @param currentMedia Optional media asset specified by the application
     * @return The media's value if positive, otherwise the default value
     */
    public static long getLowBitRateTimeout(MediaAsset currentMedia) {
    	if (currentMedia != null && currentMedia.getResumePosition() > 0) {
			return currentMedia.getResumePosition();
		} else {
			return sLowBitRateTimeout;
		}
    }
    
    // Each string is XOR-decoded with a repeating five-value key, restarting per string.
    static {
    	String[] decodedStrings = new String[6];
		int[] key = new int[] {70, 39, 33, 42, 81};
		
		int i = -1;
		String tempString = "";
		char[] tempStringChars;
		decode:
		while(true) {
			tempStringChars = tempString.toCharArray();
			
			{
				int j = 0;
				int l = tempStringChars.length;
				while (j < l) {
					char element = tempStringChars[j];
					int first;
					
					switch (j % key.length) {
						case 0:
							first = key[0];
							break;
							
						case 1:
							first = key[1];
							break;
							
						case 2:
							first = key[2];
							break;
							
						case 3:
							first = key[3];
							break;
							
						default:
							first = key[4];
							break;
					}
					
					tempStringChars[j] = (char)(element ^ first);
					
					j += 1;
				}
			}
			
			String decodedString = new String(tempStringChars).intern();
			switch (i) {
				case 0:
					decodedStrings[1] = decodedString;
					tempString = "";
					i = 1;
					break;
					
				case 1:
					decodedStrings[2] = decodedString;
					tempString = "";
					i = 2;
					break;
					
				case 2:
					decodedStrings[3] = decodedString;
					tempString = "";
					i = 3;
					break;
					
				case 3:
					decodedStrings[4] = decodedString;
					tempString = "";
					i = 4;
					break;
					
				case 4:
					decodedStrings[5] = decodedString;
					break decode;
					
				default:
					decodedStrings[0] = decodedString;
					tempString = "";
					i = 0;
					break;
			}
		}
		encodedStrings = decodedStrings;
    }
    
    private static long sBufferingTimeout = -1;
    
    private static int sLowBitRateThreshold = -1;
    
    private static long sLowBitRateTimeout = -1;
	
}
