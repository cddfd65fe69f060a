/*
 * Maps an error code string from the server onto one of a fixed list of RCCode constants.
 * parseError parses the string as an integer, scans serverErrorCodes in order for a constant whose
 * getCode matches, logs that constant's message and returns it. A string that is not a number
 * leaves the code at RCCode.UNKNOWN's value. When nothing matches, RCCode.UNKNOWN is returned with
 * the parsed number attached through setExtraCode.
 */
package com.prilano.zeus;

/**
 * Convert server error code to client error code.
 */
class RCError {

    // message when a context-based constructor is not used
    public static final String MSG_USE_CONTEXT_CONSTRUCTOR = "Please use the constructor ClassName(Context context)";

    /**
     * Only codes listed here can be returned as themselves; an RCCode missing from this array
     * comes back as UNKNOWN even if the server sends its number, and if two entries shared a code
     * the first would win.
     */
    private static RCCode[] serverErrorCodes = {

        // general codes
        RCCode.SUCCESS,
        RCCode.ERROR_HTTP_CONNECTION,

        // api key
        RCCode.ERROR_APIKEY_BLANK,
        RCCode.ERROR_APIKEY_INVALID,

        // token
        RCCode.ERROR_TOKEN_INVALID,
        RCCode.ERROR_TOKEN_RESET_REQUIRED,
        RCCode.ERROR_TOKEN_INVALID_CTN,
        RCCode.ERROR_DB_NO_RECORD_FOR_GUID,

        RCCode.ERROR_SIGNIN_INVALID_CREDENTIALS,
        RCCode.ERROR_SIGNIN_ACCOUNT_DISABLED,
        RCCode.ERROR_SIGNIN_ACCOUNT_TEMP_LOCKOUT,

        // pin, account and account linking
        RCCode.ERROR_PIN_MAX_GENERATED,
        RCCode.ERROR_PIN_CTN_ALREADY_BOUND,
        RCCode.ERROR_PIN_COULD_NOT_BE_SENT,
        RCCode.ERROR_PIN_MAX_INVALID_ATTEMPTS,
        RCCode.ERROR_PIN_EXPIRED,
        RCCode.ERROR_PIN_WRONG_CODE,
        RCCode.ERROR_ACCOUNT_DOES_NOT_EXIST,
        RCCode.ERROR_ACCOUNT_NON_ROGERS,
        RCCode.ERROR_ACCOUNT_NON_CONSUMER,
        RCCode.ERROR_ACCOUNT_TNC,
        RCCode.ERROR_ACCOUNT_TNT,
        RCCode.ERROR_ACCOUNT_GENERAL,
        RCCode.ERROR_LINK_ACCOUNT_ALREADY_LINKED,
        RCCode.ERROR_LINK_ACCOUNT_INVALID_PIN,
        RCCode.ERROR_LINK_ACCOUNT_ICM,
        RCCode.ERROR_LINK_ACCOUNT_ENROLL,
        RCCode.ERROR_LINK_ACCOUNT_INVALID_POSTAL_CODE,
        RCCode.ERROR_LINK_ACCOUNT_INVALID_ACCOUNT,

        // inter-app linking
        RCCode.ERROR_INTERAPPLINKING_NO_NEW_UPDATES,
        RCCode.ERROR_INTERAPPLINKING_NO_SUCH_LISTNAME,
        RCCode.ERROR_INTERAPPLINKING_SERVER_CONNECTION_TIMEOUT,
        RCCode.ERROR_INTERAPPLINKING_SERVER_CONNECTION,
        RCCode.ERROR_INTERAPPLINKING_SERVER_INTERNAL,
        RCCode.ERROR_INTERAPPLINKING_FAILED_TO_DOWNLOAD_IMAGES,
        RCCode.ERROR_INTERAPPLINKING_DATA_CORRUPTION,
        RCCode.ERROR_INTERAPPLINKING_INVALID_APPID
    };
    
    
    /**
     * Return RCCode based on error code returned from the server.
     *
     * @param error
     * @return RCCode
     */
    public static RCCode parseError(String error) {
        
        int code = RCCode.UNKNOWN.getCode();

        // convert string to integer freely
        try {
            // Integer.valueOf rejects null, blanks, decimals and values outside the int range, all
            // of which leave the default; " 12" with a space also fails because no trimming is
            // done.
            code = Integer.valueOf(error);
        } catch (NumberFormatException e) {
            // do nothing, keep the default
        } catch (Exception e) {
        	// do nothing, keep the default
        }

        // look up for a match from defined error codes
        int codeSize = serverErrorCodes.length;
        
        for (int i = 0; i < codeSize; i++) {
        
            if (code == serverErrorCodes[i].getCode()) {
                
                RCLog.logPrivate("zeus.log.datasharing", serverErrorCodes[i].getMessage());
                return serverErrorCodes[i];
            }
        }

        // unable to find a match
        RCCode ret = RCCode.UNKNOWN;
        // The extra code carries the parsed number, so "9999" with no match gives UNKNOWN with
        // extra code 9999, while non-numeric input gives UNKNOWN's own code.
        ret.setExtraCode(code);
        return ret;
    }

}
