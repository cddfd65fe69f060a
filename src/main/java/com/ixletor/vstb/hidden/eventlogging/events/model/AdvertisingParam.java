/*
 * Holds an ad ID and an ad provider string; the constructor sets both, and each can then be read
 * or replaced through its own getter and setter.
 */
package com.ixletor.vstb.hidden.eventlogging.events.model;

public class AdvertisingParam {
    private String adID;
    private String adProvider;

    public AdvertisingParam(String adID, String adProvider) {
        this.adID = adID;
        this.adProvider = adProvider;
    }

    public String getAdIdentifer() {
        return adID;
    }

    public void setAdIdentifer(String adID) {
        this.adID = adID;
    }

    public String getAdProvider() {
        return adProvider;
    }

    public void setAdProvider(String adProvider) {
        this.adProvider = adProvider;
    }
}
