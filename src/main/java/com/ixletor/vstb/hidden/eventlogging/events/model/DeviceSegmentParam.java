package com.ixletor.vstb.hidden.eventlogging.events.model;

/**
 * The device an event comes from.
 */
public class DeviceSegmentParam {

    private String deviceID;
    private String deviceName;
    private String deviceType;
    private String manufacturer;
    private String osPlatform;
    private String osVersion;

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setOsPlatform(String osPlatform) {
        this.osPlatform = osPlatform;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
}
