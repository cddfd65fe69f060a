/*
 * Lists the numeric status codes returned by the native DRM layer as enum constants and converts a
 * raw int code into the public DRMError that the rest of the agent reports. toDrmError matches the
 * number against each constant's code. A switch then folds related native codes into one DRMError,
 * and every constant the switch does not name maps to GENERAL_DRM_ERROR.
 */
package com.obmelia.drmagent.v2.internal;

import com.obmelia.drmagent.v2.DRMError;

// Error codes reported by the native DRM layer
public enum NativeErrorCode {
	/**
	 * Success is 0 and every failure is a distinct negative number. -18 to -21 and -42 have no
	 * constant, so toDrmError throws for them.
	 */
	JNI_DRM_SUCCESS(0L),
	JNI_DRM_FAILURE(-1L),
	JNI_DRM_EOF(-2L),
	JNI_DRM_UNKNOWN_DATA_LEN(-3L),
	JNI_DRM_DATA_TOO_SHORT(-4L),
	JNI_DRM_RIGHTS_IN_FUTURE(-5L),
	JNI_DRM_UNTRUSTED_CLOCK(-6L),
	JNI_DRM_NO_RIGHTS(-7L),
	JNI_DRM_ERROR_INITIALIZING_PROXY(-8L),
	JNI_DRM_AUTHENTICATION_ERROR(-9L),
	JNI_DRM_CONSISTENCY_CHECK_FAILED(-10L),
	JNI_DRM_LICENSE_ACKNOWLEDGEMENT_REQUESTED(-11L),
	JNI_DRM_JOIN_DOMAIN_REQUIRED(-12L),
	JNI_DRM_RIGHTS_EXPIRED(-13L),
	JNI_DRM_NO_CONTEXT(-14L),
	JNI_DRM_NULL_PARAMETER(-15L),
	JNI_DRM_DATABASE_KEY_MISMATCH(-16L),
	JNI_DRM_SECURE_STORE_KEY_NOT_FOUND(-17L),
	JNI_DRM_POLICY_CHECK_FAILED(-22L),
	JNI_DRM_INVALIDARG(-23L),
	JNI_DRM_NOMEMORY(-24L),
	JNI_DRM_INITIALIZATION_FAILED(-25L),
	JNI_DRM_FILE_OPEN(-26L),
	JNI_DRM_FILE_CLOSE(-27L),
	JNI_DRM_FILE_SEEK(-28L),
	JNI_DRM_FILE_READ(-29L),
	JNI_DRM_FILE_EOF(-30L),
	JNI_DRM_FILE_GETSIZE(-31L),
	JNI_DRM_NOT_SUPPORTED(-32L),
	JNI_DRM_BUFFER_TOO_SMALL(-33L),
	JNI_DRM_NON_DRM_FILE(-34L),
	JNI_DRM_NOT_IN_DOMAIN(-35L),
	JNI_DRM_USER_CANCEL(-36L),
	JNI_DRM_NOT_FOUND(-37L),
	JNI_DRM_AUTHENTICATION_FAILED(-38L),
	JNI_DRM_EXTENDED_RESTRICTION_NOT_UNDERSTOOD(-39L),
	JNI_DRM_FILE_WRITE(-40L),
	JNI_DRM_POLICY_INFO_NOT_AVAILABLE(-41L),
	JNI_DRM_CRYPTO(-43L),
	JNI_DRM_NETWORK(-44L),
	JNI_DRM_XML(-45L),
	JNI_DRM_SECURE_STORE(-46L),
	JNI_DRM_SECURE_STORE_OPEN(-47L),
	JNI_DRM_BAD_KEY(-48L),
	JNI_DRM_HTTP(-49L),
	JNI_DRM_LICENSE(-50L),
	JNI_DRM_BLACKOUT(-51L),
	JNI_DRM_OFFLINE_MODE_ERROR(-52L),
	JNI_DRM_API_USAGE_EXPIRED(-53L),
	JNI_DRM_DEVICE_NOT_TIED(-54L),
	JNI_DRM_RAD_PARSE_FAILED(-55L);
	
	/**
	 * Package-private; this is the value toDrmError compares against.
	 */
	long code;
	
	NativeErrorCode(long code) {
		this.code = code;
	}
	
	/**
	 * Widens the int to long and scans values() in order. Codes are unique, so at most one
	 * constant matches, and scanning on after a match cannot change ret. For example, -29 matches
	 * JNI_DRM_FILE_READ and returns IO_ERROR.
	 */
	static public DRMError toDrmError(final int nativeErrorCode) {
		long drmAgentErrorCode = nativeErrorCode;
		DRMError ret = null;
		
		for(NativeErrorCode nativeError : NativeErrorCode.values()) {
			if(nativeError.code == drmAgentErrorCode) {
				switch (nativeError) {
					case JNI_DRM_SUCCESS:
						ret = DRMError.SUCCESS;
						break;
					
					// All file-step failures collapse into IO_ERROR, so callers cannot tell which
					// step failed.
					case JNI_DRM_FILE_CLOSE:
					case JNI_DRM_FILE_OPEN:
					case JNI_DRM_FILE_SEEK:
					case JNI_DRM_FILE_READ:
					case JNI_DRM_FILE_EOF:
					case JNI_DRM_FILE_GETSIZE:
					case JNI_DRM_FILE_WRITE:
						ret = DRMError.IO_ERROR;
						break;
					
					case JNI_DRM_NETWORK:
						ret = DRMError.IO_NETWORK_ERROR;
						break;
						
					case JNI_DRM_HTTP:
						ret = DRMError.IO_HTTP_ERROR;
						break;
						
					// Rights that are future-dated, expired or absent are all reported as
					// NO_RIGHTS.
					case JNI_DRM_RIGHTS_IN_FUTURE:
					case JNI_DRM_RIGHTS_EXPIRED:
					case JNI_DRM_NO_RIGHTS:
						ret = DRMError.NO_RIGHTS;
						break;
						
					case JNI_DRM_UNTRUSTED_CLOCK:
						ret = DRMError.UNTRUSTED_TIME;
						break;
						
					case JNI_DRM_POLICY_CHECK_FAILED:
						ret = DRMError.POLICY_CHECK_FAILURE;
						break;
						
					case JNI_DRM_OFFLINE_MODE_ERROR:
						ret = DRMError.IO_HTTP_OFFLINE_MODE_ERROR;
						break;
						
					case JNI_DRM_CONSISTENCY_CHECK_FAILED:
						ret = DRMError.PLAYER_VERIFICATION_FAILED;
						break;
						
					case JNI_DRM_NOT_SUPPORTED:
						ret = DRMError.NOT_SUPPORTED;
						break;
						
					case JNI_DRM_API_USAGE_EXPIRED:
						ret = DRMError.API_USAGE_EXPIRED;
						break;
						
					case JNI_DRM_DEVICE_NOT_TIED:
						ret = DRMError.DEVICE_NOT_TIED;
						break;
						
					case JNI_DRM_RAD_PARSE_FAILED:
						ret = DRMError.RAD_PARSE_ERROR;
						break;

					case JNI_DRM_DATABASE_KEY_MISMATCH:
						ret = DRMError.DRM_DATABASE_KEY_MISMATCH;
						break;

					case JNI_DRM_NOT_FOUND:
						ret = DRMError.RAD_PAYLOAD_NOT_FOUND;
						break;
						
					// Reached by matched constants not listed above, for example -11 or -48.
					default:
						ret = DRMError.GENERAL_DRM_ERROR;
						break;										
				}				
			}
		}
		
		// Null here means no constant carries the code, for example -20 or any positive value.
		if(ret == null) {
			throw new IllegalArgumentException("Unrecognised native error code: " + drmAgentErrorCode);
		}		
				
		return ret;
	}	
}
