/*
 * Holds the descriptive and playback state of one media item as plain fields with getters and
 * setters. Equality and hashing rest only on content id, type and bitrate, so two assets that
 * differ in URL, state or position still count as the same. The type picks how a playback URL is
 * found: type 1 goes through the cache key to CacheFileManager, and type 5 returns the licence
 * URL. Cue points and metadata are created on first use. The static strictMode flag is read by
 * DottedPath, and the string table feeds the text built by toString, typeLabel and the cache key.
 */
package com.ixletor.vstb.tracking;

import com.ixletor.vstb.cache.storage.CacheFileManager;
import com.ixletor.vstb.exposed.model.CuePoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class MediaAsset {

    private int type;
    private String contentId;
    private String url;
    private String thumbnailUrl;
    private long startTime;
    private String label;
    private int bitrate;
    private String licenseUrl;
    private long duration;
    private String contentName;
    private String genre;

    private long position;
    private long endTime;
    private long lengthMs;
    private double playbackRate;
    private String format;
    private int sequence;
    private String profile;
    private String codec;
    private int state;
    /**
     * Unlike the other numeric fields, these three start at -1, so the getters of a new asset
     * return -1 until a setter runs.
     */
    private int resumeIndex = -1;
    private long resumePosition = -1;
    private long resumeOffset = -1;
    private boolean live;
    /**
     * Both collections stay null until getCuePoints, addCuePoint, getMetadata or putMetadata first
     * touches them.
     */
    private ArrayList<CuePoint> cuePoints;
    private Map<String, String> metadata;
    private boolean ready;

    public String toString()
    {
        // Joins the simple class name, content id, state, type label, genre and start time, with
        // table entries 4, 7, 5 and 6 placed between them in that order.
        return this.getClass().getSimpleName() + "" + contentId + stringTable[4] + state + stringTable[7] + typeLabel() + stringTable[5] + genre + stringTable[6] + startTime + "";
    }

    private String typeLabel()
    {
        // Type 1 takes table entry 3 and type 5 takes entry 2; every other type value, including
        // the default 0, falls to entry 1.
        String label;
        switch (type)
        {
            case 1:
                label = stringTable[3];
                break;
            case 5:
                label = stringTable[2];
                break;
            default:
                label = stringTable[1];
                break;
        }
        return label;
    }

    // Hash code combines the content id, type and bitrate.
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Uses the same three fields as equals, so equal assets always hash alike; a null id adds
        // 0. For a null id, type 1 and bitrate 0: 31, then 31*31+1 = 962, then 962*31+0 = 29822.
        result = prime * result + ((contentId == null) ? 0 : contentId.hashCode());

        result = prime * result + type;
        result = prime * result + bitrate;

        return result;
    }

    // Equal when content id, type and bitrate all match
    public boolean equals(Object obj)
    {
        boolean equal = true;

        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // The class is final, so this only rejects objects of other classes.
        if (getClass() != obj.getClass())
        {
            return false;
        }

        final MediaAsset other = (MediaAsset) obj;
        // Two assets with null content ids count as equal on this field.
        if (contentId == null)
        {
            if (other.contentId != null)
                return false;
        }
        else if (!contentId.equals(other.contentId))
        {
            return false;
        }
        // Type is checked first, then bitrate; a mismatch in either makes the result false.
        if (type != other.type)
        {
            equal = false;
        }
        else if (bitrate != other.bitrate)
        {
            equal = false;
        }
        return equal;
    }

    public String getContentId()
    {
        return contentId;
    }

    public void setContentId(String contentId)
    {
        this.contentId = contentId;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getThumbnailUrl()
    {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl)
    {
        this.thumbnailUrl = thumbnailUrl;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public int getBitrate()
    {
        return bitrate;
    }

    public void setBitrate(int bitrate)
    {
        this.bitrate = bitrate;
    }

    public String getLicenseUrl()
    {
        return licenseUrl;
    }

    public void setLicenseUrl(String licenseUrl)
    {
        this.licenseUrl = licenseUrl;
    }

    public long getDuration()
    {
        return duration;
    }

    public void setDuration(long duration)
    {
        this.duration = duration;
    }

    public String getGenre()
    {
        return genre;
    }

    public void setGenre(String genre)
    {
        this.genre = genre;
    }

    public String getContentName() {
        return contentName;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public long getPosition()
    {
        return position;
    }

    public void setPosition(long position)
    {
        this.position = position;
    }

    public long getEndTime()
    {
        return endTime;
    }

    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }

    public long getLengthMs()
    {
        return lengthMs;
    }

    public void setLengthMs(long lengthMs)
    {
        this.lengthMs = lengthMs;
    }

    public double getPlaybackRate()
    {
        return playbackRate;
    }

    public void setPlaybackRate(double playbackRate)
    {
        this.playbackRate = playbackRate;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getSequence()
    {
        return sequence;
    }

    public void setSequence(int sequence)
    {
        this.sequence = sequence;
    }

    public String getProfile()
    {
        return profile;
    }

    public void setProfile(String profile)
    {
        this.profile = profile;
    }

    public String getCodec() {
        return codec;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public int getResumeIndex() {
        return resumeIndex;
    }

    public void setResumeIndex(int resumeIndex) {
        this.resumeIndex = resumeIndex;
    }

    public long getResumePosition() {
        return resumePosition;
    }

    public void setResumePosition(long resumePosition) {
        this.resumePosition = resumePosition;
    }

    public long getResumeOffset() {
        return resumeOffset;
    }

    public void setResumeOffset(long resumeOffset) {
        this.resumeOffset = resumeOffset;
    }

    public ArrayList<CuePoint> getCuePoints() {
        // Returns the asset's own list, so items a caller adds or removes change this asset.
        if (cuePoints == null) cuePoints = new ArrayList<CuePoint>();
        return cuePoints;
    }

    public void addCuePoint(CuePoint cuePoint) {
        if (cuePoints == null) cuePoints = new ArrayList<CuePoint>();
        cuePoints.add(cuePoint);
    }

    public Map<String, String> getMetadata() {
        // As with cue points, the caller gets the live map rather than a copy.
        if (metadata == null) metadata = new HashMap<String, String>();
        return metadata;
    }

    public void putMetadata(String key, String value) {
        if (metadata == null) metadata = new HashMap<String, String>();
        // A repeated key replaces the earlier value, as HashMap.put does.
        metadata.put(key, value);
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public String getPlaybackUrl()
    {
        // This local shadows the url field, so the stored URL is never the answer here; any type
        // other than 1 or 5 yields null.
        String url = null;
        switch (type)
        {
            case 1:
                url = getSignedUrl();
                break;
            case 5:
                url = licenseUrl;
                break;
        }
        return url;
    }

    public String getCacheKey()
    {
        // Concatenates the content id with table entry 0; a null id becomes the text "null" at the
        // front of the key.
        return contentId + "" + stringTable[0];
    }

    public static String cacheKeyFor(String contentId)
    {
        // Builds the same key as getCacheKey from a bare id, so code without an asset can reach
        // the same cache entry.
        return contentId + "" + stringTable[0];
    }

    public String getSignedUrl()
    {
        // Passes 1 and this asset's cache key to CacheFileManager and returns its result
        // unchanged.
        String cachePath = CacheFileManager.resolvePath(1, getCacheKey());
        return cachePath;
    }

    public boolean isCompleted()
    {
        // Only state 4 counts as completed; state 2 counts as failed, and every other value is
        // neither.
        return state == 4;
    }

    public boolean isFailed()
    {
        return state == 2;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Public and mutable; when true, DottedPath keeps only the first segment when parsing, prints
     * only the first segment, and compares only the first segment in startsWith.
     */
    public static boolean strictMode = false;

    /**
     * Built once when the class loads; the index order here is what toString, typeLabel and the
     * cache key methods depend on.
     */
    private static final String[] stringTable = {
        decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode("")
    };

    // Restores an obfuscated string table entry
    private static String decode(String value)
    {
        // XORs each character with one of five masks chosen by its position modulo 5; for example,
        // position 7 uses the third mask because 7 % 5 = 2.
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 125;
                    break;
                case 1:
                    mask = 122;
                    break;
                case 2:
                    mask = 65;
                    break;
                case 3:
                    mask = 106;
                    break;
                default:
                    mask = 116;
                    break;
            }
            chars[index] = (char) (mask ^ chars[index]);
        }
        // Interning returns the JVM's shared instance for equal text.
        return new String(chars).intern();
    }

    /**
     * The URI the player opens: the asset's URL.
     */
    public String getContentUri()
    {
        // Returns the url field directly, unlike getPlaybackUrl, which chooses by type.
        return url;
    }

    /**
     * The kind of source the player opens: the asset's type.
     */
    public int getSourceType()
    {
        return type;
    }

    /**
     * The content is DRM protected when the asset names a licence URL.
     */
    public boolean isDrmProtected()
    {
        // A null or empty licence URL both mean not protected.
        return licenseUrl != null && licenseUrl.length() > 0;
    }
}
