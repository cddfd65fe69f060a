/*
 * Holds the native core's version and build date, which native code writes straight into the
 * fields.
 */
package com.obmelia.drmagent.v2.internal;

/**
 * Version details of the native core, filled in by the native layer when the agent is initialized.
 */
final class CoreAgentInfo {
    String version;
    String buildDate;

    String getVersion() {
        return version;
    }

    String getBuildDate() {
        return buildDate;
    }
}
