/*
 * Models one media segment of a playlist: a sortable record of its attributes (number, tag,
 * location, timing, bit rate, byte range, encryption key) plus a lazily loaded copy of its leading
 * bytes. fetchData fills mMediaSegmentData once, from CacheManager2 when it holds an entry under a
 * key built from the top-level playlist URL and the segment URL, and otherwise by an HTTP GET
 * limited to 20000 bytes. Later calls reuse the held array. load and hasPlayReadyHeader both go
 * through fetchData, and evictFromCache deletes the cache entry under the same key. setParent must
 * be called before any of these, because the key is built by walking the parent chain.
 */
package com.obmelia.drmagent.v2.internal.media;

import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.cache.CacheManager2;
import com.obmelia.drmagent.v2.internal.download.CacheLookup;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever;
import com.obmelia.drmagent.v2.internal.hls.playlist.EncryptionKey;
import com.obmelia.drmagent.v2.internal.hls.playlist.HlsPlaylist2;

import java.net.URL;
import java.util.Arrays;

/**
 * Ordering uses only the URL's string form, so two segments with the same URL compare as 0
 * whatever their other fields hold. compareTo casts its argument, so passing anything other than a
 * MediaSegment throws ClassCastException.
 */
public final class MediaSegment extends MediaSource implements Comparable {
    private long _byteRangeLen;
    private long _byteRangeStart;
    private int _mBitRate;
    private String _mediaSegmentURLStr;
    private int mMediaSegmentNumber;
    private String mMediaSegmentTag;
    private String mMediaSegmentLocation;
    private byte[] mMediaSegmentData;
    private EncryptionKey mMediaSegmentKey;
    /**
     * The value -1 marks start time and total duration as not yet set, and the getters return it
     * until the matching setter runs.
     */
    private float mStartsAt = -1.0f;
    private float mTotalDuration = -1.0f;
    private HlsPlaylist2 parent;

    @Override
    public final int compareTo(Object other) {
        MediaSegment mediaSegment = (MediaSegment) other;
        return this.url.toString().compareTo(mediaSegment.url.toString());
    }

    public MediaSegment(URL url) {
        super(url, false);
    }

    public final void setParent(HlsPlaylist2 hlsPlaylist2) {
        this.parent = hlsPlaylist2;
    }

    public final float getStartsAt() {
        return this.mStartsAt;
    }

    public final void setStartsAt(float startsAt) {
        this.mStartsAt = startsAt;
    }

    public final String getLocation() {
        return this.mMediaSegmentLocation;
    }

    public final void setLocation(String location) {
        this.mMediaSegmentLocation = location;
    }

    public final int getSegmentNumber() {
        return this.mMediaSegmentNumber;
    }

    public final void setSegmentNumber(int segmentNumber) {
        this.mMediaSegmentNumber = segmentNumber;
    }

    public final void setEncryption(EncryptionKey encryptionKey) {
        this.mMediaSegmentKey = encryptionKey;
    }

    public final EncryptionKey getEncryption() {
        return this.mMediaSegmentKey;
    }

    public final String getTag() {
        return this.mMediaSegmentTag;
    }

    public final void setTag(String tag) {
        this.mMediaSegmentTag = tag;
    }

    public final URL getSourceUrl() {
        return this.url;
    }

    public final float getTotalDuration() {
        return this.mTotalDuration;
    }

    public final void setTotalDuration(float totalDuration) {
        this.mTotalDuration = totalDuration;
    }

    /**
     * Returns at most the first 20000 bytes. The held array itself is never trimmed, only the
     * returned copy. For example, a 30000-byte cached entry yields a 20000-byte result while
     * mMediaSegmentData keeps all 30000 bytes. An array of exactly 20000 bytes is returned as is,
     * not copied.
     */
    public final byte[] fetchData() throws Exception {
        byte[] retrieve;
        DRMUtilities.logDebug("MediaDescriptor", "Retrieving media segment data: 20000");
        if (this.mMediaSegmentData != null) {
            retrieve = truncate(this.mMediaSegmentData, 20000);
        } else {
            // The key is built once and used both for the cache lookup and as the request's cache
            // key, which is the same key evictFromCache deletes.
            String smallSegmentKey = buildSmallSegmentKey(this);
            if (CacheManager2.isCached(smallSegmentKey)) {
                this.mMediaSegmentData = CacheManager2.loadMediaContent(smallSegmentKey).getData();
            } else {
                HttpDataRetriever.DataRequest dataRequest = new HttpDataRetriever.DataRequest(smallSegmentKey, HttpDataRetriever.HttpMethod.GET, this.url, 20000, true);
                // The constructor passes false for keepAlive, so this copies that flag into the
                // request.
                dataRequest.clearCache = this.keepAlive;
                this.mMediaSegmentData = HttpDataRetriever.fetch(dataRequest, this.listener).data;
            }
            DRMUtilities.logDebug("MediaDescriptor", "Retrieved media segment data");
            retrieve = truncate(this.mMediaSegmentData, 20000);
        }
        return retrieve;
    }

    /**
     * Fetches the segment's first bytes into the cache; a failure is logged, not thrown.
     */
    public final void load() {
        try {
            fetchData();
        } catch (Exception e) {
            DRMUtilities.logError("MediaDescriptor", "Error while loading media segment " + this.url + ": " + e.getMessage(), e);
        }
    }

    // Checks for the bytes 'P', 'R', 'E', 0x07 at the start of the segment data
    public final boolean hasPlayReadyHeader() throws Exception {
        if (this.mMediaSegmentData == null) {
            fetchData();
        }
        // Reads indices 0 to 3 of the held array, so data shorter than four bytes throws
        // ArrayIndexOutOfBoundsException. The held array is read directly rather than the
        // truncated copy, but its first four bytes are the same.
        return this.mMediaSegmentData[0] == (byte) 80 && this.mMediaSegmentData[1] == (byte) 82 && this.mMediaSegmentData[2] == (byte) 69 && this.mMediaSegmentData[3] == (byte) 7;
    }

    /**
     * Climbs from the segment's playlist to the one with no parent, so every segment under one
     * top-level playlist is keyed against that playlist's URL. If setParent was never called, the
     * first getParent call throws NullPointerException.
     */
    private static String buildSmallSegmentKey(MediaSegment mediaSegment) {
        URL url;
        HlsPlaylist2 hlsPlaylist2 = mediaSegment.parent;
        // Walk up to the top-level playlist
        while (true) {
            HlsPlaylist2 parent = hlsPlaylist2.getParent();
            if (parent == null) {
                break;
            }
            hlsPlaylist2 = parent;
        }
        url = hlsPlaylist2.url;
        String segmentUrl = mediaSegment.url.toString();
        int segmentNumber = mediaSegment.mMediaSegmentNumber;
        return CacheLookup.cacheKeyFor(url, segmentUrl + "?smallsegment");
    }

    /**
     * Always returns true and does not report how the delete went. The in-memory mMediaSegmentData
     * is kept, so a later fetchData returns it without touching the cache.
     */
    public final boolean evictFromCache() {
        CacheManager2.deleteItem(buildSmallSegmentKey(this));
        return true;
    }

    public final void setBitRate(int bitRate) {
        this._mBitRate = bitRate;
    }

    public final int getBitRate() {
        return this._mBitRate;
    }

    public final String getMediaUrlString() {
        return this._mediaSegmentURLStr;
    }

    public final void setMediaUrlString(String mediaUrlString) {
        this._mediaSegmentURLStr = mediaUrlString;
    }

    public final void setByteRangeLength(long byteRangeLength) {
        this._byteRangeLen = byteRangeLength;
    }

    public final long getByteRangeLength() {
        return this._byteRangeLen;
    }

    public final void setByteRangeStart(long byteRangeStart) {
        this._byteRangeStart = byteRangeStart;
    }

    public final long getByteRangeStart() {
        return this._byteRangeStart;
    }

    /**
     * Only the length decides. A range of start 0 and length 500 counts, while start 100 with
     * length 0 does not.
     */
    public final boolean hasByteRange() {
        return this._byteRangeLen != 0;
    }

    @Override
    public final String toString() {
        // Includes every held data byte through Arrays.toString, so once data is loaded the string
        // grows with the size of the held array.
        return "MediaSegment{_byteRangeLen=" + this._byteRangeLen + ", mMediaSegmentNumber=" + this.mMediaSegmentNumber + ", mMediaSegmentTag='" + this.mMediaSegmentTag + '\'' + ", mMediaSegmentLocation='" + this.mMediaSegmentLocation + '\'' + ", mTotalDuration=" + this.mTotalDuration + ", mStartsAt=" + this.mStartsAt + ", mMediaSegmentData=" + Arrays.toString(this.mMediaSegmentData) + ", mBitRate=" + this._mBitRate + ", _mediaSegmentURLStr='" + this._mediaSegmentURLStr + '\'' + ", _byteRangeStart=" + this._byteRangeStart + "} " + super.toString();
    }

    /**
     * Having a key object is not enough; the key must also report itself usable.
     */
    public final boolean isEncrypted() {
        return this.mMediaSegmentKey != null && this.mMediaSegmentKey.isUsable();
    }
}
