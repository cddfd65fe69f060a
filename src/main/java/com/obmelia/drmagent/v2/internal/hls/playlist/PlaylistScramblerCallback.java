/*
 * Rewrites HLS playlists as a PlaylistParser walks them. Each callback writes its tag into an
 * in-memory buffer, with segment and playlist URIs replaced by local paths from
 * UrlMapper.buildLocalPath, and media segments and rendition URIs are registered with UrlMapper
 * under the content id. startSegment opens a new buffer headed by #EXTM3U and pushes any buffer
 * already open; endParse flushes and closes the current buffer and pops the outer one back, so
 * nested parses must pair these two calls. Variants and audio or subtitle renditions left out of
 * the configured levels and tracks are dropped by returning null from the filter methods. getBytes
 * reads whichever buffer is current.
 */
package com.obmelia.drmagent.v2.internal.hls.playlist;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentType;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.media.MediaSegment;
import com.obmelia.drmagent.v2.internal.hls.playlist.HlsPlaylist2.Attribute;
import com.obmelia.drmagent.v2.internal.nativeplayer.AbstractNativePlayer;
import com.obmelia.drmagent.v2.internal.nativeplayer.UrlMapper;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Stack;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @exclude
 */
public class PlaylistScramblerCallback extends PlaylistParser {
	/**
	 * Matches an EXTINF tag whose duration has a decimal point. Group 1 is the duration and group
	 * 2 is the rest after the comma. A whole-number duration such as #EXTINF:10, does not match.
	 */
	public static final Pattern extInfPattern = Pattern.compile("^\\#EXTINF:(\\d{1,}\\.\\d{1,5}),(.*)");
	
	/**
	 * Pairs a byte buffer with the writer that fills it. The writer buffers text, so the bytes are
	 * complete only after a flush.
	 */
	private final class OutputBuffer {
		private ByteArrayOutputStream stream;
		private Writer writer;
	}
	
	/**
	 * Buffer that receives every write callback; null until the first startSegment.
	 */
	private OutputBuffer current;
	/**
	 * Outer buffers set aside while a nested parse writes to its own buffer; endParse restores
	 * them one at a time.
	 */
	private Stack<OutputBuffer> segmentStack = new Stack<OutputBuffer>();
	/**
	 * Multiplier applied to each written variant BANDWIDTH value; 1.0 leaves it unchanged.
	 */
	private float bandwidthScale = 1.0F;
	private String logTag = "PlaylistScramblerParserCallback";
	/**
	 * When true, decimal EXTINF durations are rounded to whole numbers before they are written.
	 */
	private boolean roundDurations = false;
	/**
	 * These lists are empty by default and are passed to the AbstractNativePlayer omission checks
	 * in filterVariant and filterMediaPlaylist.
	 */
	private List<DRMContent.VideoQualityLevel> videoQualityLevels = Collections.<DRMContent.VideoQualityLevel>emptyList();
    private List<DRMContent.AudioTrack> audioTracks = Collections.<DRMContent.AudioTrack>emptyList();
    private List<DRMContent.SubtitleTrack> subtitleTracks = Collections.<DRMContent.SubtitleTrack>emptyList();
    /**
     * When false, filterVariant still drops excluded variants but writes no STREAM-INF line for
     * the kept ones.
     */
    private boolean writeVariants = true;
    /**
     * Attached to every entry added through createSegmentInfo.
     */
    private UUID contentId;
	
	public PlaylistScramblerCallback(UUID contentId) {
		this.contentId = contentId;
	}

	public final void setBandwidthScale(float scale) {
		bandwidthScale = scale;
	}

	public final void setVideoQualityLevels(List<DRMContent.VideoQualityLevel> levels) {
		videoQualityLevels = levels;
	}

	public final void setAudioTracks(List<DRMContent.AudioTrack> tracks) {
		audioTracks = tracks;
	}
	
	public final void setSubtitleTracks(List<DRMContent.SubtitleTrack> tracks) {
	    subtitleTracks = tracks;
	}
	
	public final void setRoundDurations(boolean roundDurations) {
        this.roundDurations = roundDurations;
    }

	@Override
	public void writeDiscontinuity() {
		// The base parser is told first, then the tag is copied to the output.
		super.writeDiscontinuity();
		try {
			current.writer.append("#EXT-X-DISCONTINUITY");
			current.writer.append('\n');		
		} catch (IOException e) {
			DRMUtilities.logError(logTag, "Error while discontinuity found: " + e.getMessage(), e);
		}		
	}
	
	@Override
	public void startSegment(URL sourceUrl, int streamSize) {
		super.startSegment(sourceUrl, streamSize);
		
		try {
			if (DRMUtilities.isDetailLogging()) {
				DRMUtilities.logDebug(logTag, "Starting parse with %d bytes as a hint", streamSize);
				DRMUtilities.logDebug(logTag, "Stack size: %d", segmentStack.size());
			}
			
			// A buffer that is already open belongs to an enclosing parse, so it is pushed for
			// endParse to return to.
			if (current != null) {
				segmentStack.push(current);
			}
			
			current = new OutputBuffer();
			// streamSize is only the initial capacity; the stream grows past it as needed.
			current.stream = new ByteArrayOutputStream(streamSize);
			// Text is encoded with the platform default charset.
			current.writer = new BufferedWriter(new OutputStreamWriter(current.stream));
		
			// Each new buffer starts with the playlist header.
			current.writer.append("#EXTM3U");
			current.writer.append('\n');
		} catch (Exception e) {
			DRMUtilities.logError(logTag, "Error while media segment number found: " + e.getMessage(), e);
		}    	
    }

	@Override
    public void writeMediaSegment(MediaSegment mediaSegment) {
		try {			
			String url = null;
			
			// The source URL is preferred, and the media URL string is used only when no source
			// URL is set.
			if (mediaSegment.getSourceUrl() == null) {
				url = mediaSegment.getMediaUrlString();
			} else {
				url = mediaSegment.getSourceUrl().toString(); 
			}
				
			Matcher matcher;
			// Example with roundDurations on: #EXTINF:9.97663,Title yields 9.97663, which rounds
			// to 10 and is written as #EXTINF:10,Title. Otherwise, or when the tag does not match
			// the pattern, the tag is copied unchanged.
			current.writer.append(roundDurations && (matcher = extInfPattern.matcher(mediaSegment.getTag())).matches() ? 
	    			"#EXTINF:" + Math.round(Float.parseFloat(matcher.group(1))) + "," + matcher.group(2) :
	    			mediaSegment.getTag());
	    	current.writer.append('\n');
	    	
	    	// For a byte-range segment, the range length and then the start are appended with no
	    	// separator. For example, length 1000 and start 500 give url + "1000500", so each
	    	// range of one file gives buildLocalPath a different input.
	    	String originalUrl = url + (mediaSegment.hasByteRange() ? (mediaSegment.getByteRangeLength() + "" + mediaSegment.getByteRangeStart()) : "");
			
			StringBuilder buffer = new StringBuilder();
			buffer.append(UrlMapper.buildLocalPath(originalUrl, null));
			
			// Registers the local path against the remote URL. A URL ending in aac is typed as AAC
			// audio and any other URL as MPEG-2 transport stream, and the entry is not kept across
			// sessions.
			UrlMapper.MappedEntry entry = createSegmentInfo(buffer.toString(), 
					url, 
					(url.endsWith("aac") ? DRMContentType.DRM_MIMETYPE_AUDIO_AAC.getContentType() : DRMContentType.DRM_MIMETYPE_VIDEO_MP2T.getContentType()), 
					false,
					UrlMapper.MappedEntryType.MEDIA_SEGMENT, 
					mediaSegment.getSegmentNumber(),
					mediaSegment.getStartsAt(), mediaSegment.getByteRangeStart(), mediaSegment.getByteRangeLength());
			
			// Both bandwidth fields take the segment bit rate.
			entry.bandwidth = mediaSegment.getBitRate();
			entry.actualBandwidth = mediaSegment.getBitRate();

			// The local path replaces the remote URI in the rewritten playlist.
			current.writer.append(buffer.toString());
	    	current.writer.append('\n');
		} catch (Exception e) {
			DRMUtilities.logError(logTag, "Error while handling media segment: " + e.getMessage(), e);
		}
    }
	
	@Override
	public void writeMediaSequence(int sequenceNumber) {
		try {
			current.writer.append("#EXT-X-MEDIA-SEQUENCE");
			current.writer.append(':');
			current.writer.append(Integer.toString(sequenceNumber));
			current.writer.append('\n');
		} catch (Exception e) {
			DRMUtilities.logError(logTag, "Error while media segment number found: " + e.getMessage(), e);
		}    	
	}
	
    @Override
    public final void writeVersion(int version) {
    	try {
	    	current.writer.append("#EXT-X-VERSION");
	    	current.writer.append(':');
	    	current.writer.append(Integer.toString(version));
	    	current.writer.append('\n');
    	} catch (Exception e) {
    		DRMUtilities.logError(logTag, "Error while version found: " + e.getMessage(), e);
    	}
    }

	@Override
	public void writeTargetDuration(int targetDuration) {
		try {
			current.writer.append("#EXT-X-TARGETDURATION");
			current.writer.append(':');
			current.writer.append(Integer.toString(targetDuration));
			current.writer.append('\n');
		} catch (Exception e) {
			DRMUtilities.logError(logTag, "Error while target duration found: " + e.getMessage(), e);
		}
	}

	public final void setWriteVariants(boolean writeVariants) {
		this.writeVariants = writeVariants;
	}
	
	/**
	 * Writes one EXT-X-STREAM-INF line and its URI line for a kept variant. Attributes are written
	 * in the map's iteration order with commas between them. BANDWIDTH is replaced by the scaled
	 * value, for example 2000000 at scale 0.75 becomes 1500000, with the int cast truncating any
	 * fraction. Every other attribute is written as name=extra.
	 */
	public final void writeVariantPlaylist(HlsPlaylist2 variant) {
    	DRMUtilities.logDebug(logTag, "Including selected video quality level %d", variant.getBandwidth());
	        
    	try {                       
	    	// Patch playlist bandwidth..  
        	int bandwidth = (int)(variant.getBandwidth() * bandwidthScale);

    		// Write tag
	    	current.writer.append("#EXT-X-STREAM-INF");
	    	current.writer.append(':');
	    	
	    	Iterator<Entry<String, Attribute>> iterator = variant.getAttributes().entrySet().iterator();
	    	
	    	while (iterator.hasNext()) {
	    		Entry<String, Attribute> entry = iterator.next();
	    		
	    		if ("BANDWIDTH".equals(entry.getKey()))
	    			current.writer.append("BANDWIDTH=" + bandwidth);
	    		else {
		    		current.writer.append(entry.getValue().name);
		    		current.writer.append('=');
		    		current.writer.append(entry.getValue().extra);
	    		}
	    		
	    		if (iterator.hasNext()) {
	    			current.writer.append(',');
	    		}
	    	}
	    	
	    	current.writer.append('\n');
	    	
	    	StringBuilder buffer = new StringBuilder();
			// The URI line is the variant URL mapped to a local path with an m3u8 extension. Only
			// the path is built here; no UrlMapper entry is added.
			buffer.append(UrlMapper.buildLocalPath(variant.getPlaylistUrl().toString(), "m3u8"));
				
			current.writer.append(buffer.toString());
	    	current.writer.append('\n');
    	} catch (Exception e) {
    		DRMUtilities.logError(logTag, "Error while variant playlist found: " + e.getMessage(), e);
    	}		
	}
    
	@Override
	public HlsPlaylist2 filterVariant(HlsPlaylist2 variant) {
		DRMUtilities.logDebug(logTag, "Evaluating playlist with bitrate %d", variant.getBandwidth());

    	    	// Is this video level omitted?	    
    	if (AbstractNativePlayer.isVideoLevelOmitted(videoQualityLevels, variant)) {
    		DRMUtilities.logDebug(logTag, "Omitting non-included variant playlist with bitrate %d", variant.getBandwidth());
    		
	    	variant = null;	    	
    	} else if (writeVariants) {
    		writeVariantPlaylist(variant);
    	} 
    	
    	return variant;
    }    
    
    @Override
    public final HlsPlaylist2 filterMediaPlaylist(HlsPlaylist2 playlist) {
    	Map<String, Attribute> attributes = playlist.getAttributes();
    	
    	DRMUtilities.logDebug(logTag, "Media playlist of type %s found", attributes.get("TYPE").value);
            			    		
    	try {
    		
    		if (attributes.get("TYPE").value.equals("AUDIO") && AbstractNativePlayer.isAudioTrackOmitted(audioTracks, playlist)) {
    			DRMUtilities.logDebug(logTag, "Omitting non-included media playlist with audio track %s", playlist.getAudioTrack());
    			
    			playlist = null;  			
    		} else if (attributes.get("TYPE").value.equals("SUBTITLES") && AbstractNativePlayer.isSubtitleTrackOmitted(subtitleTracks, playlist)) {
    			DRMUtilities.logDebug(logTag, "Omitting non-included media playlist with subtitle track %s", playlist.getSubtitleTrack());
    			
    			playlist = null;    			
    			
    		} else { // Write included playlist
    	    	
	    	    // Write tag
		    	current.writer.append("#EXT-X-MEDIA");
		    	current.writer.append(':');
		    	
		    	Iterator<Entry<String, Attribute>> iterator = attributes.entrySet().iterator();
		    	
		    	while (iterator.hasNext()) {
		    		Entry<String, Attribute> entry = iterator.next();
		    		
		    		String name = entry.getValue().name;
		    		
		    		// The URI attribute is not copied. Instead, the playlist URL is registered as
		    		// a mapped entry and that entry's target is written, quoted, in its place.
		    		if ("URI".equals(name)) {
		    			// The entry is kept across sessions only for non-live playlists. It is
		    			// typed PLAYLIST when the variant flag is set and ROOT_PLAYLIST otherwise,
		    			// and it gets -1 for start time and byte-range start.
		    			UrlMapper.MappedEntry uriEntry = createSegmentInfo(UrlMapper.buildLocalPath(playlist.getPlaylistUrl().toString(), "m3u8"), 
		    					playlist.getPlaylistUrl().toString(), 
		    					DRMContentType.DRM_MIMETYPE_M3U8_APPLE.getContentType(), 
		    					!playlist.isLive(),
		    					playlist.variant ? UrlMapper.MappedEntryType.PLAYLIST : UrlMapper.MappedEntryType.ROOT_PLAYLIST, 
		    					playlist.getMediaSequence(),
		    					-1, -1, playlist.getBandwidth());
		    			current.writer.append("URI");
		    			current.writer.append('=');
		    			current.writer.append("\"" + uriEntry.target + "\"");
		    		} else {
			    		current.writer.append(name);
			    		current.writer.append('=');
			    		String value = entry.getValue().extra;
			    		
			    		// These two attributes are written from value; all other attributes are
			    		// written from extra.
			    		if ("DEFAULT".equals(name) || "AUTOSELECT".equals(name)) {
			    			value = entry.getValue().value;
			    		}	
			    		
			    		current.writer.append(value);
		    		}
		    		
		    		if (iterator.hasNext()) {
		    			current.writer.append(',');
		    		}
		    	}
		    	
		    	current.writer.append('\n');
    		}
    	} catch (Exception e) {
    		DRMUtilities.logError(logTag, "Error while variant playlist found: " + e.getMessage(), e);
    	}    
    	
    	return playlist;
    }
    
    @Override
    public void writeEndList(boolean live, String tag) {
    	super.writeEndList(live, tag);
    	
		try {
			// The tag is copied through as received, whatever the live flag is.
			current.writer.append(tag);
			current.writer.append('\n');
		} catch (IOException e) {
			DRMUtilities.logError(logTag, "Error while end of list found: " + e.getMessage(), e);
		}		
    }
    
    @Override
    public void writePlaylistType(int type, String tag) {
    	super.writePlaylistType(type, tag);
    	
    	try {
			current.writer.append(tag);
			current.writer.append('\n');
		} catch (IOException e) {
			DRMUtilities.logError(logTag, "Error while playlist type found: " + e.getMessage(), e);
		}			
    }
    
    @Override
    public void writeEncryptionKey(EncryptionKey key) {
    	super.writeEncryptionKey(key);
    	
		try {
	    	current.writer.append("#EXT-X-KEY");
	    	current.writer.append(':');
	    	current.writer.append("METHOD");
	    	current.writer.append('=');
	    	// METHOD is always written. URI, quoted, and IV, unquoted, follow only when present.
	    	current.writer.append(key.getMethod());
	    			
	    	if (key.getUri() != null) {
	    		current.writer.append(',');
		    	current.writer.append("URI");
		    	current.writer.append('=');
		    	current.writer.append("\"" + key.getUri() + "\"");
	    	}
    	
	    	if (key.getIv() != null) {
	    		current.writer.append(',');
		    	current.writer.append("IV");
		    	current.writer.append('=');
		    	current.writer.append(key.getIv());
	    	}
	    	
	    	current.writer.append('\n');
		} catch (IOException e) {
			DRMUtilities.logError(logTag, "Error while encryption key found: " + e.getMessage(), e);
		}		
    }
    
    @Override
	public void endParse(HlsPlaylist2 playlist) {
    	super.endParse(playlist);
    	
    	try {
			// Flushing pushes text still held in the BufferedWriter into the byte stream; without
			// it, getBytes would miss the tail.
			current.writer.flush();
			current.writer.close();
			
			DRMUtilities.logDebug(logTag, "Size of stream at end of parse: %d", current.stream.size());
			DRMUtilities.logDebug(logTag, "Stack size: %d", segmentStack.size());
			
			// With an empty stack, the finished outermost buffer stays current so that getBytes
			// can still read it.
			if (!segmentStack.isEmpty()) {
				current = segmentStack.pop();
			}
		} catch (IOException e) {
			throw new DRMAgentException("Unable to flush output stream: " + e.getMessage(), DRMError.IO_ERROR, e);
		}
    }
    
    /**
     * Returns a copy of the current buffer's bytes. After the outermost endParse, this is the
     * whole rewritten playlist.
     */
    public final byte[] getBytes() {
		return current.stream.toByteArray();		
    }
    
    @SuppressWarnings("hiding")
	private UrlMapper.MappedEntry createSegmentInfo(String target, String source, String contentType, boolean keepAcrossSessions, UrlMapper.MappedEntryType type, int sequenceNumber, float startsAt, long byteRangeStart, long byteRangeLength) {
		return UrlMapper.addEntry(target, contentId, source, type, null, keepAcrossSessions, null, contentType, sequenceNumber, startsAt, -1, byteRangeStart, byteRangeLength);
	}    
}
