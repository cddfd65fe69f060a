/*
 * The four kinds of PKI data are a certificate and a private key for each of PlayReady and WMDRM
 * PD; the native layer gets ordinals 0 to 3.
 */
package com.obmelia.drmagent.v2;

/**
 * The kinds of PKI data installed into the DRM store. The ordinal is passed to the native layer.
 */
public enum PKIType {
    PLAYREADY_MODEL_CERTIFICATE,
    PLAYREADY_MODEL_PRIVATE_KEY,
    WMDRMPD_TEMPLATE_CERTIFICATE,
    WMDRMPD_PRIVATE_KEY
}
