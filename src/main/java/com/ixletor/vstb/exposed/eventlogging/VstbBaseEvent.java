/*
 * Carries the fields shared by every library event; Gson serializes them into the stored JSON,
 * except the transient customData. validateRequiredData() checks only qpId and vstbVersion, and
 * EventLoggerPluginImpl drops any event that fails it, so both must be set before logging. The
 * static helpers cut strings to a maximum length and name the active network type.
 */
package com.ixletor.vstb.exposed.eventlogging;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.ixletor.vstb.hidden.eventlogging.events.model.ContentParam;
import com.ixletor.vstb.hidden.eventlogging.events.model.DeviceSegmentParam;
import com.ixletor.vstb.hidden.eventlogging.events.model.LocationParam;
import com.ixletor.vstb.hidden.eventlogging.events.model.UserParam;

import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

/**
 * The base of the library's events: the data common to all of them (application, library, device,
 * user, location, content), which {@link EventLoggerManager} fills in before an event is logged.
 */
public class VstbBaseEvent extends BaseEvent {

    private String applicationVersion;
    /**
     * 0 until set; being a primitive, it always appears in the JSON.
     */
    private long appId;
    private String qpId;
    private String routing;
    private String selectedMetadataLocale;
    /**
     * Gson omits null object fields by default, so an unset param like this one leaves no key in
     * the JSON.
     */
    private UserParam user;
    private List<String> billingPackage;
    private String externalSessionID;
    private boolean testMode;
    /**
     * Transient, so Gson skips it; only eventCustomData reaches the stored JSON.
     */
    private transient JSONObject customData;
    /**
     * A Gson JsonObject, so it is serialized as nested JSON, unlike the org.json customData.
     */
    private JsonObject eventCustomData;
    private String vstbVersion;
    private String vstbApiRevision;
    private String vstbApiVersion;
    private DeviceSegmentParam deviceSegment;
    private String mobileNetworkCode;
    private String deliveryNetwork;
    private String affiliate;
    private LocationParam location;
    private ContentParam content;

    public VstbBaseEvent(int eventId, String eventName) {
        super(eventId, eventName);
    }

    /**
     * Cuts a value to the given length.
     *
     * @return the value, or its first maxLength characters; null stays null
     */
    public static String enforceDataLength(String value, int maxLength) {
        // For example ("abcdef", 4) gives "abcd" and ("abc", 4) returns "abc" unchanged; a
        // negative maxLength makes substring throw for any non-null value.
        return value == null || value.length() <= maxLength ? value : value.substring(0, maxLength);
    }

    /**
     * @return the type of the active network, in lower case ("wifi", "mobile"...), or null when there is none
     */
    public static String getDeliveryNetworkType(Context context) {
        if (context == null) {
            return null;
        }
        // No connectivity service, no active network, or a network that is not connected each give
        // null.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Locale.US keeps the lower-casing independent of the device locale, so "MOBILE" always
        // becomes "mobile".
        return info == null || !info.isConnected() || info.getTypeName() == null ? null : info.getTypeName().toLowerCase(Locale.US);
    }

    /**
     * The common data is present once the event logger has attached it.
     */
    @Override
    public boolean validateRequiredData() throws IllegalArgumentException {
        // Every other field may still be null or zero.
        return qpId != null && vstbVersion != null;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public String getQPID() {
        return qpId;
    }

    public void setQPID(String qpId) {
        this.qpId = qpId;
    }

    public void setRouting(String routing) {
        this.routing = routing;
    }

    public void setSelectedMetadataLocale(String selectedMetadataLocale) {
        this.selectedMetadataLocale = selectedMetadataLocale;
    }

    public UserParam getUser() {
        return user;
    }

    public void setUser(UserParam user) {
        this.user = user;
    }

    public void setBillingPackage(List<String> billingPackage) {
        // The list is stored as given, so later changes to it show in the event.
        this.billingPackage = billingPackage;
    }

    public void setExternalSessionID(String externalSessionID) {
        this.externalSessionID = externalSessionID;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    /**
     * @return the event's own custom data, merged by the event logger with the data set for all events
     */
    public JSONObject getCustomData() {
        return customData;
    }

    public void setCustomData(JSONObject customData) {
        this.customData = customData;
    }

    public JsonObject getEventCustomData() {
        return eventCustomData;
    }

    public void setEventCustomData(JsonObject eventCustomData) {
        this.eventCustomData = eventCustomData;
    }

    public void setVstbVersion(String vstbVersion) {
        this.vstbVersion = vstbVersion;
    }

    public void setVstbApiRevision(String vstbApiRevision) {
        this.vstbApiRevision = vstbApiRevision;
    }

    public void setVstbApiVersion(String vstbApiVersion) {
        this.vstbApiVersion = vstbApiVersion;
    }

    public DeviceSegmentParam getDeviceSegment() {
        return deviceSegment;
    }

    public void setDeviceSegment(DeviceSegmentParam deviceSegment) {
        this.deviceSegment = deviceSegment;
    }

    public void setMobileNetworkCode(String mobileNetworkCode) {
        this.mobileNetworkCode = mobileNetworkCode;
    }

    public void setDeliveryNetwork(String deliveryNetwork) {
        this.deliveryNetwork = deliveryNetwork;
    }

    public void setAffiliate(String affiliate) {
        this.affiliate = affiliate;
    }

    public LocationParam getLocation() {
        return location;
    }

    public void setLocation(LocationParam location) {
        this.location = location;
    }

    public ContentParam getContent() {
        return content;
    }

    public void setContent(ContentParam content) {
        this.content = content;
    }
}
