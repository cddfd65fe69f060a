package com.ixletor.vstb.exposed.model;

import com.ixletor.vstb.hidden.internal.LibraryLogger;

import java.util.StringTokenizer;

/**
 * This class is used to define the restrictions on downloading a piece of content.
 */
public class DownloadRestrictions implements Cloneable{
	
	private static final String[] STRINGS = { decode(""), decode(""), decode(""), decode("") };

	private static final String LOG_TAG = DownloadRestrictions.class.getSimpleName();

	private boolean allowWiFi;
	private boolean allowCellular;

	/**
	 * Reverses the XOR obfuscation applied to the string constants.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		while (index < chars.length) {
			int key;
			switch (index % 5) {
				case 0:
					key = 92;
					break;
				case 1:
					key = 62;
					break;
				case 2:
					key = 71;
					break;
				case 3:
					key = 58;
					break;
				default:
					key = 34;
					break;
			}
			chars[index] = (char) (key ^ chars[index]);
			index++;
		}
		return new String(chars).intern();
	}
		
	/**
	 * Creates an instance of this class with the given parameters
	 * 
	 * @param allowWiFi If true, download will occur over WiFi.
	 * @param allowCellular If true, download will occur over cellular.
	 */
	public DownloadRestrictions(boolean allowWiFi, boolean allowCellular){
		this.allowWiFi = allowWiFi;
		this.allowCellular = allowCellular;
	}
	
	/**
	 * Checks whether or not WiFi usage is permitted
	 */
	public boolean isWiFiAllowed() {
		return allowWiFi;
	}

	/**
	 * Checks whether or not cellular usage is permitted
	 */
	public boolean isCellularAllowed() {
		return allowCellular;
	}

	/**
	 * Used to generate a string representation of this object suitable for storage
	 * 
	 * @return a storable string representation of this object
	 */
	public String toStorableString(){
		return Boolean.toString(allowWiFi)+""+Boolean.toString(allowCellular);
	}

	/**
	 * Used to construct a DownloadRestrictions object from its string representation. 
	 * 
	 * @param value a string representation of a DownloadRestrictions object generated with the
	 * {@link #toStorableString() toStorableString()} method
	 */
	public static DownloadRestrictions parse(String value){
		DownloadRestrictions restrictions;
		try{
			StringTokenizer st = new StringTokenizer(value,"");
			boolean wifi = Boolean.parseBoolean(st.nextToken());
			boolean cell = Boolean.parseBoolean(st.nextToken());
			restrictions = new DownloadRestrictions(wifi,cell);
		}catch(Exception ex){
			LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW,STRINGS[3]+value,ex);
			restrictions = new DownloadRestrictions(true,true);
		}
		return restrictions;
	}

	public DownloadRestrictions clone() throws CloneNotSupportedException {
		return (DownloadRestrictions)super.clone();
	}

	@Override
	public String toString() {
		return STRINGS[1] + Boolean.toString(allowWiFi) + STRINGS[2] + Boolean.toString(allowCellular) + STRINGS[0];
	}

}
