/*
 * An immutable pair of an ad's URL and its skip offset, both kept exactly as given, nulls
 * included.
 */
package com.ixletor.rogers.raptv.vstb;

/**
 * An ad being played: its media URL and the offset after which it may be skipped.
 */
final class AdsInfo {
    private final String url;
    private final String skipOffset;

    AdsInfo(String url, String skipOffset) {
        this.url = url;
        this.skipOffset = skipOffset;
    }

    public final String getUrl() {
        return url;
    }

    public final String getSkipOffset() {
        return skipOffset;
    }
}
