/*
 * Maps the error code strings that OpenVideo responses carry to named error kinds; each constant
 * stores its code, and findByCode turns a received code back into a constant.
 */
package com.ixletor.rogers.raptv.application.service.openvideo;

import org.apache.commons.lang3.StringUtils;

public enum OpenVideoErrorType {

      INVALID_PASSWORD("InvalidPassword")
    , OUTSIDE_CANADA("error.code.outside.canada")
    , FALLBACK_3G("error.code.fall.on.3G")
        , LOGIN_USER_LOCKED("user.error.user.locked")
        , LOGIN_CHANGE_PASSWORD_INVALID_PASSWORD("login.error.invalid.user.password")
        , LOGIN_USER_NOT_ELIGIBLE_DEVICE("login.error.user.not.eligible.device")
        , LOGIN_CHANGE_PASSWORD("login.error.change.password.upon.login.required")
        , LOGIN_EXPIRED_USER_TOKEN("login.error.expired.user.verification.token")
        , LOGIN_INVALID_USERNAME_PASSWORD("login.error.invalidusernameorpassword")
        , LOGIN_TERMS_AND_CONDITIONS_INVALID("login.error.terms.invalid")
        , LOGIN_VERIFICATION_EMAIL_NOT_VERIFIED("login.error.email.failverification")
      , ENTITLEMENT_ROGERS_UPSELL("eligibility.RogersUpsell")
      , ENTITLEMENT_OPTIONAL_SUBSCRIPTION("entitlement.optional.subscription")
      , REGION_NOT_ELIGIBLE("error.code.region.not.eligible")
      , FORCE_UPGRADE("error.code.force.upgrade")
      , HEART_BEAT_FAULT_0("heartbeatfault.0")
      , HEART_BEAT_FAULT_1("heartbeatfault.1")
      , HEART_BEAT_FAULT_2("heartbeatfault.2")
      , HEART_BEAT_FAULT_3("heartbeatfault.3")
      , HEART_BEAT_FAULT_4("heartbeatfault.4")
      , CONTENT_NOT_AVAILABLE("content.no.longer.available");

    /**
     * Code string matched against responses; it is compared exactly and case-sensitively, so codes
     * must match character for character.
     */
    private final String mCode;

    private OpenVideoErrorType(String code) {
        mCode = code;
    }

    /**
     * Scans every constant in declaration order and returns the first whose code equals the
     * argument, e.g. "heartbeatfault.2" gives HEART_BEAT_FAULT_2; an unknown code gives null, so
     * callers must handle null.
     */
    public static OpenVideoErrorType findByCode(String code) {
        // A null or empty code skips the scan and falls through to null.
        if (!StringUtils.isEmpty(code)) {
            for (OpenVideoErrorType type : OpenVideoErrorType.values()) {
                if (type.mCode.equals(code)) {
                    return type;
                }
            }
        }
        return null;
    }

}
