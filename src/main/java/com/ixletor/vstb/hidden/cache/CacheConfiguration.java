package com.ixletor.vstb.hidden.cache;

/**
 * Settings of the {@link CacheManager}: the name of the folder, under the application's cache
 * folder, that holds the cached files.
 */
public class CacheConfiguration {

    private final String mDirectoryName;

    public CacheConfiguration(String directoryName) {
        mDirectoryName = directoryName;
    }

    public String getDirectoryName() {
        return mDirectoryName;
    }
}
