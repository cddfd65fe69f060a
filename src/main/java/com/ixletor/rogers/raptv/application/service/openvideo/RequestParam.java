/*
 * A name and string value pair for HTTP requests whose value is built from any object, with an
 * option to hide both in log output; equality and hashing use only the name and value, not the
 * masked flag.
 */
package com.ixletor.rogers.raptv.application.service.openvideo;

import com.ixletor.rogers.raptv.configuration.AppConfiguration;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.http.NameValuePair;

public class RequestParam implements NameValuePair {

    private boolean masked = false;
    private String name;
    private String value;

    /**
     * Non-null values are turned into text with String.valueOf, e.g. 42 becomes "42"; null stays
     * null rather than becoming "null".
     */
    public RequestParam(String name, Object value) {
        this.name = name;
        if (value != null) {
            this.value = String.valueOf(value);
        } else {
            this.value = null;
        }
    }

    /**
     * The mask byte's value is never read; choosing this constructor is what turns masking on.
     */
    public RequestParam(String name, Object value, byte mask) {
        this.name = name;
        if (value != null) {
            this.value = String.valueOf(value);
        } else {
            this.value = null;
        }
        this.masked = true;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        AppConfiguration.getInstance();
        ToStringBuilder sb = new ToStringBuilder(this, AppConfiguration.getToStringStyle());
        // Masking hides both the name and the value in the output.
        sb.append("name", masked ? "xxx" : name);
        sb.append("value", masked ? "xxx" : value);
        return sb.toString();
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so the hash stays consistent with it.
        return new HashCodeBuilder(43, 179)
            .append(name)
            .append(value)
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
            RequestParam other2 = (RequestParam) other;
            return new EqualsBuilder()
                .append(name, other2.name)
                .append(value, other2.value)
                .isEquals();
        }
    }
}
