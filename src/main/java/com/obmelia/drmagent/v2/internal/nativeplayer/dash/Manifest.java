/*
 * Builds one SegmentIndex per Representation from a DASH MPD, reading the XML once with a pull
 * parser. Each start tag pushes the current base URL and each end tag pops it, so a BaseURL only
 * affects its own subtree. Adaptation-set values such as mime type, language, codecs and a
 * SegmentTemplate or SegmentList with its timeline are held in locals and inherited by every
 * Representation that follows. Segments come from SegmentTimeline S entries, from SegmentURL
 * items, or, for a template without a timeline, from fixed-duration slicing when the
 * Representation closes. load fetches and parses the manifest, and isLoaded decides when a live
 * manifest must be fetched again.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.dash;

import android.util.Xml;

import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A DASH manifest (MPD): one segment index per representation, keyed by its id, with the segments
 * its SegmentTemplate (timeline or fixed duration) or SegmentList gives. A dynamic manifest is
 * live and is loaded again once its minimum update period has passed.
 */
final class Manifest {
    private static final String TAG = "dash.Manifest";
    /**
     * Group 1 is days, 2 hours, 3 minutes and 4 seconds with an optional fraction; years and
     * months do not match, so such values fall back.
     */
    private static final Pattern DURATION = Pattern.compile("^P(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:([\\d.]+)S)?)?$");

    /**
     * Filled in document order; a later Representation with the same id replaces the earlier
     * entry.
     */
    final Map<String, SegmentIndex> tracks = new LinkedHashMap<String, SegmentIndex>();
    boolean live;
    /** The longest segment duration the manifest declares, in seconds, or null. */
    Double bitrate;

    private final URL url;
    private final Map<String, SegmentIndex> previousTracks;
    /**
     * Stays -1 until a load completes; it is set only after parse returns, so a failed download or
     * parse leaves it unchanged.
     */
    private long loadedAt = -1;
    /**
     * In seconds. It is 0 when the attribute is absent, which makes a live manifest stale
     * immediately, so it is reloaded on every check.
     */
    private double minimumUpdatePeriod;
    /**
     * In seconds, 0 when absent; 0 disables fixed-duration slicing and makes an open live timeline
     * run up to the current time.
     */
    private double presentationDuration;
    private Date availabilityStart;

    Manifest(URL url, Map<String, SegmentIndex> previousTracks) {
        this.url = url;
        this.previousTracks = previousTracks;
    }

    /**
     * Loaded, and for a live manifest not older than its minimum update period.
     */
    boolean isLoaded() {
        // For example, a minimumUpdatePeriod of 2.5 makes a live manifest stale 2500 ms after
        // loadedAt; a static manifest stays loaded once loaded.
        return loadedAt != -1 && (!live || System.currentTimeMillis() - loadedAt < minimumUpdatePeriod * 1000);
    }

    void load() throws Exception {
        final HttpDataRetriever.DataRequest request = new HttpDataRetriever.DataRequest(HttpDataRetriever.HttpMethod.GET, url, 0);
        final HttpDataRetriever.DataResult result = new HttpDataRetriever.DataResult();
        HttpDataRetriever.downloadInto(request, result);
        // Parsed before loadedAt is set, so an exception here leaves isLoaded returning what it
        // did before.
        parse(result.data);
        loadedAt = System.currentTimeMillis();
    }

    void parse(final byte[] data) throws Exception {
        final XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new ByteArrayInputStream(data), DRMUtilities.getXmlEncodingName(data));

        URL baseUrl = url;
        String setMimeType = null;
        String setLanguage = null;
        String setCodecs = null;
        // The adaptation set's own SegmentTemplate or SegmentList, handed to each of its
        // representations; template is the one applied to the current track.
        Element setTemplate = null;
        Element template = null;
        SegmentIndex track = null;
        // Running start of the next S entry in timescale units; listTime plays the same role for
        // SegmentURL items.
        long timelineTime = 0;
        long listTime = 0;
        // {time, duration} of an S entry with a negative r, held until the next S with a t or the
        // end of the timeline fixes its repeat count.
        long[] openEntry = null;
        boolean templatePending = false;
        final List<URL> bases = new ArrayList<URL>();

        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                final String name = parser.getName();
                // A BaseURL applies to its parent element, and is undone when the parent closes.
                if (!"BaseURL".equals(name)) {
                    // BaseURL is left out because nextText below reads through its end tag, so the
                    // loop never sees an END_TAG for it; every other start tag is paired with
                    // exactly one pop.
                    bases.add(baseUrl);
                }
                if ("MPD".equals(name)) {
                    live = "dynamic".equals(attr(parser, "type"));
                    minimumUpdatePeriod = seconds(attr(parser, "minimumUpdatePeriod"), 0);
                    presentationDuration = seconds(attr(parser, "mediaPresentationDuration"), 0);
                    availabilityStart = date(attr(parser, "availabilityStartTime"));
                    final String maxSegmentDuration = attr(parser, "maxSegmentDuration");
                    // A missing attribute gives null, while a value the pattern cannot read gives
                    // 0.
                    bitrate = maxSegmentDuration == null ? null : seconds(maxSegmentDuration, 0);
                } else if ("BaseURL".equals(name)) {
                    // Resolved against the current base, so nested relative BaseURLs build on each
                    // other and an absolute one replaces the base.
                    baseUrl = new URL(baseUrl, parser.nextText().trim());
                } else if ("AdaptationSet".equals(name)) {
                    setMimeType = attr(parser, "mimeType");
                    setLanguage = attr(parser, "lang");
                    setCodecs = attr(parser, "codecs");
                    // Cleared so a template from an earlier adaptation set is never inherited by
                    // this one's representations.
                    setTemplate = null;
                } else if ("Representation".equals(name)) {
                    // The track is only stored in tracks when its end tag is reached.
                    track = new SegmentIndex(attr(parser, "id"), previousTracks);
                    track.mimeType = or(attr(parser, "mimeType"), setMimeType);
                    track.codecs = or(attr(parser, "codecs"), setCodecs);
                    track.language = setLanguage;
                    // The segment index reads its width field as the bandwidth, height as the width
                    // and bitrate as the height (its quality level, the segment source)
                    track.width = number(attr(parser, "bandwidth"));
                    track.height = number(attr(parser, "width"));
                    track.bitrate = number(attr(parser, "height"));
                    template = setTemplate;
                    // SegmentURL times restart at 0 for each representation.
                    listTime = 0;
                    // An inherited template is started once the representation's BaseURL has been read.
                    templatePending = template != null;
                } else if ("SegmentTemplate".equals(name) || "SegmentList".equals(name)) {
                    // Attributes are copied now, because the parser moves past this tag.
                    final Element element = new Element(name, parser);
                    if (track == null) {
                        // Outside a representation the element belongs to the adaptation set and
                        // is started separately for each representation.
                        setTemplate = element;
                    } else {
                        if (templatePending) {
                            // The inherited template is started first, so its timeline entries are
                            // added before the representation's own element takes over numbering,
                            // timescale and initialization.
                            startTemplate(track, template, baseUrl);
                            templatePending = false;
                        }
                        template = element;
                        startTemplate(track, template, baseUrl);
                    }
                } else if ("SegmentTimeline".equals(name)) {
                    // An S without t in a new timeline therefore starts at time 0.
                    timelineTime = 0;
                } else if ("S".equals(name) && (track != null ? template : setTemplate) != null) {
                    final String t = attr(parser, "t");
                    final Element owner = track != null ? template : setTemplate;
                    if (t != null && openEntry != null) {
                        // A t closes the open entry, which repeats up to this time; for example,
                        // {0, 4} with t=12 gives repeat 2, i.e. segments at 0, 4 and 8.
                        addTimelineEntry(track, owner, baseUrl, openEntry[0], openEntry[1], repeatUntil(openEntry, Long.parseLong(t)));
                    }
                    openEntry = null;
                    if (t != null) {
                        // Without t the entry starts where the previous one ended.
                        timelineTime = Long.parseLong(t);
                    }
                    // d is required; a missing or non-numeric value throws NumberFormatException
                    // and ends the parse.
                    final long duration = Long.parseLong(attr(parser, "d"));
                    // A missing r gives 0, meaning one segment.
                    final int repeat = number(attr(parser, "r"));
                    if (repeat < 0) {
                        // Repeated up to the next entry's time or the end of the presentation.
                        openEntry = new long[] {timelineTime, duration};
                    } else if (track == null) {
                        // A timeline of the adaptation set is kept for each of its representations.
                        setTemplate.entries.add(new long[] {timelineTime, duration, repeat});
                        // For example, t=0, d=4, r=2 stores one entry and moves the time to 12.
                        timelineTime += duration * (repeat + 1);
                    } else {
                        timelineTime = addTimelineSegments(track, template, baseUrl, timelineTime, duration, repeat);
                    }
                } else if ("Initialization".equals(name) && track != null) {
                    // A missing sourceURL resolves to the base URL itself; range is kept as the
                    // byte range.
                    track.initChunk = new Chunk(new ChunkLocation(new URL(baseUrl, or(attr(parser, "sourceURL"), "")), attr(parser, "range")));
                } else if ("SegmentURL".equals(name) && track != null && template != null) {
                    // In template timescale units; a missing duration gives 0, so every list
                    // segment then starts at 0.
                    final long duration = number(template.get("duration"));
                    track.addSegment(listTime, duration, new ChunkLocation(new URL(baseUrl, or(attr(parser, "media"), "")),
                            attr(parser, "mediaRange")));
                    listTime += duration;
                }
            } else if (event == XmlPullParser.END_TAG) {
                final String name = parser.getName();
                if ("Representation".equals(name) && track != null) {
                    if (templatePending) {
                        // No own template was met, so the inherited one starts now; baseUrl still
                        // includes the representation's BaseURL because the pop happens below.
                        startTemplate(track, template, baseUrl);
                        templatePending = false;
                    }
                    // Only a SegmentTemplate without timeline entries is sliced; a SegmentList has
                    // already added its segments from SegmentURL items.
                    if (template != null && !template.timeline && "SegmentTemplate".equals(template.tag)) {
                        addFixedDurationSegments(track, template, baseUrl);
                    }
                    // A static manifest's list is complete, while a live one may grow on reload.
                    track.endOfList = !live;
                    tracks.put(track.representationId, track);
                    track = null;
                    template = null;
                } else if ("AdaptationSet".equals(name)) {
                    setTemplate = null;
                } else if ("SegmentTimeline".equals(name) && openEntry != null) {
                    final Element owner = track != null ? template : setTemplate;
                    // The open entry's owner is the representation's template or, outside one, the
                    // adaptation set's.
                    final long timescale = owner.get("timescale") == null ? 1 : number(owner.get("timescale"));
                    final String offset = owner.get("presentationTimeOffset");
                    // A live manifest without a duration runs up to now: the segments that have ended by now.
                    final boolean toNow = live && presentationDuration <= 0 && availabilityStart != null;
                    final double end = toNow ? (System.currentTimeMillis() - availabilityStart.getTime()) / 1000.0 : presentationDuration;
                    // The end in timescale units is offset + end × timescale. For a timeline that
                    // ends now, d − 1 is subtracted so that only finished segments count: t=0,
                    // d=4, timescale 1 and 10 s elapsed give end 7 and repeat (7+3)/4 − 1 = 1, so
                    // segments start at 0 and 4, and the one at 8 (ending at 12) is left out.
                    addTimelineEntry(track, owner, baseUrl, openEntry[0], openEntry[1], repeatUntil(openEntry,
                            (offset == null ? 0 : Long.parseLong(offset)) + (long) (end * timescale) - (toNow ? openEntry[1] - 1 : 0)));
                    openEntry = null;
                }
                // Undoes the push made by this element's start tag, restoring its parent's base.
                baseUrl = bases.remove(bases.size() - 1);
            }
        }
        DRMUtilities.logDebug(TAG, "Manifest loaded with %d track(s), live: %s", tracks.size(), live);
    }

    /**
     * Applies a template to a track: sets the track's timescale, restarts numbering at startNumber
     * (default 1), builds the initialization chunk, and replays any adaptation-set timeline
     * entries. An inherited Element is shared by all representations of the set, so the reset here
     * makes each one number from the start.
     */
    private void startTemplate(SegmentIndex track, Element template, URL baseUrl) throws Exception {
        track.timescale = template.get("timescale") == null ? 1 : number(template.get("timescale"));
        template.number = template.get("startNumber") == null ? 1 : number(template.get("startNumber"));
        final String initialization = template.get("initialization");
        if (initialization != null) {
            // Expanded with number 0 and time 0 and no byte range, so only $RepresentationID$ and
            // $Bandwidth$ give varying results.
            track.initChunk = new Chunk(new ChunkLocation(new URL(baseUrl, expand(initialization, track, 0, 0)), null));
        }
        // Only adaptation-set elements have stored entries; a representation's own element adds
        // its segments directly.
        for (final long[] entry : template.entries) {
            addTimelineSegments(track, template, baseUrl, entry[0], entry[1], (int) entry[2]);
        }
    }

    /** Adds an entry to the representation or, outside one, to the adaptation set's timeline. */
    private void addTimelineEntry(SegmentIndex track, Element owner, URL baseUrl, long time, long duration, int repeat) throws Exception {
        // No track yet, so the entry is kept to be replayed when each representation starts the
        // template.
        if (track == null) {
            owner.entries.add(new long[] {time, duration, repeat});
        } else {
            addTimelineSegments(track, owner, baseUrl, time, duration, repeat);
        }
    }

    /** The repeat count of an entry {time, duration} that runs up to the given end. */
    private static int repeatUntil(long[] entry, long end) {
        // Ceiling division minus one. For {0, 4} and end 10, (10 − 0 + 3) / 4 − 1 = 2, giving
        // segments at 0, 4 and 8 that cover up to 10. A non-positive duration gives -1, which adds
        // no segments.
        return entry[1] <= 0 ? -1 : (int) ((end - entry[0] + entry[1] - 1) / entry[1]) - 1;
    }

    /** Adds an S element's segments; returns the time after them. */
    private long addTimelineSegments(SegmentIndex track, Element template, URL baseUrl, long time, long duration, int repeat) throws Exception {
        // A repeat r adds r + 1 segments; a negative r adds none.
        for (int i = 0; i <= repeat; i++) {
            track.addSegment(time, duration, new ChunkLocation(
                    new URL(baseUrl, expand(template.get("media"), track, template.number++, time)), null));
            time += duration;
        }
        // Marks the template as timeline-based, so the Representation's end does not also slice it
        // into fixed durations.
        template.timeline = true;
        return time;
    }

    /**
     * A template without a timeline has segments of one duration up to the end of the
     * presentation.
     */
    private void addFixedDurationSegments(SegmentIndex track, Element template, URL baseUrl) throws Exception {
        final long duration = number(template.get("duration"));
        // Without a segment duration or a known presentation length, no segments are added.
        if (duration <= 0 || presentationDuration <= 0) {
            return;
        }
        // For example, 10 s at timescale 1000 with duration 4000 gives segments at 0, 4000 and
        // 8000, the last one shortened to min(4000, 2000) = 2000.
        final long total = (long) (presentationDuration * track.timescale);
        for (long time = 0; time < total; time += duration) {
            track.addSegment(time, Math.min(duration, total - time),
                    new ChunkLocation(new URL(baseUrl, expand(template.get("media"), track, template.number++, time)), null));
        }
    }

    private static String expand(String media, SegmentIndex track, int number, long time) {
        // Plain text replacement of four identifiers; any other $...$ text stays as written.
        // $Bandwidth$ takes width, which holds the bandwidth attribute.
        return media.replace("$RepresentationID$", track.representationId)
                .replace("$Bandwidth$", Integer.toString(track.width))
                .replace("$Number$", Integer.toString(number))
                .replace("$Time$", Long.toString(time));
    }

    private static String attr(XmlPullParser parser, String name) {
        return parser.getAttributeValue(null, name);
    }

    private static String or(String value, String fallback) {
        return value != null ? value : fallback;
    }

    private static int number(String value) {
        // A missing attribute gives 0; a non-integer value throws NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value);
    }

    /** An xs:dateTime such as "2024-01-01T00:00:00Z", read as UTC, or null. */
    private static Date date(String dateTime) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Parsing with a ParsePosition returns null on failure instead of throwing, and stops
        // after the seconds, so any text after them is ignored.
        return dateTime == null ? null : format.parse(dateTime, new ParsePosition(0));
    }

    /** An xs:duration such as "PT2S" or "PT1M30.5S" in seconds. */
    private static double seconds(String duration, double fallback) {
        if (duration == null) {
            return fallback;
        }
        final Matcher matcher = DURATION.matcher(duration);
        // A value the pattern rejects, such as one with years, gives the fallback.
        if (!matcher.matches()) {
            return fallback;
        }
        // For example, "P1DT2H30M" gives 86400 + 7200 + 1800 = 95400.
        double seconds = 0;
        if (matcher.group(1) != null) {
            seconds += Long.parseLong(matcher.group(1)) * 86400;
        }
        if (matcher.group(2) != null) {
            seconds += Long.parseLong(matcher.group(2)) * 3600;
        }
        if (matcher.group(3) != null) {
            seconds += Long.parseLong(matcher.group(3)) * 60;
        }
        if (matcher.group(4) != null) {
            seconds += Double.parseDouble(matcher.group(4));
        }
        return seconds;
    }

    /** The attributes of a SegmentTemplate or SegmentList, and the segment number it has reached. */
    private static final class Element {
        final String tag;
        final Map<String, String> attributes = new LinkedHashMap<String, String>();
        /**
         * Next $Number$ to hand out; reset by startTemplate and advanced once per segment added.
         */
        int number;
        /**
         * Set once timeline segments are added from this element.
         */
        boolean timeline;
        /**
         * Timeline entries {time, duration, repeat} of an adaptation-set element, replayed for
         * each representation.
         */
        final List<long[]> entries = new ArrayList<long[]>();

        Element(String tag, XmlPullParser parser) {
            this.tag = tag;
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
            }
        }

        String get(String name) {
            return attributes.get(name);
        }
    }
}
