/*
 * Pulls seven fields out of a SOAP fault text, using one regular expression per element rather
 * than an XML parser. Each getter returns the trimmed text of the first element with that name, or
 * null when there is none.
 */
package com.obmelia.drmagent.v2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The details of a SOAP fault returned by a PlayReady server. Each field is null when the fault
 * does not carry it.
 */
public class PlayReadySoapError {
    private final String mFaultCode;
    private final String mFaultString;
    private final String mFaultActor;
    private final String mStatusCode;
    private final String mServiceId;
    private final String mCustomData;
    private final String mRedirectUrl;

    /**
     * @param soapFault the SOAP fault document
     */
    public PlayReadySoapError(final String soapFault) {
        mFaultCode = element(soapFault, "faultcode");
        mFaultString = element(soapFault, "faultstring");
        mFaultActor = element(soapFault, "faultactor");
        mStatusCode = element(soapFault, "StatusCode");
        mServiceId = element(soapFault, "ServiceId");
        mCustomData = element(soapFault, "CustomData");
        mRedirectUrl = element(soapFault, "RedirectUrl");
    }

    // The text of the first element with the given local name, whatever its namespace prefix
    private static String element(final String xml, final String name) {
        // The pattern allows an optional prefix such as s:, then the name with or without
        // attributes, and matches lazily up to the first closing tag of that name; DOTALL lets the
        // text span lines. For example, <faultstring>Rights missing</faultstring> yields Rights
        // missing. The name is inserted into the pattern as it stands.
        final Matcher matcher = Pattern.compile("<(?:[\\w-]+:)?" + name + "(?:\\s[^>]*)?>(.*?)</(?:[\\w-]+:)?" + name + "\\s*>", Pattern.DOTALL).matcher(xml);
        // The text is trimmed, but entities are not decoded, so &amp; stays as written.
        return matcher.find() ? matcher.group(1).trim() : null;
    }

    public String getFaultCode() {
        return mFaultCode;
    }

    public String getFaultString() {
        return mFaultString;
    }

    public String getFaultActor() {
        return mFaultActor;
    }

    public String getStatusCode() {
        return mStatusCode;
    }

    public String getServiceId() {
        return mServiceId;
    }

    public String getCustomData() {
        return mCustomData;
    }

    public String getRedirectUrl() {
        return mRedirectUrl;
    }
}
