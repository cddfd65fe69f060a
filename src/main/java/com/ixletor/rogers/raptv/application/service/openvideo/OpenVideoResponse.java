/*
 * Holds the status fields of an OpenVideo service reply and derives a success flag, an error code
 * and a readable message from them; OpenVideoResult and the response listener read these derived
 * values, not the raw fields.
 */
package com.ixletor.rogers.raptv.application.service.openvideo;

import com.ixletor.rogers.raptv.configuration.AppConfiguration;
import com.ixletor.rogers.raptv.obfuscation.Exposed;
import com.ixletor.rogers.raptv.util.StringHelper;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

@Exposed
public class OpenVideoResponse {

    private Boolean success;
    private String errorCode;
    private String errorMessage;

    private String error;       // error code
    private String errorStackTrace;

    public boolean isSuccess() {
        // Success is true when the flag was set true, or when nothing was set at all: no flag, no
        // code and no message. Example: with the flag unset and error "X", the code is "X", so the
        // result is false.
        return (success == null && getErrorCode() == null && getErrorMessage() == null || success != null && success);
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorCode() {
        // An empty errorCode counts as missing, so error is used instead; if both are empty the
        // result is null.
        return StringHelper.firstNonEmpty(errorCode, error);
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        // A non-empty message wins; the stack trace is only shown when there is no message.
        if (!StringUtils.isEmpty(errorMessage)) {
            // Unescape html for ease of reading
            return StringEscapeUtils.unescapeHtml4(errorMessage);
        } else if (!StringUtils.isEmpty(errorStackTrace)) {
            return "Server stack trace: " + errorStackTrace;
        } else {
            return null;
        }
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        AppConfiguration.getInstance();
        ToStringBuilder sb = new ToStringBuilder(this, AppConfiguration.getToStringStyle());
        sb.append("success", success);
        sb.append("errorCode", getErrorCode());
        sb.append("errorMessage", getErrorMessage());
        return sb.toString();
    }

    @Override
    public int hashCode() {
        // Equality depends only on the runtime class, so the hash uses only the class to stay
        // consistent with equals.
        return new HashCodeBuilder(1109, 2741)
            .append(this.getClass())
            .toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        } else if (other == this) {
            return true;
        } else if (other.getClass() != getClass()) {
            return false;
        } else {
            return true;
        }
    }
}
