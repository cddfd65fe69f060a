package com.ixletor.vstb.hidden.eventlogging.events.model;

/**
 * The DRM that protects the content an event is about.
 */
public class DrmDataParam {

    /** The DRM systems. */
    public enum DrmNameParam {
        none, qpDrm, playReady
    }

    private DrmNameParam drmName;
    private String drmVersion;

    public DrmNameParam getDrmName() {
        return drmName;
    }

    public void setDrmName(DrmNameParam drmName) {
        this.drmName = drmName;
    }

    public String getDrmVersion() {
        return drmVersion;
    }

    public void setDrmVersion(String drmVersion) {
        this.drmVersion = drmVersion;
    }
}
