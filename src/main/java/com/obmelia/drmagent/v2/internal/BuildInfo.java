/*
 * Holds the version, build time and commit hash as public, non-final static strings.
 */
package com.obmelia.drmagent.v2.internal;

public final class BuildInfo {
    public static String VERSION = "1.5.4";
    public static String BUILD_DATE = "Apr 21 2016 (14:32:05 UTC/+0000)";
    public static String COMMIT_HASH = "108079da35d3b8fc76f366d0144a2f3bd1a9f7da";
}
