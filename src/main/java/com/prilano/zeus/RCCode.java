/*
 * Lists the result codes of the library, each pairing a numeric code with a short message.
 * Positive codes come from the server and are grouped by area (10s for API key, 20s for token,
 * 100s for sign-in, 200s for PIN and account, 300s for links). Negative codes mark failures
 * detected on the client. Each constant also carries a mutable extra code that callers set to add
 * detail.
 */
package com.prilano.zeus;

/**
 * Result codes of the library. getCode() is the numeric errorCode the account server returns
 * (0 on success); the NSURLError* codes are the client's own connection failures.
 */
public enum RCCode {

	// general codes
	SUCCESS(0, "success"),
	/**
	 * Negative values are the client's own results and keep them apart from the server's positive
	 * codes.
	 */
	UNKNOWN(-1, "unknown error"),
	JSON_ERROR(-2, "malformed JSON response"),
	/**
	 * Code 1 is kept distinct from SUCCESS (0), so a failed connection never reads as success.
	 */
	ERROR_HTTP_CONNECTION(1, "HTTP connection error"),

	// connection errors
	NSURLErrorBadURL(-1000, "bad URL"),
	NSURLErrorTimedOut(-1001, "request timed out"),
	NSURLErrorCannotConnectToHost(-1004, "cannot connect to host"),
	NSURLErrorNotConnectedToInternet(-1009, "not connected to the Internet"),

	// api key
	ERROR_APIKEY_BLANK(10, "API key is blank"),
	ERROR_APIKEY_INVALID(11, "API key is invalid"),

	// token
	ERROR_TOKEN_INVALID(20, "token is invalid"),
	ERROR_TOKEN_RESET_REQUIRED(21, "token reset is required"),
	ERROR_TOKEN_INVALID_CTN(22, "token has an invalid CTN"),
	ERROR_DB_NO_RECORD_FOR_GUID(23, "no record for the GUID"),

	// sign in
	ERROR_SIGNIN_INVALID_CREDENTIALS(101, "invalid user name or password"),
	ERROR_SIGNIN_ACCOUNT_DISABLED(102, "account is disabled"),
	ERROR_SIGNIN_ACCOUNT_TEMP_LOCKOUT(103, "account is temporarily locked out"),

	// pin
	ERROR_PIN_MAX_GENERATED(201, "maximum number of PINs generated"),
	ERROR_PIN_CTN_ALREADY_BOUND(202, "wireless number is already bound"),
	ERROR_PIN_COULD_NOT_BE_SENT(203, "PIN could not be sent"),
	ERROR_PIN_MAX_INVALID_ATTEMPTS(204, "maximum number of invalid PIN attempts"),
	ERROR_PIN_EXPIRED(205, "PIN has expired"),
	ERROR_PIN_WRONG_CODE(206, "wrong PIN"),

	// account
	ERROR_ACCOUNT_DOES_NOT_EXIST(207, "account does not exist"),
	ERROR_ACCOUNT_NON_ROGERS(208, "not a provider wireless number"),
	ERROR_ACCOUNT_NON_CONSUMER(209, "not a consumer account"),
	ERROR_ACCOUNT_TNC(210, "terms and conditions not accepted"),
	ERROR_ACCOUNT_TNT(211, "account cannot be used"),
	ERROR_ACCOUNT_GENERAL(212, "account error"),

	// account linking
	ERROR_LINK_ACCOUNT_ALREADY_LINKED(220, "account is already linked"),
	ERROR_LINK_ACCOUNT_INVALID_PIN(221, "invalid PIN"),
	ERROR_LINK_ACCOUNT_ICM(222, "account cannot be linked"),
	ERROR_LINK_ACCOUNT_ENROLL(223, "account enrollment failed"),
	ERROR_LINK_ACCOUNT_INVALID_POSTAL_CODE(224, "invalid postal code"),
	ERROR_LINK_ACCOUNT_INVALID_ACCOUNT(225, "invalid account number"),

	// inter-app linking
	ERROR_INTERAPPLINKING_NO_NEW_UPDATES(300, "no new link updates"),
	ERROR_INTERAPPLINKING_NO_SUCH_LISTNAME(301, "no such link list"),
	ERROR_INTERAPPLINKING_SERVER_CONNECTION_TIMEOUT(302, "link server timed out"),
	ERROR_INTERAPPLINKING_SERVER_CONNECTION(303, "cannot connect to the link server"),
	ERROR_INTERAPPLINKING_SERVER_INTERNAL(304, "link server error"),
	ERROR_INTERAPPLINKING_FAILED_TO_DOWNLOAD_IMAGES(305, "failed to download link images"),
	ERROR_INTERAPPLINKING_DATA_CORRUPTION(306, "link data is corrupted"),
	ERROR_INTERAPPLINKING_INVALID_APPID(307, "invalid app id");

	private final int mCode;
	private final String mMessage;
	// extra detail, such as the HTTP status or the server's unknown code
	private int mExtraCode;

	/**
	 * Enum constructors are private; each constant is built once, when the class loads.
	 */
	private RCCode(int code, String message) {
		mCode = code;
		mMessage = message;
	}

	/**
	 * @return the numeric code, as the server's errorCode.
	 */
	public int getCode() {
		// For example, ERROR_PIN_EXPIRED.getCode() returns 205.
		return mCode;
	}

	/**
	 * @return a short description of the code.
	 */
	public String getMessage() {
		return mMessage;
	}

	/**
	 * Keeps an extra code with this code, such as the HTTP status.
	 */
	public void setExtraCode(int extraCode) {
		// Enum constants are single shared instances, so the extra code is seen by every holder of
		// this constant, and the last setExtraCode wins. For example, after RCLinkManager sets 503
		// on ERROR_INTERAPPLINKING_SERVER_INTERNAL, every later reader of that constant sees 503.
		mExtraCode = extraCode;
	}

	/**
	 * @return the extra code last set.
	 */
	public int getExtraCode() {
		// Returns 0 until setExtraCode is first called on this constant.
		return mExtraCode;
	}
}
