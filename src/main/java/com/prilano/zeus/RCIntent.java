/*
 * String keys for intent extras and integer result codes. The keys share the zeus.intent prefix,
 * and the codes are distinct values from 2 to 11.
 */
package com.prilano.zeus;

/**
 * Define intent values used for sending a message to/from Zeus.
 *
 */
public class RCIntent 
{
	// Intent keys
	public static final String EXTRA_JSON = "zeus.intent.json";
	public static final String EXTRA_TITLE = "zeus.intent.title";
	public static final String EXTRA_TITLE_IMAGE = "zeus.intent.title_image";
	public static final String EXTRA_INTRO = "zeus.intent.intro";
	public static final String EXTRA_ACCOUNT_NUMBER = "zeus.intent.account_number";
	
	// Result codes
	public static final int RESULT_SUCCESS = 2;
	/**
	 * Receivers match the returned result code against these constants, so each value has to stay
	 * unique.
	 */
	public static final int RESULT_FAILURE = 3;
	public static final int RESULT_CANCELLED = 4;
	public static final int RESULT_REGISTRATION_SUCCESS = 5;
	public static final int RESULT_REGISTRATION_CANCELLED = 6;
	public static final int RESULT_UNKNOWN = 7;
	public static final int RESULT_MAX_PIN_ATTEMPT = 8;
	public static final int RESULT_NO_INTERNET = 9;
	public static final int RESULT_LINK_BY_ACCOUNT = 10;
	public static final int RESULT_LINK_BY_NUMBER = 11;
}
