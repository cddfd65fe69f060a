/*
 * Carries what native code writes back when DRM data is installed.
 */
package com.obmelia.drmagent.v2.internal;

/**
 * Filled in by the native layer when DRM data is installed: the name of an
 * InstallEntitlementResponseType and the data that goes with it.
 */
final class NativeInstallLicenseResponseHolder {
    String responseType;
    byte[] responseData;
}
