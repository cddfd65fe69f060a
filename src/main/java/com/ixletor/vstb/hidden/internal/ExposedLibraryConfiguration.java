/*
 * Fixed strings giving the library's API version, revision and minor build number.
 */
package com.ixletor.vstb.hidden.internal;

public class ExposedLibraryConfiguration
{
    public final static String API_VERSION = "5";
    public final static String API_REVISION = "2";
    public final static String MINOR_BUILD_NUMBER = "1";
}
