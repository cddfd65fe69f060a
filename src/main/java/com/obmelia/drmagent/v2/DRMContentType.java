/*
 * Maps each content kind to its MIME type string. The kinds are four playlist types, AAC audio,
 * MPEG transport stream, and four PlayReady XML or data types.
 */
package com.obmelia.drmagent.v2;

/**
 * The MIME types the agent deals with: playlists, media segments and PlayReady entitlement data.
 */
public enum DRMContentType {
    DRM_MIMETYPE_M3U("audio/x-mpegurl"),
    DRM_MIMETYPE_M3U8_APPLE("application/vnd.apple.mpegurl"),
    DRM_MIMETYPE_M3U_AUDIO_ONLY("audio/mpegurl"),
    DRM_MIMETYPE_M3U_ALT("application/x-mpegurl"),
    DRM_MIMETYPE_AUDIO_AAC("audio/aac"),
    DRM_MIMETYPE_VIDEO_MP2T("video/mp2t"),
    DRM_MIMETYPE_PR_INITIATOR_XML_STRING("application/vnd.ms-playready.initiator+xml"),
    DRM_MIMETYPE_PR_JOIN_DOMAIN_STRING("application/vnd.ms-playready.joindomain+xml"),
    DRM_MIMETYPE_PR_LICENSE_STRING("application/vnd.ms-playready.license+xml"),
    DRM_MIMETYPE_PR_REVOCATION_DATA("application/vnd.ms-playready.revocation");

    /**
     * Kept exactly as declared, all in lower case; getContentType returns this string unchanged.
     */
    private final String mContentType;

    DRMContentType(final String contentType) {
        mContentType = contentType;
    }

    /**
     * @return the MIME type string
     */
    public String getContentType() {
        return mContentType;
    }
}
