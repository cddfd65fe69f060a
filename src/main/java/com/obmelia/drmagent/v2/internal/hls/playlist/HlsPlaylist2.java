/*
 * Parses HLS playlist text into a tree of playlist objects. A root (master) playlist holds variant
 * playlists built from EXT-X-STREAM-INF lines and renditions built from EXT-X-MEDIA lines that
 * carry a URI. A media playlist holds MediaSegment objects with durations, byte ranges and
 * encryption keys. The parse method drives everything: it downloads the text through
 * HttpDataRetriever when none was supplied, then reads it line by line, updates shared instance
 * state (running duration, sequence numbers, current key, byte-range offset) and reports each
 * element to an optional PlaylistFilter that can write, drop or replace children. Children inherit
 * the resolver, listener and loading flags, and are parsed at once only when autoLoad is false. A
 * successful parse marks the playlist active so later calls return early until resetState or
 * fullReset clears it.
 */
package com.obmelia.drmagent.v2.internal.hls.playlist;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentType;
import com.obmelia.drmagent.v2.exceptions.MediaDescriptorParseException;
import com.obmelia.drmagent.v2.exceptions.MediaException;
import com.obmelia.drmagent.v2.internal.CodecParser;
import com.obmelia.drmagent.v2.internal.DRMAgentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.PlayerType;
import com.obmelia.drmagent.v2.internal.cache.CacheManager2;
import com.obmelia.drmagent.v2.internal.media.MediaSegment;
import com.obmelia.drmagent.v2.internal.media.MediaSource;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever;
import com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerProperties;
import com.obmelia.drmagent.v2.internal.util.UrlUtils;
import com.obmelia.drmagent.v2.utils.AudioTrackHelper;
import com.obmelia.drmagent.v2.utils.VideoQualityLevelHelper;

import java.io.BufferedReader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class representing a Hls playlist
 */
public final class HlsPlaylist2 extends MediaSource {

    /**
     * Content types treated as HLS playlists. Arrays.asList gives a fixed-size list, so add or
     * remove on it throws UnsupportedOperationException.
     */
    public static final List<String> playlistMimeTypes = Arrays.asList(
            DRMContentType.DRM_MIMETYPE_M3U.getContentType(),
            DRMContentType.DRM_MIMETYPE_M3U8_APPLE.getContentType(),
            DRMContentType.DRM_MIMETYPE_M3U_AUDIO_ONLY.getContentType(),
            DRMContentType.DRM_MIMETYPE_M3U_ALT.getContentType()
    );

    /**
     * Pattern used to match and extract duration information from media segments
     */
    public static final Pattern extInfPattern = Pattern.compile("\\#EXTINF:([-+]?[0-9]*\\.?[0-9]+)[,]?.*");

    /**
     * Indicates if this playlist is a live playlist (constantly updated) or not.
     */
    private boolean live = true;

    /**
     * Indicates if this playlist should automatically load any additional variant level segments.
     */
    public boolean autoLoad = true;

    /**
     * Indicates if this playlist is a variant playlist.
     */
    public boolean variant = false;

    /**
     * Indicates if HLS segments are to be collected in the playlist (or not) as to prevent excessive memory
     * consumption. When segments are not collected a single MediaSegment instance is reused for every parsed segment.
     */
    private boolean collectSegments = true;

    /**
     * Indicates the type of the playlist
     */
    public int playlistType = ParseMode.TYPE_ONE;

    /**
     * Contents of the media playlist.
     */
    public String content;

    /**
     * Full EXT-X-STREAM-INF or EXT-X-MEDIA line from the parent playlist that declared this child;
     * it stays null for a playlist created directly.
     */
    public String tagLine;
    /**
     * Query string of the URL passed to normalizeUrl, or null when that URL has none.
     */
    public String query;
    /**
     * Child location exactly as written in the parent playlist, after a leading "./" has been
     * stripped from variant locations.
     */
    private String uriString;
    /**
     * Attributes of the declaring tag; getAttributes substitutes an empty map while this is null,
     * so readers go through it.
     */
    public Map<String, Attribute> attributes;
    /**
     * Name-to-value copy of the EXT-X-STREAM-INF attributes, filled only for variants and handed
     * to their VideoQualityLevel.
     */
    private Map<String, String> variantAttributes;

    // Parent playlist if this one represents a variant or rendition
    private HlsPlaylist2 parent;

    // Represents all of the variant playlists available for this playlist
    private List<HlsPlaylist2> variants;

    // Bitrate used to match this variant against the requested quality levels
    private int bitrate;

    //
    // Only used by a variant playlist
    //

    private int bandwidth = 0;
    /**
     * EXT-X-VERSION value; it stays 3 when the tag is absent, and resetState restores 3.
     */
    private int version = 3;
    /**
     * Sum of segment durations parsed so far, also used as the start time of the next segment.
     */
    private float totalDuration = 0.0F;
    /**
     * Starts at the largest float so the first parsed segment duration always replaces it.
     */
    private float minDuration = Float.MAX_VALUE;
    /**
     * Float.MIN_VALUE is the smallest positive float, so any positive segment duration replaces
     * it.
     */
    private float maxDuration = Float.MIN_VALUE;
    /**
     * EXT-X-TARGETDURATION, parsed as an integer, so a decimal value makes Integer.parseInt throw
     * and the parse fail.
     */
    private int targetDuration = 0;
    /**
     * Counts every accepted segment, including those not kept when collectSegments is false, so it
     * can exceed the size of segments.
     */
    private int segmentCount;
    /**
     * Sequence number of the first kept segment: the EXT-X-MEDIA-SEQUENCE value plus the number of
     * leading segments that were skipped.
     */
    private int mediaSequence = 0;
    private long byteRangeOffset = 0;
    /**
     * Set only on renditions created from EXT-X-MEDIA; it stays null on roots and variants.
     */
    private MediaType mediaType;

    // Indicates if this playlist is a rendition
    private boolean rendition;
    /**
     * Built for each variant in parseVariantStream and compared by findVariant; it stays null on
     * roots and renditions.
     */
    private DRMContent.VideoQualityLevel qualityLevel;
    /**
     * Track of an AUDIO rendition, used by findAudioRendition; null on other playlists.
     */
    private DRMContent.AudioTrack audioTrack;
    /**
     * Track of a SUBTITLES rendition; CLOSED_CAPTIONS renditions never receive it.
     */
    private DRMContent.SubtitleTrack subtitleTrack;

    /**
     * Renditions declared by EXT-X-MEDIA tags with a URI. The list is created lazily by
     * addRendition, so it is null until the first one is added.
     */
    private List<HlsPlaylist2> renditions;

    /**
     * Becomes true at the first EXT-X-DISCONTINUITY and stays true until resetState.
     */
    private boolean discontinuity;

    /**
     * Collected segments in playlist order. The list is created on the first collected segment and
     * stays null while collectSegments is false.
     */
    private List<MediaSegment> segments;

    // Reusable media segment object once we're no longer collecting segments.
    private MediaSegment reusableSegment;

    // Last URL of a redirected playlist download, used as base for relative URIs
    private URL redirectedUrl = null;

    /**
     * Patterns validating the values of EXT-X-MEDIA attributes
     */
    public static final Pattern booleanAttribute = Pattern.compile("\\bYES|NO\\b");
    /**
     * Checked against the whole INSTREAM-ID value of CLOSED-CAPTIONS tags by isValidMediaTag
     * through matches().
     */
    public static final Pattern closedCaptionAttribute = Pattern.compile("\\bCC[1-4]|SERVICE([1-9]|1[0-9]|2[0-9]|3[0-9]|4[0-9]|5[0-9]|6[0-3])\\b");

    /**
     * One attribute of a tag line. For single-value tags such as EXT-X-VERSION, parse reads the
     * value from the map key rather than from value.
     */
    public static final class Attribute {
        public String name;
        public String extra;
        public String value;

        /**
         * The parameter order is name, value, extra, which differs from the field order, so
         * callers must pass value second.
         */
        public Attribute(String name, String value, String extra) {
            super();
            this.name = name;
            this.extra = extra;
            this.value = value;
        }
    }

    /**
     * Rewrites a playlist URL before download. It keeps the existing query parameters except any
     * named "peek", appends longplaylist=true and then peek=true according to the two flags, and
     * drops user info and fragment while rebuilding.
     */
    public static final class PlaylistUrlResolver implements UrlResolver {
        public boolean peekEnabled = true;
        public boolean longPlaylistEnabled = false;

        @Override
        public URL resolve(final URL baseURL) throws MalformedURLException {
            DRMUtilities.requireNonNull("url", baseURL);

            // Decodes the query into name/value pairs. A part that does not split into exactly two
            // pieces gets an empty value, so "a=1&b" yields (a, "1") and (b, "").
            final String query = baseURL.getQuery();
            final List<UrlUtils.UrlParameter> parameters;

            if (query == null) {
                parameters = Collections.emptyList();
            } else {
                parameters = new ArrayList<UrlUtils.UrlParameter>();
                final String[] parts = query.split("&");

                for (int i = 0; i < parts.length; i++) {
                    final String[] components = parts[i].split("=");
                    final String v = components.length == 2 ? components[1] : "";
                    parameters.add(new UrlUtils.UrlParameter(UrlUtils.decodeUrl(components[0]), UrlUtils.decodeUrl(v)));
                }
            }

            // Filter out peek parameters from the base URL
            final List<UrlUtils.UrlParameter> urlParameters = new ArrayList<UrlUtils.UrlParameter>();

            // The match is on the decoded name, so an encoded "peek" is also removed, and every
            // occurrence is dropped, not only the first.
            for (final UrlUtils.UrlParameter p : parameters) {
                if (!p.getName().equals("peek")) {
                    urlParameters.add(p);
                }
            }

            // Added parameters go after the original ones, with longplaylist always before peek.
            if (longPlaylistEnabled) {
                urlParameters.add(new UrlUtils.UrlParameter("longplaylist", "true"));
            }

            if (peekEnabled) {
                urlParameters.add(new UrlUtils.UrlParameter("peek", "true"));
            }

            final StringBuilder builder = new StringBuilder(baseURL.getProtocol());
            builder.append("://");
            builder.append(baseURL.getHost());
            if (baseURL.getPort() != -1) {
                builder.append(":");
                builder.append(baseURL.getPort());
            }
            builder.append(baseURL.getPath());

            URL tmp = new URL(builder.toString());
            DRMUtilities.requireNonNull("baseURL", tmp);
            DRMUtilities.requireNonNull("urlParameters", urlParameters);
            return new URL(UrlUtils.buildUrlWithParameters(tmp, urlParameters));
        }

    }

    /**
     * Maps the playlist URL to the one actually fetched. parse applies it only when downloading,
     * and every variant and rendition inherits the parent's resolver.
     */
    public interface UrlResolver {
        public URL resolve(final URL baseURL) throws MalformedURLException;
    }

    private UrlResolver urlResolver;

    /**
     * Bitrate added to the requested quality level bitrates when matching variants
     */
    private int expectedBitrate = -1;

    /**
     * Used to store the format of this playlist, if available.
     */
    private String mediaFormat = null;

    /**
     * List of quality levels to pick.
     */
    private List<DRMContent.VideoQualityLevel> qualityLevels = null;

    /**
     * The encryption key applied to the segments that follow it.
     */
    private EncryptionKey encryptionKey;
    private String sampleUri;
    private int encryptedSampleSeq = -1;

    /**
     * Audio tracks that can be selected for playback.
     */
    private List<DRMContent.AudioTrack> audioTracks = new ArrayList<DRMContent.AudioTrack>();

    /**
     * Subtitle tracks
     */
    private List<DRMContent.SubtitleTrack> subtitleTracks = new ArrayList<DRMContent.SubtitleTrack>();

    /**
     * Returns the first variant whose quality level matches, or null. It iterates variants
     * directly, so it needs addVariant to have run at least once; before that variants is null.
     */
    public HlsPlaylist2 findVariant(final DRMContent.VideoQualityLevel qualityLevel) {
        for (final HlsPlaylist2 playlist : this.variants) {
            if (VideoQualityLevelHelper.isSameVideoQualityLevel(playlist.qualityLevel, qualityLevel)) {
                return playlist;
            }
        }

        return null;
    }

    /**
     * Same lookup as findVariant.
     */
    public HlsPlaylist2 findVariantByLevel(final DRMContent.VideoQualityLevel qualityLevel) {
        return findVariant(qualityLevel);
    }

    /**
     * Searches renditions and variants by URL string through findPlaylist.
     */
    public HlsPlaylist2 findVariantByUrl(final String urlString) {
        return findPlaylist(urlString);
    }

    /**
     * Delegates to findAudioRendition, so it also returns null when called on a variant.
     */
    public HlsPlaylist2 findAudioVariant(final DRMContent.VideoQualityLevel qualityLevel, final DRMContent.AudioTrack track) {
        return findAudioRendition(qualityLevel, track);
    }

    /**
     * Delegates to findSubtitleRendition.
     */
    public HlsPlaylist2 findSubtitleVariant(final DRMContent.SubtitleTrack track) {
        return findSubtitleRendition(track);
    }

    /**
     * Only a non-variant playlist owns renditions, so a variant returns null at once. The track
     * name is compared with equals, so track must not be null.
     */
    public HlsPlaylist2 findSubtitleRendition(final DRMContent.SubtitleTrack track) {
        if (this.variant) {
            return null;
        }

        if (hasRenditions()) {
            for (final HlsPlaylist2 playlist : this.renditions) {
                if (playlist.mediaType == MediaType.SUBTITLES && playlist.subtitleTrack != null && playlist.subtitleTrack.mName.equals(track.mName)) {
                    return playlist;
                }
            }
        }

        return null;
    }

    /**
     * DEFAULT_AUDIO_TRACK is recognised by identity. For it, the variant matching qualityLevel
     * supplies its AUDIO group id, and the AUDIO rendition in that group with DEFAULT=YES wins.
     * Otherwise, or when no such rendition exists, the first AUDIO rendition that AudioTrackHelper
     * considers the same track is returned.
     */
    public HlsPlaylist2 findAudioRendition(final DRMContent.VideoQualityLevel qualityLevel, final DRMContent.AudioTrack track) {
        if (this.variant) {
            return null;
        }

        if (track == DRMContent.DEFAULT_AUDIO_TRACK) {
            // Pick the default audio rendition of the group referenced by the matching variant
            final HlsPlaylist2 variantPlaylist = findVariant(qualityLevel);

            if (variantPlaylist != null) {
                final Map<String, Attribute> variantAttrs = variantPlaylist.getAttributes();

                if (variantAttrs.containsKey("AUDIO") && hasRenditions()) {
                    final String groupId = variantAttrs.get("AUDIO").value;

                    for (final HlsPlaylist2 playlist : this.renditions) {
                        if (playlist.mediaType == MediaType.AUDIO) {
                            final Map<String, Attribute> renditionAttrs = playlist.getAttributes();

                            if (renditionAttrs.containsKey("GROUP-ID") && renditionAttrs.get("GROUP-ID").value.equals(groupId)
                                    && renditionAttrs.containsKey("DEFAULT") && "YES".equals(renditionAttrs.get("DEFAULT").value)) {
                                return playlist;
                            }
                        }
                    }
                }
            }
        }

        // Fallback for explicit tracks, and for the default track when the group lookup found
        // nothing.
        if (hasRenditions()) {
            for (final HlsPlaylist2 playlist : this.renditions) {
                if (playlist.mediaType == MediaType.AUDIO && AudioTrackHelper.isSame(playlist.audioTrack, track)) {
                    return playlist;
                }
            }
        }

        return null;
    }

    /**
     * Renditions are searched before variants. The comparison is exact string equality with each
     * child's resolved URL, so a relative or differently encoded URL finds nothing.
     */
    public HlsPlaylist2 findPlaylist(final String urlString) {
        if (this.variant) {
            return null;
        }

        if (hasRenditions()) {
            for (final HlsPlaylist2 playlist : this.renditions) {
                if (playlist.url.toString().equals(urlString)) {
                    return playlist;
                }
            }
        }

        if (hasVariants()) {
            for (final HlsPlaylist2 playlist : this.variants) {
                if (playlist.url.toString().equals(urlString)) {
                    return playlist;
                }
            }
        }

        return null;
    }

    /**
     * normalizeUrl may give this.url a trailing slash and always copies the query into the query
     * field.
     */
    public HlsPlaylist2(final URL url, final boolean active) {
        super(url, active);
        normalizeUrl(url);
    }

    /**
     * Supplying the text here sets content, so parse skips the download and the
     * filterDescriptorText step and reads this text directly.
     */
    public HlsPlaylist2(final URL url, final String playList) {
        this(url, false);

        DRMUtilities.requireNonNull("playList", (Object) playList);

        normalizeUrl(url);

        this.content = playList;
    }

    public URL getPlaylistUrl() {
        return this.url;
    }

    public URL getUri() {
        return this.url;
    }

    public URL getSourceUrl() {
        return this.url;
    }

    /**
     * The parent's URL becomes the first part of this playlist's cache key in cacheKey.
     */
    public void setParent(final HlsPlaylist2 parent) {
        this.parent = parent;
    }

    public HlsPlaylist2 getParent() {
        return this.parent;
    }

    public Map<String, String> getVariantAttributes() {
        return this.variantAttributes;
    }

    public int getBandwidth() {
        return this.bandwidth;
    }

    public float getTotalDuration() {
        return this.totalDuration;
    }

    /**
     * An empty list counts the same as no list, so callers can index the first element after a
     * true result.
     */
    public boolean hasVariants() {
        return this.variants != null && !this.variants.isEmpty();
    }

    public boolean hasRenditions() {
        return this.renditions != null && !this.renditions.isEmpty();
    }

    public boolean hasSegments() {
        return this.segments != null && !this.segments.isEmpty();
    }

    public List<DRMContent.AudioTrack> getAudioTracks() {
        return this.audioTracks;
    }

    public List<DRMContent.SubtitleTrack> getSubtitleTracks() {
        return this.subtitleTracks;
    }

    public MediaType getMediaType() {
        return this.mediaType;
    }

    public DRMContent.AudioTrack getAudioTrack() {
        return this.audioTrack;
    }

    public DRMContent.SubtitleTrack getSubtitleTrack() {
        return this.subtitleTrack;
    }

    public DRMContent.VideoQualityLevel getQualityLevel() {
        return this.qualityLevel;
    }

    private void normalizeUrl(final URL url) {
        final String path = url.getPath();

        if (path == null || path.trim().equals("")) {
            // Append a slash if no path has been provided, this make appending a HLS fragment easier
            try {
                this.url = new URL(this.url.toString() + "/");
            } catch (final MalformedURLException exception) {
                exception.printStackTrace();
            }
        }

        this.query = url.getQuery();
    }

    /**
     * Counts how many leading segments of a live media playlist to drop so that about
     * HLS_TARGET_LIVE_DURATION seconds remain. A playlist containing EXT-X-ENDLIST is not live and
     * skips nothing. Because totalDuration is an int, each += truncates the running sum. Example:
     * ten 6-second segments total 60; with a threshold of 30, (60 - 30) / (60 / 10.0) gives 5
     * segments to skip.
     */
    private int computeSkippedSegments() throws Exception {
        final int liveDurationThreshold = (Integer) NativePlayerProperties
                .getProperty(NativePlayerProperties.HlsProperties.HLS_TARGET_LIVE_DURATION);

        final BufferedReader reader = new BufferedReader(new StringReader(this.content));
        String line = reader.readLine();
        int segments = 0;
        int totalDuration = 0;

        while (line != null) {
            final String trimmed = line.trim();

            if (trimmed.startsWith("#EXT-X-ENDLIST")) {
                // Live stream has ended
                this.live = false;
                return 0;
            } else if (trimmed.startsWith("#EXTINF")) {
                totalDuration += parseExtInfDuration(trimmed);
                segments++;
            }

            line = reader.readLine();
        }

        if (totalDuration > liveDurationThreshold) {
            // Divides the excess by the average segment duration, and the cast truncates toward
            // zero.
            return (int) ((totalDuration - liveDurationThreshold) / (totalDuration / (double) segments));
        }

        return 0;
    }

    /**
     * Clears parse results so that parse runs again. content, url, attributes, tracks and the
     * current key are kept, so the next parse reuses the same text without downloading. Lists are
     * cleared in place, so references obtained earlier from the getters see them empty.
     */
    public void resetState() {
        this.active = false;
        this.live = true;
        this.playlistType = ParseMode.TYPE_ONE;
        this.byteRangeOffset = 0;
        this.targetDuration = 0;
        this.segmentCount = 0;
        this.mediaSequence = 0;
        this.version = 3;
        this.discontinuity = false;
        this.totalDuration = 0f;
        this.minDuration = Float.MAX_VALUE;
        this.maxDuration = Float.MIN_VALUE;

        if (this.variants != null) {
            this.variants.clear();
        }

        if (this.segments != null) {
            this.segments.clear();
        }

        if (this.renditions != null) {
            this.renditions.clear();
        }
    }

    /**
     * Also restores the flags a parent copies onto a child and clears the track lists, but still
     * keeps url, content, parent and resolver.
     */
    public void fullReset() {
        resetState();

        this.active = false;
        this.live = true;
        this.variant = false;
        this.collectSegments = true;
        this.autoLoad = true;
        this.tagLine = null;
        this.uriString = null;
        this.bandwidth = 0;
        this.reusableSegment = null;

        if (this.attributes != null) {
            this.attributes.clear();
        }

        if (this.audioTracks != null) {
            this.audioTracks.clear();
        }

        if (this.subtitleTracks != null) {
            this.subtitleTracks.clear();
        }

        this.rendition = false;
        this.mediaType = null;
        this.audioTrack = null;
        this.subtitleTrack = null;
    }

    /**
     * Fills the given quality level in place from the CODECS and RESOLUTION attributes. Codec,
     * profile and level are overwritten only when a video codec was found. Width and height are
     * always overwritten, with the defaults of an empty Resolution when RESOLUTION is absent.
     */
    public void fillQualityLevel(final DRMContent.VideoQualityLevel qualityLevel) {
        final Map<String, HlsPlaylist2.Attribute> attributes = getAttributes();
        final HlsPlaylist2.Attribute codecsAttribute = attributes.get("CODECS");
        final CodecParser.CodecInfo info = codecsAttribute == null ? new CodecParser.CodecInfo() : CodecParser.parseCodecs(codecsAttribute.value);
        final HlsPlaylist2.Attribute resolutionAttribute = attributes.get("RESOLUTION");
        final CodecParser.Resolution resolution = resolutionAttribute == null ? new CodecParser.Resolution() : CodecParser.parseResolution(resolutionAttribute.value);

        if (info.videoCodec != DRMContent.VideoCodec.NONE) {
            qualityLevel.mVideoCodec = info.videoCodec;
            qualityLevel.mVideoProfile = info.videoProfile;
            qualityLevel.mVideoProfileLevel = info.videoProfileLevel;
        }

        qualityLevel.mWidth = resolution.width;
        qualityLevel.mHeight = resolution.height;
    }

    /**
     * Builds the key for an EXT-X-KEY line. Only AES-128 requires a URI and an IV; other methods
     * just record METHOD. The filter is told about every key, including METHOD=NONE.
     * DRMAgentException passes through unchanged, and any other failure, such as a bad URI, is
     * logged and wrapped in MediaDescriptorParseException.
     */
    private EncryptionKey parseEncryptionKey(final String line, final PlaylistFilter filter, final URI baseURL) {
        try {
            final Map<String, Attribute> attrs = parseAttributes(line);
            final EncryptionKey key = new EncryptionKey();

            final Attribute methodAttribute = attrs.get("METHOD");

            if (methodAttribute == null) {
                throw new MediaDescriptorParseException("No METHOD attribute found on EXT-X-KEY tag " + line, url);
            }

            key.setMethod(methodAttribute.value);

            if (methodAttribute.value.equals("AES-128")) {
                final Attribute uriAttribute = attrs.get("URI");

                if (uriAttribute == null) {
                    throw new MediaDescriptorParseException("No URI attribute found on EXT-X-KEY tag " + line, url);
                }

                // Handle the case of the path being relative instead of absolute
                URI uri = new URI(uriAttribute.value);

                // A key URI that is not HTTP is resolved against the playlist base, which is the
                // redirected URL when a redirect occurred.
                if (!DRMUtilities.isHttpUri(uri)) {
                    uri = baseURL.resolve(uri);
                }

                key.setUri(uri);

                final Attribute formatAttribute = attrs.get("KEYFORMAT");

                // A missing KEYFORMAT is accepted, as is "identity" in any letter case; any other
                // format fails the whole parse.
                if (formatAttribute != null && !formatAttribute.value.equalsIgnoreCase("identity")) {
                    throw new MediaDescriptorParseException("KEYFORMAT attribute found on EXT-X-KEY defines unsupported format " + formatAttribute.value, url);
                }

                final Attribute ivAttribute = attrs.get("IV");

                // Without an IV, the key is accepted only for the one player type tested here,
                // which leaves the IV unset.
                if (ivAttribute == null) {
                    if (DRMUtilities.getMediaPlayerType() != PlayerType.NEXPLAYER) {
                        throw new MediaDescriptorParseException("Do not support media sequence based IVs", url);
                    }
                } else {
                    key.setIv(ivAttribute.value);
                }
            }

            if (filter != null) {
                filter.writeEncryptionKey(key);
            }

            return key;
        } catch (final DRMAgentException exception) {
            throw exception;
        } catch (final Exception exception) {
            DRMUtilities.logWarning("PlayList", "Error occurred during encryption key parsing: " + line + " : " + exception.getMessage(), exception);
            throw new MediaDescriptorParseException("Error occurred during encryption key parsing: " + exception.getMessage(), url);
        }
    }

    /**
     * Validates the attributes of an EXT-X-MEDIA tag for the given media type.
     */
    private static boolean isValidMediaTag(final Map<String, Attribute> attrs, final MediaType type) {
        // Validates against the named attributes only. Any exception inside, for example a
        // CLOSED-CAPTIONS tag lacking INSTREAM-ID, lands in the catch and yields false rather than
        // an error.
        try {
            final Attribute uriAttr = attrs.get("URI");
            final Attribute groupIdAttr = attrs.get("GROUP-ID");
            final Attribute nameAttr = attrs.get("NAME");
            final Attribute defaultAttr = attrs.get("DEFAULT");
            final Attribute autoSelectAttr = attrs.get("AUTOSELECT");
            final Attribute forcedAttr = attrs.get("FORCED");
            final Attribute instreamIdAttr = attrs.get("INSTREAM-ID");

            // GROUP-ID and NAME are mandatory for every media type, and both missing names are
            // listed in one log line.
            if (groupIdAttr == null || nameAttr == null) {
                DRMUtilities.logError("PlayList", "Missing attribute(s):" + (groupIdAttr == null ? " GROUP-ID" : "") + (nameAttr == null ? " NAME" : ""));
                return false;
            }

            // DEFAULT, AUTOSELECT and FORCED, when present, must match booleanAttribute as a whole
            // value.
            if (defaultAttr != null && !booleanAttribute.matcher(defaultAttr.value).matches()) {
                DRMUtilities.logError("PlayList", "Invalid DEFAULT attribute: " + defaultAttr.value);
                return false;
            }

            if (autoSelectAttr != null && !booleanAttribute.matcher(autoSelectAttr.value).matches()) {
                DRMUtilities.logError("PlayList", "Invalid AUTOSELECT attribute: " + autoSelectAttr.value);
                return false;
            }

            if (forcedAttr != null && !booleanAttribute.matcher(forcedAttr.value).matches()) {
                DRMUtilities.logError("PlayList", "Invalid FORCED attribute: " + forcedAttr.value);
                return false;
            }

            // A rendition marked DEFAULT=YES may not declare AUTOSELECT=NO.
            if (defaultAttr != null && "YES".equals(defaultAttr.value) && autoSelectAttr != null && "NO".equals(autoSelectAttr.value)) {
                DRMUtilities.logError("PlayList", "Invalid DEFAULT/AUTOSELECT attributes: " + defaultAttr.value + "/" + autoSelectAttr.value);
                return false;
            }

            // Rules per type: AUDIO may not carry FORCED, SUBTITLES may not carry INSTREAM-ID, and
            // CLOSED-CAPTIONS may carry neither URI nor FORCED and needs an INSTREAM-ID matching
            // closedCaptionAttribute. Other types pass without extra checks.
            switch (type) {
            case AUDIO:
                if (forcedAttr != null) {
                    DRMUtilities.logError("PlayList", "Unexpected attribute: " + forcedAttr.value);
                    return false;
                }
                break;
            case SUBTITLES:
                if (instreamIdAttr != null) {
                    DRMUtilities.logError("PlayList", "Unexpected attribute: " + instreamIdAttr.value);
                    return false;
                }
                break;
            case CLOSED_CAPTIONS:
                if (uriAttr != null || forcedAttr != null) {
                    DRMUtilities.logError("PlayList", "Unexpected attribute(s): " + (uriAttr == null ? "" : uriAttr.value) + (forcedAttr == null ? "" : forcedAttr.value));
                    return false;
                }

                if (!closedCaptionAttribute.matcher(instreamIdAttr.value).matches()) {
                    DRMUtilities.logError("PlayList", "Invalid attribute: " + instreamIdAttr.value);
                    return false;
                }
                break;
            default:
                break;
            }

            return true;
        } catch (final Exception exception) {
            DRMUtilities.logWarning("PlayList", "Error occurred while getting during media track handling: " + exception.getMessage(), exception);
            return false;
        }
    }

    /**
     * Keys the copy by Attribute.name rather than by the source map key. If two attributes share a
     * name, the one iterated last wins.
     */
    private static Map<String, String> toStringMap(final Map<String, Attribute> attributes) {
        final Map<String, String> stringValues = new HashMap<String, String>();

        for (final Attribute attr : attributes.values()) {
            stringValues.put(attr.name, attr.value);
        }

        return stringValues;
    }

    /**
     * Parse the playlist file using the provided PlaylistFilter instance to determine whether to include or exclude Variants, Renditions, MediaSegments, etc.
     *
     * @param filter the filter notified of the parsed content, may be null
     */
    public void parse(final PlaylistFilter filter) throws Exception {
        // Any failure deletes this playlist's cache entry and is rethrown.
        try {
            // A playlist parsed successfully once is not parsed again until resetState clears
            // active.
            if (this.active) {
                return;
            }

            final long parseStart = System.currentTimeMillis();

            // Only text fetched here goes through the resolver, the redirect bookkeeping and
            // filterDescriptorText.
            if (this.content == null) {
                // If the content has not already been provided download it using its URL
                final long startDownload = System.currentTimeMillis();

                URL baseUrl = url;

                if (urlResolver != null) {
                    baseUrl = urlResolver.resolve(url);
                }

                // clearCache is false, so the fetch may be served from the cache under this
                // playlist's key.
                final HttpDataRetriever.DataRequest request = new HttpDataRetriever.DataRequest(cacheKey(this), HttpDataRetriever.HttpMethod.GET, baseUrl, 0, true);
                request.clearCache = false;

                final HttpDataRetriever.DataResult result = HttpDataRetriever.fetch(request, listener);

                // Decoded with the platform default charset.
                this.content = new String(result.data);

                // The last redirect target becomes the base for relative URIs in this playlist.
                if (!result.redirectUrls.isEmpty()) {
                    redirectedUrl = result.redirectUrls.get(result.redirectUrls.size() - 1);

                    DRMUtilities.logDebug("PlayList", "Playlist load ended in redirect, will set the base url to that of the redirection end: " + redirectedUrl);
                }

                DRMUtilities.logDebug("PlayList", "Playlist retrieved in " + (System.currentTimeMillis() - startDownload) + " millisecond(s)");

                // Apply filtering of segments, audio tracks, etc. after playlist download
                this.content = DRMAgentImpl.filterDescriptorText(this.content, url);
            }

            final BufferedReader reader = new BufferedReader(new StringReader(this.content));
            String line;
            MediaSegment segment;
            String location;

            URI baseUrl;

            // Relative segment, key and child URIs resolve against the final redirect target when
            // there was one, so they follow the server that actually served the text.
            if (this.redirectedUrl != null) {
                // If the URL has been changed as a result of a redirection use that re-based URI for any relative segments
                DRMUtilities.logDebug("PlayList", "Playlist has redirected content, will use last known URL: " + this.redirectedUrl);
                baseUrl = this.redirectedUrl.toURI();
            } else {
                // Just use the URL for this playlist, it does not have redirected content
                baseUrl = url.toURI();
            }

            int toSkip = 0;

            // Skipping applies only to playlists already flagged as variants, that is children
            // created by a parent or a playlist that found segments in an earlier parse.
            if (this.variant && isSegmentSkippingEnabled()) {
                toSkip = computeSkippedSegments();
            }

            line = reader.readLine();

            // The header must start the very first line exactly; leading whitespace or a
            // byte-order mark fails the check.
            if (line == null || !line.startsWith("#EXTM3U")) {
                throw new MediaDescriptorParseException("#EXTM3U not found", url);
            }

            if (filter != null) {
                filter.startSegment(url, this.content.length());
            }

            line = reader.readLine();

            // Extract segments
            int index = 0;

            // Number of leading segments still to be skipped
            int remaining = toSkip;

            // Sequence number at the start of the stream (does not account for any leading segments being skipped)
            int mediaSequence = 0;

            while (line != null) {
                final String trimmed = line.trim();

                // parseVariantStream reads the variant URI from this same reader, so the main loop
                // resumes after that line.
                if (trimmed.startsWith("#EXT-X-STREAM-INF")) {
                    parseVariantStream(filter, reader, baseUrl, trimmed);
                } else if (trimmed.startsWith("#EXTINF")) {
                    // The line after EXTINF is read at once. The inner loop then consumes
                    // byte-range, key and other tags until the URI line that closes the segment.
                    line = reader.readLine().trim();

                    // Extract segment number
                    final int segmentNumber = mediaSequence + index++;
                    // Range values are local, so a byte range applies only to the segment whose
                    // EXTINF it follows.
                    long rangeStart = -1;
                    long rangeLength = -1;

                    while (true) {
                        if (line.startsWith("#EXT-X-BYTERANGE")) {
                            // Byte range, e.g. #EXT-X-BYTERANGE:123@456
                            final Map<String, Attribute> byteRangeAttrs = new AttributeParser().parse(line);

                            if (!byteRangeAttrs.isEmpty()) {
                                // The range is read from the first map key. "1000@500" gives
                                // length 1000, start 500 and an offset of 1500; a following "800"
                                // then starts at 1500 and moves the offset to 2300.
                                final String[] components = byteRangeAttrs.keySet().iterator().next().trim().split("@");

                                rangeLength = Long.parseLong(components[0]);

                                if (components.length == 2) {
                                    rangeStart = Long.parseLong(components[1]);
                                    byteRangeOffset = rangeStart + rangeLength;
                                } else {
                                    // If the @ component is not present the offset is given by the offset into the file of the previous range
                                    rangeStart = byteRangeOffset;
                                    byteRangeOffset += rangeLength;
                                }
                            }
                        } else if (line.startsWith("#EXT-X-KEY")) {
                            // Handle the key, if the key is invalid (METHOD = NONE) then remove any key that is currently referenced,
                            // otherwise the key is used on all subsequent segments
                            this.encryptionKey = parseEncryptionKey(line, filter, baseUrl);

                            if (!this.encryptionKey.isValid()) {
                                this.encryptionKey = null;
                            }
                        } else {
                            // Unknown tags within the block go to the filter, and blank lines are
                            // passed over.
                            if (line.startsWith("#")) {
                                if (filter != null) {
                                    filter.onTag(line);
                                }
                            } else if (line.trim().length() > 0) {
                                // This is a non-tag line, it is a reference to a segment
                                if (remaining > 0) {
                                    remaining--;

                                    if (filter != null) {
                                        filter.onSegmentSkipped();
                                    }

                                    break;
                                }

                                // Finding any segment marks this playlist as a media playlist,
                                // which affects caching, logging, isLive and the check at the end
                                // of parse.
                                this.variant = true;

                                if (line != null) {
                                    if (line.startsWith("./")) {
                                        line = line.substring(2);
                                    }

                                    location = line.trim();

                                    final URI mediaUrlUri = new URI(location);
                                    // A URI that still is not absolute after resolution is ignored
                                    // silently: no segment is made and segmentCount is unchanged.
                                    final URI fullUri = baseUrl.resolve(mediaUrlUri);

                                    if (fullUri.isAbsolute()) {
                                        // With collection off, one MediaSegment is refilled for
                                        // every segment. The filter must use it inside
                                        // writeMediaSegment and not keep it.
                                        if (this.collectSegments) {
                                            segment = new MediaSegment(fullUri.toURL());
                                        } else {
                                            // Reuse a single media segment object while segments are not being collected
                                            if (this.reusableSegment == null) {
                                                this.reusableSegment = new MediaSegment(fullUri.toURL());
                                            }

                                            // Set the URL for this media segment
                                            segment = this.reusableSegment;
                                            segment.setUrl(fullUri.toURL());
                                        }

                                        if (this.encryptionKey != null) {
                                            segment.setEncryption(this.encryptionKey);
                                        }

                                        // Both values are set only together, after an
                                        // EXT-X-BYTERANGE in this block.
                                        if (rangeStart != -1 && rangeLength != -1) {
                                            segment.setByteRangeStart(rangeStart);
                                            segment.setByteRangeLength(rangeLength);
                                        }

                                        segment.setLocation(location);
                                        segment.setSegmentNumber(segmentNumber);
                                        segment.setTag(trimmed);

                                        // Calculate the segments duration based on its preceding EXTINF tag
                                        final float duration = parseExtInfDuration(trimmed);

                                        if (duration == -1) {
                                            DRMUtilities.logError("PlayList", "No duration could be extracted from media segment tag: " + trimmed);
                                            throw new MediaDescriptorParseException("No duration could be extracted from media segment tag: " + trimmed, url);
                                        }

                                        // Start times accumulate. Durations 6, 6 and 4 give starts
                                        // of 0, 6 and 12 and a total of 16.
                                        segment.setStartsAt(this.totalDuration);

                                        this.totalDuration += duration;
                                        segment.setTotalDuration(duration);
                                        // Every segment takes the playlist's BANDWIDTH, which is 0
                                        // unless this playlist was created as a variant.
                                        segment.setBitRate(this.bandwidth);

                                        if (duration < this.minDuration) {
                                            this.minDuration = duration;
                                        }

                                        if (duration > this.maxDuration) {
                                            this.maxDuration = duration;
                                        }

                                        if (this.collectSegments) {
                                            if (this.segments == null) {
                                                this.segments = new ArrayList<MediaSegment>();
                                            }

                                            // Assign the current variant as the parent for this segment
                                            segment.setParent(this);

                                            this.segments.add(segment);
                                        }

                                        this.segmentCount++;

                                        if (filter != null) {
                                            filter.writeMediaSegment(segment);
                                        }
                                    }
                                }

                                break;
                            }
                        }

                        line = reader.readLine().trim();
                    }
                } else if (trimmed.startsWith("#EXT-X-KEY")) {
                    // A key before any EXTINF sets the key for the segments that follow, with the
                    // same rule for invalid keys.
                    this.encryptionKey = parseEncryptionKey(trimmed, filter, baseUrl);
                    // Remove the key if it represents an invalid entry
                    if (!this.encryptionKey.isValid()) {
                        this.encryptionKey = null;
                    }
                } else if (trimmed.startsWith("#EXT-X-AUTH-ENCRYPTED-SAMPLE")) {
                    // SEQ takes precedence over URI when both are present. findPlayableSegment
                    // later uses SEQ as an index into the segment list.
                    final Map<String, Attribute> attributes = parseAttributes(trimmed);

                    if (attributes.containsKey("SEQ")) {
                        final String seq = attributes.get("SEQ").value;

                        try {
                            this.encryptedSampleSeq = Integer.parseInt(seq);
                        } catch (final NumberFormatException exception) {
                            DRMUtilities.logError("PlayList", "Could not extract sequence number from encrypted sample tag, bad format: " + seq);
                            throw new MediaDescriptorParseException("Could not extract sequence number from encrypted sample tag, bad format: " + seq, url);
                        }
                    } else if (attributes.containsKey("URI")) {
                        this.sampleUri = attributes.get("URI").value;
                    } else {
                        DRMUtilities.logError("PlayList", "Found encrypted sample tag but both URI and SEQ attributes are missing");
                        throw new MediaDescriptorParseException("Found encrypted sample tag but both URI and SEQ attributes are missing", url);
                    }
                } else if (trimmed.startsWith("#EXT-X-PLAYLIST-TYPE")) {
                    // EXT-X-PLAYLIST-TYPE:EVENT gives TYPE_ONE, and any other value gives
                    // TYPE_TWO; without the tag the field keeps TYPE_ONE.
                    final Map<String, Attribute> attributes = parseAttributes(trimmed);

                    // Default playlist type to TYPE_TWO if EVENT type is not specified
                    this.playlistType = attributes.containsKey("EVENT") ? ParseMode.TYPE_ONE : ParseMode.TYPE_TWO;

                    if (filter != null) {
                        filter.writePlaylistType(this.playlistType, trimmed);
                    }
                } else if (trimmed.startsWith("#EXT-X-ENDLIST")) {
                    // The end-list tag marks the playlist as not live, which affects isLive,
                    // caching and which segment findPlayableSegment picks.
                    this.live = false;

                    // Dispatch write endlist notification to filter instance
                    if (filter != null) {
                        filter.writeEndList(this.variant, trimmed);
                    }
                } else if (trimmed.startsWith("#EXT-X-MEDIA-SEQUENCE")) {
                    // The local mediaSequence keeps the raw value for numbering. Since the tag
                    // normally precedes the segments, remaining still equals toSkip: with 100 and
                    // 5 skipped the stored value is 105, which is the number given to the first
                    // kept segment.
                    final Map<String, Attribute> attributes = parseAttributes(trimmed);

                    if (!attributes.isEmpty()) {
                        mediaSequence = Integer.parseInt(attributes.keySet().iterator().next());
                        // The stored media sequence is moved forward by the skipped count, so it
                        // matches the true sequence number of the first segment that is kept.
                        this.mediaSequence = mediaSequence + remaining;
                    }

                    if (filter != null) {
                        filter.writeMediaSequence(this.mediaSequence);
                    }
                } else if (trimmed.startsWith("#EXT-X-VERSION")) {
                    final Map<String, Attribute> attributes = parseAttributes(trimmed);

                    if (!attributes.isEmpty()) {
                        // A non-integer value makes parseInt throw, which fails the whole parse.
                        this.version = Integer.parseInt(attributes.keySet().iterator().next());
                    }

                    if (filter != null) {
                        filter.writeVersion(this.version);
                    }
                } else if (trimmed.startsWith("#EXT-X-TARGETDURATION")) {
                    final Map<String, Attribute> attributes = parseAttributes(trimmed);

                    if (!attributes.isEmpty()) {
                        this.targetDuration = Integer.parseInt(attributes.keySet().iterator().next());
                    }

                    if (filter != null) {
                        filter.writeTargetDuration(this.targetDuration);
                    }
                } else if (trimmed.startsWith("#EXT-X-MEDIA")) {
                    // Parse media tags, this can relate to audio, subtitles, etc. either in the form of a new audio track or a rendition
                    final Map<String, Attribute> attrs = parseAttributes(trimmed);

                    // Only EXT-X-MEDIA tags reach here, because EXT-X-MEDIA-SEQUENCE shares the
                    // prefix and is tested earlier. TYPE is required: without it typeAttr is null
                    // and the parse fails.
                    final Attribute typeAttr = attrs.get("TYPE");
                    final MediaType type = MediaType.fromValue(typeAttr.value);

                    HlsPlaylist2.Attribute languageAttr;
                    DRMContent.AudioTrack audioTrack = null;
                    DRMContent.SubtitleTrack subtitleTrack = null;

                    // A tag failing validation adds no track, but the URI check below still runs,
                    // so such a rendition is created with a null track.
                    switch (type) {
                    case AUDIO:
                        if (isValidMediaTag(attrs, type)) {
                            languageAttr = attrs.get("LANGUAGE");
                            // LANGUAGE defaults to "none", and each audio track gets only the
                            // default audio quality level.
                            audioTrack = new DRMContent.AudioTrack(
                                    (languageAttr == null ? "none" : languageAttr.value), // Language
                                    attrs.get("NAME").value,
                                    Arrays.asList(DRMContent.DEFAULT_AUDIO_QUALITY_LEVEL),
                                    toStringMap(attrs));
                            this.audioTracks.add(audioTrack);
                        } else {
                            DRMUtilities.logWarning("PlayList", "Unhandled EXT-X-MEDIA type: " + typeAttr.value);
                        }
                        break;
                    case SUBTITLES:
                    case CLOSED_CAPTIONS:
                        if (isValidMediaTag(attrs, type)) {
                            languageAttr = attrs.get("LANGUAGE");
                            subtitleTrack = new DRMContent.SubtitleTrack(
                                    (languageAttr == null ? "none" : languageAttr.value), // Language
                                    attrs.get("NAME").value,
                                    DRMUtilities.subtitleTypeFor(attrs.get("TYPE").value),
                                    toStringMap(attrs),
                                    DRMContent.FourCC.UNKNOWN);
                            this.subtitleTracks.add(subtitleTrack);
                        } else {
                            DRMUtilities.logWarning("PlayList", "Unhandled EXT-X-MEDIA type: " + typeAttr.value);
                        }
                        break;
                    default:
                        DRMUtilities.logWarning("PlayList", "Unhandled EXT-X-MEDIA type: " + typeAttr.value);
                        break;
                    }

                    if (attrs.containsKey("URI")) {
                        // Rendition
                        final String renditionUri = attrs.get("URI").value;
                        // The rendition URI resolves against the same base as segments, and a
                        // result that is not absolute is dropped.
                        final URI uriObject = baseUrl.resolve(new URI(renditionUri));

                        if (uriObject.isAbsolute()) {
                            final HlsPlaylist2 playlist = new HlsPlaylist2(uriObject.toURL(), false);

                            // A rendition is also flagged as a variant so it parses as a media
                            // playlist, skips segments and keys its cache entry by its own URL.
                            playlist.rendition = true;
                            playlist.mediaType = type;

                            switch (type) {
                            case AUDIO:
                                playlist.audioTrack = audioTrack;
                                break;
                            case SUBTITLES:
                                playlist.subtitleTrack = subtitleTrack;
                                break;
                            default:
                                break;
                            }

                            if (this.listener != null) {
                                playlist.setListener(this.listener);
                            }

                            playlist.urlResolver = this.urlResolver;
                            playlist.tagLine = trimmed;
                            playlist.uriString = renditionUri;
                            playlist.variant = true;
                            playlist.collectSegments = this.collectSegments;
                            playlist.autoLoad = this.autoLoad;
                            playlist.attributes = attrs;

                            // Renditions are parsed immediately only when auto-loading is off;
                            // otherwise they wait for a later parse call.
                            if (!this.autoLoad) {
                                playlist.parse(filter);
                            }

                            if (filter != null) {
                                // A null result from the filter drops the rendition; any other
                                // result only approves it, since the original object is what gets
                                // added.
                                if (filter.filterMediaPlaylist(playlist) != null) {
                                    addRendition(playlist);
                                }
                            } else {
                                addRendition(playlist);
                            }
                        }
                    } else if (type != MediaType.CLOSED_CAPTIONS && filter != null) {
                        // EXT-X-MEDIA tags without a URI are forwarded to the filter, except
                        // closed-caption ones.
                        filter.onTag(trimmed);
                    }
                } else if (trimmed.startsWith("#EXT-X-DISCONTINUITY")) {
                    this.discontinuity = true;
                    if (filter != null) {
                        filter.writeDiscontinuity();
                    }
                } else if (trimmed.startsWith("#EXT-X-TEKSAVVY-FORMAT")) {
                    // The first attribute key of this tag becomes mediaFormat.
                    final Map<String, Attribute> attrs = parseAttributes(trimmed);

                    if (!attrs.isEmpty()) {
                        this.mediaFormat = attrs.keySet().iterator().next();
                    } else {
                        DRMUtilities.logWarning("PlayList", "Media format tag present but was invalid: " + trimmed);
                    }
                } else {
                    // Must be a tag we don't know much about, dispatch it to the filter for it to gracefully
                    // handle the line.
                    if (filter != null && trimmed != null && !trimmed.trim().isEmpty()) {
                        filter.onTag(trimmed);
                    }
                }

                line = reader.readLine();
            }

            // Filter the variant playlists based on the requested quality levels
            if (this.qualityLevels != null && filter instanceof PlaylistScramblerCallback) {
                if (this.variants != null) {
                    List<HlsPlaylist2> filteredPlaylists = new ArrayList<HlsPlaylist2>();

                    if (this.variants.size() > 1) {
                        for (int y = 0; y < this.qualityLevels.size(); y++) {
                            for (int x = 0; x < this.variants.size(); x++) {
                                final int actualBitrate = this.qualityLevels.get(y).mBitRate;
                                final int toMatch = (this.expectedBitrate != -1) ? (int) ((actualBitrate + this.expectedBitrate) * 1.10) : actualBitrate;

                                final HlsPlaylist2 playlist = this.variants.get(x);

                                if (toMatch == playlist.bitrate) {
                                    filteredPlaylists.add(playlist);

                                    ((PlaylistScramblerCallback) filter).writeVariantPlaylist(playlist); // Write this variant

                                    break;
                                }
                            }
                        }
                    } else {
                        // A single variant is always kept and written, whatever its bitrate.
                        filteredPlaylists.add(this.variants.get(0));

                        ((PlaylistScramblerCallback) filter).writeVariantPlaylist(this.variants.get(0)); // Write this variant
                    }

                    // Unmatched variants are discarded. If none match, a root ends with no
                    // variants and fails the check below.
                    this.variants = filteredPlaylists;
                }

                ((PlaylistScramblerCallback) filter).setWriteVariants(true);
            }

            if (this.variant && filter != null) {
                // Reported only for media playlists, with the total duration rounded to whole
                // seconds.
                filter.onPlaylistInfo(this.bandwidth, this.live, this.segmentCount, Math.round(this.totalDuration));
            }

            // Inform the filter's end parsing
            if (filter != null) {
                filter.endParse(this);
            }

            // Remove the downloaded playlist from the cache if appropriate
            if (this.variant) {
                // Handle the case of a variant playlist
                if (filter != null) {
                    if (!filter.isCacheEnabled()) {
                        // Remove this item from the cache
                        CacheManager2.deleteItem(cacheKey(this));
                    }
                } else {
                    // Without a filter a live variant is not kept in the cache
                    if (this.variant && this.live) {
                        CacheManager2.deleteItem(cacheKey(this));
                    }
                }
            } else {
                // A root playlist is removed from the cache only if it was redirected
                if (this.redirectedUrl != null) {
                    CacheManager2.deleteItem(cacheKey(this));
                }
            }

            DRMUtilities.logDebug("PlayList", "Playlist parsed in " + (System.currentTimeMillis() - parseStart) + " millisecond(s)");

            // A root playlist that produced no variants is an error, while a playlist that found
            // segments is a variant and passes.
            if (!this.variant && getVariants().isEmpty()) {
                throw new MediaDescriptorParseException("Root playlist does not have any variant playlists available after parsing", url);
            }

            if (this.variant && DRMUtilities.isDetailLogging()) {
                DRMUtilities.logDebug("PlayList", "Playlist  Information");
                DRMUtilities.logDebug("PlayList", "    Playlist Type:                          %s", (this.variant ? "VARIANT" : "ROOT_LOCK"));

                if (this.variant) {
                    DRMUtilities.logDebug("PlayList", "    Bandwidth                               %d", this.bandwidth);
                    DRMUtilities.logDebug("PlayList", "    Live:                                   %s", (this.variant && this.live ? "Yes" : "No"));
                    DRMUtilities.logDebug("PlayList", "    Number of Segments:                     %d", this.segmentCount);

                    // The original range uses the raw tag value; the range below starts from the
                    // stored value after skipping.
                    if (isLive() && toSkip > 0) {
                        DRMUtilities.logDebug("PlayList", "    Original Media Sequence Number:         %d", mediaSequence);
                        DRMUtilities.logDebug("PlayList", "    Original Media Sequence Number Range:   %d-%d", mediaSequence, mediaSequence + index - 1);
                        DRMUtilities.logDebug("PlayList", "    Number of Segments Skipped:             %d", toSkip);
                    }

                    DRMUtilities.logDebug("PlayList", "    Media Sequence Number:                  %d", this.mediaSequence);
                    DRMUtilities.logDebug("PlayList", "    Media Sequence Number Range:            %d-%d", this.mediaSequence, mediaSequence + index - 1);

                    DRMUtilities.logDebug("PlayList", "    Target Duration                         %d", this.targetDuration);
                    DRMUtilities.logDebug("PlayList", "    Longest segment:                        %f", this.maxDuration);
                    DRMUtilities.logDebug("PlayList", "    Shortest segment:                       %f", this.minDuration);
                    DRMUtilities.logDebug("PlayList", "    Total duration:                         %f", this.totalDuration);
                }
            }

            // Set last, so a playlist whose parse failed stays inactive and can be parsed again.
            // Fields changed before the failure keep their new values.
            this.active = true;
        } catch (final DRMAgentException exception) {
            DRMUtilities.logWarning("PlayList", "Error occurred during parsing: " + exception.getMessage(), exception);
            // The cache entry is removed so a retry downloads fresh text instead of reusing the
            // failed copy.
            CacheManager2.deleteItem(cacheKey(this));
            throw exception;
        } catch (final Exception exception) {
            DRMUtilities.logWarning("PlayList", "Error occurred during parsing: " + exception.getMessage(), exception);
            CacheManager2.deleteItem(cacheKey(this));
            throw exception;
        }
    }

    /**
     * Parse a line that contains #EXT-X-STREAM-INF to determine if the next line is a variant playlist.
     *
     * @param filter the filter notified of the variant, may be null
     * @param reader the reader positioned after the stream info line
     * @param baseUrl the URI relative variant locations are resolved against
     * @param line the #EXT-X-STREAM-INF line
     */
    private void parseVariantStream(final PlaylistFilter filter, final BufferedReader reader, final URI baseUrl, final String line) throws Exception {
        // Reads ahead past blank lines and any EXT-X-INSIDE-ACTUAL-BITRATE pseudo-tags; the first
        // other line is taken as the variant URI. Reaching the end of the text adds nothing. Any
        // failure while building the variant is logged, that variant is dropped, and parsing of
        // the root continues.
        int bitrate = -1;

        // #EXT-X-INSIDE-ACTUAL-BITRATE - The actual bitrate of the variant playlist
        String playlistUrl = reader.readLine();

        while (playlistUrl != null) {
            // The bitrate is the first attribute key of the pseudo-tag. A later pseudo-tag before
            // the URI overrides an earlier one.
            if (playlistUrl.startsWith("#EXT-X-INSIDE-ACTUAL-BITRATE:")) {
                final AttributeParser parser = new AttributeParser();
                final Map<String, Attribute> extraAttributes = parser.parse(playlistUrl);
                final String toExtract = extraAttributes.keySet().iterator().next();
                bitrate = Integer.parseInt(toExtract);
                DRMUtilities.logDebug("PlayList", "Extracted actual bitrate: " + bitrate);
            } else {
                if (!playlistUrl.isEmpty()) {
                    break;
                }
            }

            playlistUrl = reader.readLine();
        }

        if (playlistUrl != null) {
            if (playlistUrl.startsWith("./")) {
                playlistUrl = playlistUrl.substring(2); // Get rid of the ./ if it's found in the location
            }

            playlistUrl = playlistUrl.trim();

            // The URI resolves against the root's base, and a result that is not absolute adds no
            // variant.
            final URI fullUri = baseUrl.resolve(new URI(playlistUrl));

            if (fullUri.isAbsolute()) {
                try {
                    final HlsPlaylist2 playlist = new HlsPlaylist2(fullUri.toURL(), false);

                    // The parent is set before any parse so the child's cache key is built from
                    // the root URL.
                    playlist.parent = this;

                    if (this.listener != null) {
                        playlist.setListener(this.listener);
                    }

                    playlist.urlResolver = this.urlResolver;
                    playlist.tagLine = line;
                    playlist.uriString = playlistUrl;
                    playlist.variant = true;
                    playlist.collectSegments = this.collectSegments;
                    playlist.autoLoad = this.autoLoad;
                    playlist.attributes = parseAttributes(line);
                    playlist.variantAttributes = toStringMap(playlist.getAttributes());

                    try {
                        // BANDWIDTH wins for bandwidth, and the pseudo-tag bitrate is used only
                        // when BANDWIDTH is absent. A non-numeric BANDWIDTH is logged and leaves
                        // bandwidth at 0.
                        final Attribute attr = playlist.getAttributes().get("BANDWIDTH");

                        if (attr != null) {
                            playlist.bandwidth = Integer.parseInt(attr.value);
                        } else {
                            DRMUtilities.logError("PlayList", "No bandwidth attribute present in playlist");

                            // Set the bandwidth value of this to the bitrate assigned to the pseudo attribute
                            // tag #EXT-X-INSIDE-ACTUAL-BITRATE
                            playlist.bandwidth = bitrate;
                        }
                    } catch (final NumberFormatException exception) {
                        DRMUtilities.logError("PlayList", "Variant playlist " + playlistUrl + " does not define a BANDWIDTH attribute");
                    }

                    // For matching, the pseudo-tag wins instead. BANDWIDTH=2200000 with a pseudo
                    // value of 2000000 gives a bandwidth of 2200000 and a bitrate of 2000000.
                    playlist.bitrate = (bitrate == -1 ? playlist.bandwidth : bitrate);

                    // Width, height and codec start empty and are filled by fillQualityLevel from
                    // CODECS and RESOLUTION once the variant is accepted.
                    playlist.qualityLevel = new DRMContent.VideoQualityLevel(
                            DRMContent.VideoProfile.UNKNOWN,
                            DRMContent.VideoProfileLevel.UNKNOWN,
                            playlist.bandwidth,
                            0,
                            0,
                            playlist.variantAttributes);

                    // The variant is parsed right away only when auto loading is disabled
                    final boolean parse = !this.autoLoad;

                    if (filter != null) {
                        if (parse) {
                            playlist.parse(filter);
                        }

                        if (this.qualityLevels != null && filter instanceof PlaylistScramblerCallback) {
                            ((PlaylistScramblerCallback) filter).setWriteVariants(false); // Don't write the variant out yet
                        }

                        // The filter may return a different playlist, which is then filled and
                        // added, or null to drop the variant.
                        final HlsPlaylist2 toAdd = filter.filterVariant(playlist);

                        if (toAdd != null) {
                            toAdd.fillQualityLevel(toAdd.qualityLevel);

                            addVariant(toAdd);
                        }
                    } else {
                        if (parse) {
                            playlist.parse(filter);
                        }

                        playlist.fillQualityLevel(playlist.qualityLevel);

                        addVariant(playlist);
                    }
                } catch (final MediaException exception) {
                    DRMUtilities.logWarning("PlayList", "Media retrieval error occurred while parsing variant playlist information: " + exception.getMessage(), exception);
                    DRMUtilities.logWarning("PlayList", "Variant playlist %s will be dropped from list of available variants", line);
                } catch (final Exception exception) {
                    DRMUtilities.logWarning("PlayList", "Exception occurred while parsing variant playlist information: " + exception.getMessage(), exception);
                    DRMUtilities.logWarning("PlayList", "Variant playlist %s will be dropped from list of available variants", line);
                }
            }
        }
    }

    /**
     * Determines whether or not segment skipping should occur based on the player active for playback.
     *
     * @return true if leading segments of live playlists are to be skipped
     */
    public static boolean isSegmentSkippingEnabled() {
        // Returns true by default and false for two player types. The HLS_SKIP_SEGMENTS_IN_LIVE
        // property, when set, overrides both outcomes.
        final PlayerType type = DRMUtilities.getMediaPlayerType();
        boolean result = true;

        switch (type) {
        case NEXPLAYER:
            break;
        case NXP_LIFEVIBES:
        case EXOPLAYER:
            result = false;
            break;
        default:
            break;
        }

        final NativePlayerProperties.Property<Boolean> property = NativePlayerProperties.HlsProperties.HLS_SKIP_SEGMENTS_IN_LIVE;

        // Attempt to extract the property value from the player properties, use the default if it is not provided
        return NativePlayerProperties.hasProperty(property) ? (Boolean) NativePlayerProperties.getProperty(property) : result;
    }

    public UrlResolver getUrlResolver() {
        return this.urlResolver;
    }

    public void setUrlResolver(final UrlResolver urlResolver) {
        this.urlResolver = urlResolver;
    }

    /**
     * The whole line must match. "#EXTINF:6.006,Title" gives 6.006 and "#EXTINF:6" gives 6, while
     * anything unmatched gives -1, which parse treats as an error.
     */
    private static float parseExtInfDuration(final String extInf) {
        final Matcher matcher = extInfPattern.matcher(extInf);

        return matcher.matches() ? Float.valueOf(Float.parseFloat(matcher.group(1))) : -1f;
    }

    /**
     * Unlike addRendition, this leaves the parent as it is; parseVariantStream has already set it
     * on the playlist it built.
     */
    private void addVariant(final HlsPlaylist2 variant) {
        if (this.variants == null) {
            this.variants = new ArrayList<HlsPlaylist2>();
        }

        this.variants.add(variant);
    }

    /**
     * Renditions get this playlist as parent here, which also changes their cache key to the root
     * URL plus their own URL.
     */
    private void addRendition(final HlsPlaylist2 rendition) {
        if (this.renditions == null) {
            this.renditions = new ArrayList<HlsPlaylist2>();
        }

        // This playlist becomes the parent of the rendition
        rendition.parent = this;

        this.renditions.add(rendition);
    }

    public Map<String, Attribute> getAttributes() {
        return this.attributes == null ? Collections.<String, Attribute> emptyMap() : this.attributes;
    }

    public static Map<String, Attribute> parseAttributes(final String line) {
        // A new parser is made on every call, so no parser state is shared between lines.
        return new AttributeParser().parse(line);
    }

    @Override
    public boolean isValid() {
        // Valid means a parse has completed since the last reset.
        return this.active;
    }

    public void parseNoListener() throws Exception {
        // Parses without a filter, which changes the cache rules and adds variants without quality
        // filtering.
        parse((PlaylistFilter) null);
    }

    public List<MediaSegment> getSegments() {
        // Returns the internal list itself, not a copy, so changes made by callers change this
        // playlist.
        return this.segments == null ? Collections.<MediaSegment> emptyList() : this.segments;
    }

    public List<HlsPlaylist2> getVariants() {
        return this.variants == null ? Collections.<HlsPlaylist2> emptyList() : this.variants;
    }

    public List<HlsPlaylist2> getRenditions() {
        return this.renditions == null ? Collections.<HlsPlaylist2> emptyList() : this.renditions;
    }

    /**
     * Find the media segment to use for determining the inside DRM initialization header used to create a new DRMContent instance to handle any decryption operations.
     *
     * @return the segment carrying a PlayReady header, or null if none is found
     */
    public MediaSegment findPlayableSegment() throws Exception {
        // Descend through the first variants until a playlist with segments is found
        HlsPlaylist2 variant = this;

        // Follows the first variant at each level until a playlist with collected segments is
        // found, and returns null on reaching a playlist with neither.
        while (!variant.hasSegments()) {
            if (variant.hasVariants()) {
                variant = variant.getVariants().get(0);
            } else {
                // No segments or variants available
                return null;
            }
        }

        MediaSegment segment;

        // SEQ from the encrypted-sample tag is used as a list index, not as a media sequence
        // number.
        if (variant.encryptedSampleSeq != -1) {
            // Extract segment based on seq. number
            segment = variant.getSegments().get(variant.encryptedSampleSeq);
        } else if (variant.sampleUri != null) {
            // Create a new segment for the URI being downloaded
            final URI uri = new URI(variant.sampleUri);
            // A relative sample URI resolves against the variant URL, not the redirected one.
            final URI toUse = uri.isAbsolute() ? uri : variant.url.toURI().resolve(uri);

            segment = new MediaSegment(toUse.toURL());

            segment.setParent(variant);
        } else {
            // Without SEQ/URI from the encrypted sample tag, live playlists use their first segment and others their last
            if (variant.isLive()) {
                // Without either attribute, a live playlist uses its first segment and any other
                // playlist its last.
                segment = variant.getSegments().get(0);
            } else {
                segment = variant.getSegments().get(variant.getSegments().size() - 1);
            }
        }

        // Returns the chosen segment only when its DRM header check passes, and null otherwise.
        return segment.hasPlayReadyHeader() ? segment : null;
    }

    /**
     * Builds the cache key from the root URL plus, for variants and renditions, their own URL. A
     * root that found segments itself is flagged as a variant, so its key uses its own URL twice.
     */
    private static String cacheKey(final HlsPlaylist2 playList) {
        // The root URL is the parent's URL if this playlist has a parent
        final URL rootUrl = playList.parent == null ? playList.url : playList.parent.url;

        // Variant playlists (variants and renditions) also use their own URL in the key
        final String playlistPath = playList.variant ? playList.url.toString() : null;

        return CacheManager2.buildKey(rootUrl.toString(), playlistPath, null);
    }

    public String getUriString() {
        return this.uriString;
    }

    public void setUriString(final String uriString) {
        this.uriString = uriString;
    }

    public URL getRedirectedUrl() {
        return this.redirectedUrl;
    }

    public void setBitrate(final int bitrate) {
        this.bitrate = bitrate;
    }

    public int getBitrate() {
        return this.bitrate;
    }

    public void setExpectedBitrate(final int expectedBitrate) {
        this.expectedBitrate = expectedBitrate;
    }

    public void setQualityLevels(final List<DRMContent.VideoQualityLevel> qualityLevels) {
        this.qualityLevels = qualityLevels;
    }

    public int getTargetDuration() {
        return this.targetDuration;
    }

    public String getMediaFormat() {
        return this.mediaFormat;
    }

    public int getMediaSequence() {
        return this.mediaSequence;
    }

    public MediaSegment getFirstSegment() {
        // A null list throws IllegalStateException; an empty list still fails at get(0).
        if (this.segments == null) {
            throw new IllegalStateException("No media segments available");
        }

        return this.segments.get(0);
    }

    public boolean isLive() {
        // A root playlist never reports live, even without an end-list tag.
        return this.variant && this.live;
    }

    public void setBandwidth(final int bandwidth) {
        this.bandwidth = bandwidth;
    }

    public boolean isPlayable() throws Exception {
        // Descends through first variants, parsing each one without a filter (this returns early
        // when already parsed). The starting root is not parsed here, so it must already be
        // parsed, or the result is false.
        HlsPlaylist2 current = this;

        while (true) {
            if (current.variant) {
                current.parseNoListener();
            }

            if (current.hasSegments()) {
                return current.findPlayableSegment() != null;
            } else if (current.hasVariants()) {
                current = current.getVariants().get(0);
            } else {
                break;
            }
        }

        return false;
    }

    public boolean loadAll() {
        // Once any variant reports loaded, the || short-circuits, so later variants' loadAll is
        // not called and their cache entries are left in place.
        boolean loaded = false;

        // Load the variant playlists until one of them reports loaded segments
        if (this.hasVariants()) {
            for (final HlsPlaylist2 variant : this.variants) {
                loaded = loaded || variant.loadAll();
            }
        }

        // Load the first segment of this playlist unless something was already loaded
        if (this.hasSegments()) {
            // Only the first segment is loaded, and only when no variant loaded anything; loaded
            // becomes true whenever segments exist.
            for (final MediaSegment segment : this.segments) {
                if (!loaded) {
                    segment.load();
                }

                loaded = true;
            }
        }

        // Remove this playlist from the cache
        CacheManager2.deleteItem(cacheKey(this));

        return loaded;
    }
}
