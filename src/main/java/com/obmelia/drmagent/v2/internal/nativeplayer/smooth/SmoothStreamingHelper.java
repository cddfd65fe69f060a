package com.obmelia.drmagent.v2.internal.nativeplayer.smooth;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContent.VideoCodec;
import com.obmelia.drmagent.v2.DRMContent.VideoQualityLevel;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.CodecParser;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.PlayerType;
import com.obmelia.drmagent.v2.internal.media.MediaSegment;
import com.obmelia.drmagent.v2.internal.hls.playlist.PlaylistFilter;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest2.Chunk2;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest2.QualityLevel;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest2.StreamIndex;
import com.obmelia.drmagent.v2.internal.pool.ObjectPool;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ListIterator;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Helper class for Smooth Streaming activities.
 */
public final class SmoothStreamingHelper {
	
	/**
	 * Cache for Matcher objects, cleared when a master playlist is built.
	 */
	private static HashMap<String, Matcher> matcherCache = new HashMap<String, Matcher>();

	/** Media segment instance reused for every entry of a variant playlist */
	public static MediaSegment playlistWriter;
	
	
	/**
	 * Builds easy to parse fragment path.
	 *
	 * @param videoBitrate
	 * @param chunkIndex
	 * @param segmentIndex
	 * @param chunkCount
	 *		for the segment
	 * @param targetChunkCount
	 * @return
	 */
	public static String buildFragmentPath(final int videoBitrate, final long chunkIndex, final int segmentIndex,
			final int chunkCount, final int targetChunkCount) {
		
		// Clamp the last segment of a fixed-length stream so it never claims chunks past the end.
		// For example, segmentIndex 18, chunkCount 5 and targetChunkCount 20 give 2. A
		// targetChunkCount of 0 (live) keeps chunkCount unchanged.
		final int chunkCountAtEnd;
		if (targetChunkCount > 0 && segmentIndex + chunkCount > targetChunkCount) {
			chunkCountAtEnd = targetChunkCount - segmentIndex;
		} else {
			chunkCountAtEnd = chunkCount;
		}
		
		StringBuilder result;
		result = new StringBuilder(70);
		result.setLength(0);
		
		// The path has five numeric fields separated by '/'. Any parser of these paths depends on
		// this field order.
		return result.append("/ts/").append(videoBitrate)
				.append('/').append(chunkIndex)
				.append('/').append(segmentIndex)
				.append('/').append(chunkCountAtEnd)
				.append('/').append(targetChunkCount)
				.toString();
	}
	
	
	
	
	/**
	 * Finds a chunk matching the specified timestamp, within the specified list of chunks.
	 * <p>
	 * Basically, this finds a chunk such that timestamp is at least chunk.timestamp and
	 * lower than chunk.timestamp + chunk.duration. Failing that, an exception is thrown.
	 *
	 * @param chunks
	 * @param timestamp
	 * @return
	 */
	public static SmoothStreamingManifest2.Chunk2 findChunkAt(final List<SmoothStreamingManifest2.Chunk2> chunks, final long timestamp) {
		
		// This is a linear scan, so the first matching chunk wins if chunks overlap. An empty list
		// always ends in the exception below.
		for (final Chunk2 chunk : chunks) {
			if (chunk.startTime <= timestamp && timestamp < chunk.startTime + chunk.duration) { // Start inclusive, end exclusive
				return chunk;
			}
		}
		
		DRMUtilities.logError("SmoothStreamingHelper", "Could not find a matching chunk for timestamp " + timestamp);
		
		throw new DRMAgentException("Could not find a matching chunk for timestamp " + timestamp);
	}
	
	
	/**
	 * Resolves a fragment URL from the specified base URL and stream path.
	 * @param baseUrlRef
	 * @param streamPath
	 * @param qualityLevel
	 * @param fragmentStartTime
	 * @param fragmentId
	 * @return
	 */
	public static URL resolveFragmentUrl(final URL baseUrlRef, final String streamPath,
			final QualityLevel qualityLevel, final long fragmentStartTime, final int fragmentId) {
		try {
			
			// Resolving "." drops the last path element of the manifest URL, so fragments resolve
			// against its directory.
			final URI baseUri = baseUrlRef.toURI().resolve(".");
			
			// Spaces are escaped after expansion, because substituted values and the template
			// itself may contain them and URI resolution rejects raw spaces.
			final String expandedStreamPath = expandUrlTemplate(streamPath, qualityLevel,
					fragmentStartTime, fragmentId).replaceAll(" ", "%20");
			
			return new URL(baseUri.resolve(expandedStreamPath).toString());
			
		} catch (final Exception ex) {
			DRMUtilities.logError("SmoothStreamingHelper", "Error constructing fragment URL: " + ex.getMessage(), ex);
			throw new DRMAgentException("Error constructing fragment URL: "
					+ ex.getMessage() + "streamPath=" + streamPath + "qualityLevel=" + qualityLevel,
					ex);
		}
	}
	
	
	/**
	 * Expands the specified URL template into the fully resolved URL.
	 *
	 * @param urlTemplate
	 *		the URL template
	 * @param qualityLevel
	 *		the current quality level being used
	 * @param startTime
	 *		the chunk start time
	 * @param chunkId
	 *		the chunk ID
	 */
	public static String expandUrlTemplate(final String urlTemplate, final QualityLevel qualityLevel,
			final long startTime, final int chunkId) {
		
		// Support for the following entities:
		//
		// {bitrate}
		// {Bitrate}
		// {start time}
		// {start_time}
		// {CustomAttributes}
		// {chunk id}
		// {chunk_id}
		
		// Prepare and perform URL expansions
		final String expandedUrl = urlTemplate.replace("{bitrate}", Integer.toString(qualityLevel.getBitrate()))
				.replace("{Bitrate}", Integer.toString(qualityLevel.getBitrate()))
				.replace("{start time}", Long.toString(startTime))
				.replace("{start_time}", Long.toString(startTime))
				.replace("{chunk id}", Integer.toString(chunkId))
				.replace("{chunk_id}", Integer.toString(chunkId));
		
		// Prepare specific 'custom attributes' replacement
		final StringBuilder customAttributesStringBuilder = new StringBuilder();
		// Pairs are joined as key=value and separated by commas, in the map's iteration order.
		// With no custom attributes the placeholder is replaced by an empty string.
		final Map<String, String> customAttributes = qualityLevel.getCustomAttributes();
		if (customAttributes != null) {
			for (final Iterator<Map.Entry<String, String>> iterator = customAttributes.entrySet().iterator();
					iterator.hasNext();) {
				final Map.Entry<String, String> entry = iterator.next();
				customAttributesStringBuilder.append(String.format("%s=%s", entry.getKey(), entry.getValue()));
				if (iterator.hasNext()) {
					customAttributesStringBuilder.append(",");
				}
			}
		}
		final String customAttributesString = customAttributesStringBuilder.toString();
		return customAttributesString != null ? expandedUrl.replace("{CustomAttributes}", customAttributesString)
				: expandedUrl;
	}
	
	
	/**
	 * Parses a {@link StreamTarget} and returns it.
	 *
	 * @param targetString
	 */
	public static StreamTarget parseTarget(final String targetString) {
		
		// All fields stay -1 until the match succeeds. The method throws rather than returning a
		// partly filled target.
		final StreamTarget target = new StreamTarget();
		
		// Obtain a Matcher from the pool
		final Matcher matcher = (Matcher) ObjectPool.getTargetMatcherPool().acquire(targetString);
		
		// The Matcher is borrowed from a shared pool, so it must be released on every path,
		// including the exception paths.
		try {
			
			// No target? Bail.
			if (!matcher.matches()) {
				DRMUtilities.logError("SmoothStreamingHelper", "No match for target " + targetString);
				throw new DRMAgentException("Non matching target: " + targetString);
			}
			
			// Groups 1 to 5 are read as streamIndex, timestamp, segmentIndex, chunkIndex and
			// chunkCount, in that order. A value out of range makes the parse throw
			// NumberFormatException.
			target.streamIndex = Integer.parseInt(matcher.group(1));
			target.timestamp = Long.parseLong(matcher.group(2));
			target.segmentIndex = Integer.parseInt(matcher.group(3));
			target.chunkIndex = Integer.parseInt(matcher.group(4));
			target.chunkCount = Integer.parseInt(matcher.group(5));
			// Keeping the original string means buildPath() returns it as is, without rebuilding
			// it.
			target.text = targetString;
			
		} finally {
			// Release the Matcher into the pool again
			ObjectPool.getTargetMatcherPool().release(matcher);
		}
		
		return target;
	}
	
	
	
	/**
	 * Creates a stream target instance.
	 *
	 * @param streamIndex
	 * @param timestamp
	 * @param segmentIndex
	 * @param chunkIndex
	 * @param chunkCount
	 * @return
	 */
	public static StreamTarget createTarget(final int streamIndex, final long timestamp,
			final int segmentIndex, final int chunkIndex, final int chunkCount) {
		
		final StreamTarget target = new StreamTarget();
		target.streamIndex = streamIndex;
		target.timestamp = timestamp;
		target.segmentIndex = segmentIndex;
		target.chunkIndex = chunkIndex;
		target.chunkCount = chunkCount;
		
		return target;
	}
	
	
	/**
	 * Plain value holder. A value of -1 in any field means the field was never set.
	 */
	public static final class StreamTarget {
		
		public int streamIndex = -1;
		
		public long timestamp = -1L;
		
		public int segmentIndex = -1;
		
		public int chunkIndex = -1;
		
		public int chunkCount = -1;
		
		/**
		 * Lazy-prepared target path string.
		 */
		private String text;
		
		/**
		 * Builds the fragment path from fields values.
		 */
		public final String buildPath() {
			// The path is built once and then cached. Changing a field after the first call does
			// not change the returned path.
			if (this.text == null) {
				this.text = buildFragmentPath(streamIndex, timestamp, segmentIndex, chunkIndex, chunkCount);
			}
			
			return this.text;
		}
	}
	
	
	/**
	 * Generates an HLS master playlist from the specified manifest
	 *
	 * @param compatibilityMode
	 * @param actualToRealBitrateRatio
	 * @param manifest
	 * @param qualityLevels
	 * @return
	 */
	public static String buildMasterPlaylist(final boolean compatibilityMode,
			final float actualToRealBitrateRatio, final SmoothStreamingManifest2 manifest, final List<VideoQualityLevel> qualityLevels) {
		
		// Clearing the cache here means entries never outlive one master playlist build.
		matcherCache.clear();
		
		// The quality levels we will return to the player
		final List<QualityLevel> selectedQualityLevels;
		
		// If a list of selected video quality levels is available, then we must keep
		// the manifest quality levels that are part of it.
		final List<QualityLevel> manifestQualityLevels = manifest.getVideoQualityLevels();
		
		// Each selected level keeps only the first manifest level with an equal bitrate. The
		// output follows the order of the selection, not the order of the manifest.
		if (qualityLevels != null && !qualityLevels.isEmpty()) {
			
			selectedQualityLevels = new ArrayList<QualityLevel>();
			
			// Only keep the manifest quality levels matching a selected video quality level
			for (final VideoQualityLevel qualityLevel : qualityLevels) {
				
				final Iterator<QualityLevel> it = manifestQualityLevels.iterator();
				boolean found = false;
				while (it.hasNext() && !found) {
					final QualityLevel manifestQualityLevel = it.next();
					if (qualityLevel.mBitRate == manifestQualityLevel.getBitrate().intValue()) {
						DRMUtilities.logDebug("SmoothStreamingHelper", "Found match for bitrate " + qualityLevel.mBitRate + ", will include in playback");
						selectedQualityLevels.add(manifestQualityLevel);
						found = true;
					}
				}
				
				if (!found) {
					DRMUtilities.logDebug("SmoothStreamingHelper", "No match for for bitrate " + qualityLevel.mBitRate + ", will not include in playback");
				}
			}
		} else {
			DRMUtilities.logDebug("SmoothStreamingHelper", "No selected video quality levels, will simply include all");
			// Without a selection this is the manifest's own list, so an add() below changes that
			// list.
			selectedQualityLevels = manifestQualityLevels;
		}
		
		// Check is there are any bitrates for adaptive playback and if not then throw an error
		// (However, in the case case of audio only, it will not have been added to the list of available
		// qualities so need to check...)
		if (selectedQualityLevels.isEmpty()) {
			// An empty result is accepted only for audio-only content, in which case the default
			// level stands in for the single variant.
			if (!DRMUtilities.isAudioOnly(qualityLevels)) {
				throw new DRMAgentException("All video streams have been filtered out - "
						+ "at least use an audio-only track", DRMError.MEDIA_NO_STREAMS_AVAILABLE);
			} else {
				selectedQualityLevels.add(SmoothStreamingManifest2.defaultQualityLevel);
			}
		}
		// Otherwise if the app has selected the audio only VideoQualityLevel, then make sure
		// the QualityLevel gets included in the list
		else if (qualityLevels != null && qualityLevels.contains(DRMContent.AUDIO_ONLY_VIDEO_QUALITY_LEVEL)) {
			selectedQualityLevels.add(SmoothStreamingManifest2.defaultQualityLevel);
		}
		
		
		// Generate the master playlist.
		final StringBuilder buffer = new StringBuilder(5000);
		
		buffer.append("#EXTM3U").append('\n');
		buffer.append("## Generated by Example Media - world peace!").append('\n');
		
		// The null argument requests the default audio stream. Its first quality level is used
		// only in compatibility mode.
		final StreamIndex audioStreamIndex = manifest.getAudioStream((String) null);
		
		// Provide streams for all the qualities
		for (QualityLevel qualityLevel : selectedQualityLevels) {
			
			final int originalBitRates = qualityLevel.getBitrate();
			
			/*
			 * In compatibility mode the declared BANDWIDTH is the video plus the audio bitrate,
			 * scaled by the specified ratio. The real bitrate is always added in an X param.
			 */
			final int bandwidth;
			// In compatibility mode, BANDWIDTH is (audio + video) times the ratio. For example,
			// (128000 + 1000000) * 0.9 gives 1015200. The cast truncates toward zero.
			if (compatibilityMode) {
				bandwidth = (int) ((((QualityLevel) audioStreamIndex.getQualityLevels().get(0)).getBitrate().intValue()
						+ originalBitRates) * actualToRealBitrateRatio);
			} else {
				bandwidth = originalBitRates;
			}
			
			buffer.append("#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=").append(bandwidth).append('\n');
			// The unscaled bitrate is always written in this tag, so the real value survives the
			// scaling.
			buffer.append("#EXT-X-INSIDE-ACTUAL-BITRATE:").append(originalBitRates).append('\n');
			
			// Append the variant URI
			buffer.append("/p/").append(originalBitRates).append('\n');
		}
		
		return buffer.toString();
	}

	
	
	
	/**
	 * Generates a variant playlist on the specified <code>playlist</code>.
	 * @param manifest
	 * @param requestedBitrate
	 * @param chunkCountPerSegment
	 * @param minimumDuration
	 * @param requestedAudioPath
	 * @param playlist
	 */
	public static void generateVariantPlaylist(final SmoothStreamingManifest2 manifest,
			final int requestedBitrate,
			final int chunkCountPerSegment,
			final int minimumDuration,
			final String requestedAudioPath,
			final PlaylistFilter playlist) {
		
		final boolean generateAudioOnly;
		// A bitrate of 0 or audio-only content selects the audio stream. Otherwise the first video
		// stream is used whatever the requested bitrate.
		if (requestedBitrate == 0 || manifest.isAudioOnly() == true) {
			// A bitrate of 0 requests the audio-only playlist
			generateAudioOnly = true;
		} else {
			generateAudioOnly = false;
		}
		
		if (generateAudioOnly) {
			writeVariantPlaylist(manifest, requestedBitrate, chunkCountPerSegment, minimumDuration,
					requestedAudioPath,
					playlist,
					manifest.getAudioStream(requestedAudioPath), // get audio by specified path, or audio default
					true);
		} else {
			writeVariantPlaylist(manifest, requestedBitrate, chunkCountPerSegment, minimumDuration,
					requestedAudioPath,
					playlist,
					manifest.getFirstVideoStream(),
					false);
		}
	}
	
	/**
	 * Writes an HLS variant playlist for the specified stream.
	 *
	 * @param manifest
	 * @param videoBitrate
	 * @param chunkCountPerSegment
	 * @param liveDuration
	 * 		duration in seconds a live playlist should cover
	 * @param audioPath
	 * @param playlist
	 * @param stream
	 * @param audioOnly
	 */
	private static void writeVariantPlaylist(final SmoothStreamingManifest2 manifest,
			final int videoBitrate, final int chunkCountPerSegment, final int liveDuration,
			final String audioPath,
			final PlaylistFilter playlist,
			final StreamIndex stream,
			final boolean audioOnly) {

		if (DRMUtilities.isDetailLogging()) {
			DRMUtilities.logDebug("SmoothStreamingHelper", "Generating variant playlist");
			DRMUtilities.logDebug("SmoothStreamingHelper", "   Number of Chunks / Segment: %d", chunkCountPerSegment);
			DRMUtilities.logDebug("SmoothStreamingHelper", "   Target Live Duration:       %d", liveDuration);
			DRMUtilities.logDebug("SmoothStreamingHelper", "   Audio Only:                 %s", audioOnly ? "yes" : "no");

			if (!audioOnly) {
				DRMUtilities.logDebug("SmoothStreamingHelper", "   Video Bitrate:              %d", videoBitrate);
			}

			DRMUtilities.logDebug("SmoothStreamingHelper", "   Audio Bitrate:              %s", "<default>");
			DRMUtilities.logDebug("SmoothStreamingHelper", "   Audio Track:                %s", audioPath == null ? "<default>" : audioPath);
		}
		
		// Check how long the playlist takes to generate
		long startTime = System.currentTimeMillis();
		
		final boolean isLive = manifest.isLive();

		// The chunk list must not be empty, because get(0) below would throw. chunkCountPerSegment
		// must be at least 1, or the division below throws.
		final List<Chunk2> chunks = stream.getChunks();

		final int mediaStartIndex = chunks.get(0).index;
		// Snap the start up to a segment boundary. For example, a first index of 7 with 3 chunks
		// per segment gives sequence 2 and remainder 1. The first chunk then moves from 6 to 9 and
		// the sequence becomes 3.
		int mediaSequenceNumber = mediaStartIndex / chunkCountPerSegment;
		final int startRemainder = mediaStartIndex % chunkCountPerSegment;
		int firstChunkIndex = mediaSequenceNumber * chunkCountPerSegment;
		DRMUtilities.logDebug("SmoothStreamingHelper", "New media sequence number set to " + firstChunkIndex);

		// Segments start on a multiple of the chunk count: move on to the next boundary
		if (startRemainder != 0) {
			firstChunkIndex += chunkCountPerSegment;
			mediaSequenceNumber = firstChunkIndex / chunkCountPerSegment;
		}

		final double totalDuration = stream.getTotalDuration();
		final double averageChunkDuration = totalDuration / chunks.size();
		final double targetDuration = stream.getMaxChunkDuration() * chunkCountPerSegment;

		if (DRMUtilities.isDetailLogging()) {
			DRMUtilities.logDebug("SmoothStreamingHelper", "Total duration: " + totalDuration);
			DRMUtilities.logDebug("SmoothStreamingHelper", "Number of chunks: " + chunks.size());
			DRMUtilities.logDebug("SmoothStreamingHelper", "Average Chunk Duration: " + averageChunkDuration);
			DRMUtilities.logDebug("SmoothStreamingHelper", "Max Chunk Duration: " + stream.getMaxChunkDuration());
			DRMUtilities.logDebug("SmoothStreamingHelper", "Target Duration: " + targetDuration);
		}

		// The target duration is rounded up to whole seconds, so no segment is declared longer
		// than it.
		final int actualTargetDuration = (int) Math.ceil(targetDuration);
		final int skippedChunksAtStart = firstChunkIndex - mediaStartIndex;
		DRMUtilities.logDebug("SmoothStreamingHelper", "Actual target duration: " + actualTargetDuration);
		DRMUtilities.logDebug("SmoothStreamingHelper", "Skip %d chunks at the beginning.", skippedChunksAtStart);

		int lastChunkIndex;
		if (isLive) {
			// Leave the trailing partial segment plus one extra segment out of a live playlist
			final int skippedChunksAtEnd = (chunks.size() - skippedChunksAtStart) % chunkCountPerSegment
					+ chunkCountPerSegment;
			DRMUtilities.logDebug("SmoothStreamingHelper", "Skip %d chunks at the end.", skippedChunksAtEnd);

			// The last included index is one less than the index of the chunk found there, so the
			// chunk list must be long enough for this position to exist.
			lastChunkIndex = chunks.get(chunks.size() - (skippedChunksAtEnd - 1) - chunkCountPerSegment).index - 1;

			final int availableSegmentCount = (lastChunkIndex - firstChunkIndex) / chunkCountPerSegment + 1;
			// The live duration is in seconds, and averageChunkDuration must be in the same unit
			// for this count to be meaningful.
			final int requiredSegmentCount = (int) Math.ceil(liveDuration / (chunkCountPerSegment * averageChunkDuration));

			DRMUtilities.logDebug("SmoothStreamingHelper",
					"We need %d segments (of %d chunks each, with an average of %f seconds duration) to cover last %d seconds.",
					requiredSegmentCount, chunkCountPerSegment, averageChunkDuration, liveDuration);

			// Only keep as many segments as needed to cover the live duration
			if (requiredSegmentCount > 0 && requiredSegmentCount < availableSegmentCount) {

				final int extraChunkCount = (availableSegmentCount - requiredSegmentCount) * chunkCountPerSegment;

				DRMUtilities.logDebug("SmoothStreamingHelper", "Have to skip %d extra chunks at the beginning, out of %d",
						extraChunkCount, lastChunkIndex - firstChunkIndex);

				firstChunkIndex += extraChunkCount;
				mediaSequenceNumber = firstChunkIndex / chunkCountPerSegment;
			}

		} else {
			// for VOD, the last chunk is just the last one available
			lastChunkIndex = chunks.get(chunks.size() - 1).index;
		}

		final Object[] logArgs = {
				lastChunkIndex - firstChunkIndex + 1,
				chunks.size(),
				mediaStartIndex,
				firstChunkIndex,
				lastChunkIndex,
		};

		// Initialize playlist with variant data
		playlist.startSegment(manifest.getUrl(), stream.getChunkCount().intValue() * 50);

		// Playlist version 3 allows decimal EXTINF durations, which the "%.3f" format below relies
		// on.
		String.format("#EXT_X_VERSION: %d", 3);
		playlist.writeVersion(3);

		playlist.writeMediaSequence(mediaSequenceNumber);

		playlist.writeTargetDuration(actualTargetDuration);

		final long loopStartTime = System.currentTimeMillis();

		// Live playlists have no fixed chunk count
		final int targetChunkCount = manifest.isLive() ? 0 : stream.getChunkCount().intValue();

		// This single MediaSegment is shared static state. Every field is overwritten before each
		// addMediaSegment call.
		if (playlistWriter == null) {
			playlistWriter = new MediaSegment(manifest.getUrl());
		}

		final Integer timeScale = stream.getTimeScale();

		final ListIterator<Chunk2> iterator = chunks.listIterator();
		int segmentIndex = firstChunkIndex;
		// The iterator is advanced inside the loop as well, so each pass consumes a whole segment
		// of up to chunkCountPerSegment chunks.
		while (iterator.hasNext()) {
			final Chunk2 chunk = iterator.next();
			final int chunkIndex = chunk.index;

			if (chunkIndex < firstChunkIndex) {
				continue;
			}

			if (chunkIndex > lastChunkIndex) {
				break;
			}

			// Gather the chunks making up this segment
			long segmentDuration = chunk.duration;
			int segmentChunkCount;
			// The last segment may hold fewer chunks than requested when the list runs out.
			// segmentIndex then advances by the real count.
			for (segmentChunkCount = 1; iterator.hasNext() && segmentChunkCount < chunkCountPerSegment; segmentChunkCount++) {
				segmentDuration += iterator.next().duration;
			}

			// Durations are in timescale units. For example, 60000000 ticks at a timescale of
			// 10000000 gives 6.0 seconds.
			final double segmentSeconds = (double) segmentDuration / timeScale.intValue();
			final long roundedSeconds = Math.round(segmentSeconds);

			// Locale.US forces a '.' decimal separator, because HLS parsers reject a comma.
			final String extinf = String.format(Locale.US, "#EXTINF:%.3f,", segmentSeconds);

			// The stored duration is rounded to whole seconds, while EXTINF keeps three decimal
			// places.
			playlistWriter.setTotalDuration((float) (int) roundedSeconds);

			// Discontinuities are emitted only for live streams. Only the first chunk of each
			// segment is checked.
			if (isLive && chunk.discontinuity) {
				playlist.writeDiscontinuity();
			}

			final String variantUri = buildFragmentPath(videoBitrate, chunk.startTime.longValue(), segmentIndex,
					segmentChunkCount, targetChunkCount);

			playlistWriter.setUrl((URL) null);

			playlistWriter.setMediaUrlString("http://media.example" + variantUri);

			playlistWriter.setSegmentNumber(segmentIndex / chunkCountPerSegment);

			playlistWriter.setLocation(variantUri);

			playlistWriter.setTag(extinf);

			playlistWriter.setBitRate(videoBitrate);

			playlist.writeMediaSegment(playlistWriter);

			segmentIndex += segmentChunkCount;
		}

		DRMUtilities.logDebug("SmoothStreamingHelper", "Chunk loop iterated in %d ms.",
				System.currentTimeMillis() - loopStartTime);

		// If the video is not live, append an ENDLIST tag
		if (!isLive) {
			// ENDLIST tells the player that a VOD playlist will not grow any further.
			playlist.writeEndList(true, "#EXT-X-ENDLIST");
		}

		// The segment count is ceil(chunks / chunksPerSegment). For example, 20 chunks at 3 per
		// segment gives 7 segments.
		playlist.onPlaylistInfo(videoBitrate, isLive,
				chunkCountPerSegment > 1 ? (chunks.size() - 1) / chunkCountPerSegment + 1 : chunks.size(),
				(int) Math.round(totalDuration));

		// Take note of the time taken to generate this
		DRMUtilities.logDebug("SmoothStreamingHelper", "Variant playlist generated in %d millisecond(s)", System.currentTimeMillis() - startTime);

		// End the playlist, so the filter flushes what it wrote
		playlist.endParse(null);
	}

	/**
	 * Selects the chunk starting at the specified time, followed by at most the specified
	 * number of later chunks.
	 *
	 * @param chunks
	 * @param firstTargetChunkIndex
	 * @param maximumDuration
	 * @return
	 */
	public static List<SmoothStreamingManifest2.Chunk2> selectChunksFromStart(final List<SmoothStreamingManifest2.Chunk2> chunks, final long firstTargetChunkIndex,
			final long maximumDuration) {

		final List<SmoothStreamingManifest2.Chunk2> resultChunks = new ArrayList<SmoothStreamingManifest2.Chunk2>();

		Chunk2 nextChunk;
		int resultSize = 0;
		for (final Iterator<SmoothStreamingManifest2.Chunk2> it = chunks.iterator(); it.hasNext();) {
			nextChunk = it.next();

			// maximumDuration is compared with a count of chunks, not with time. The chunk that
			// matches exactly is added even when the limit has been reached.
			if (nextChunk.startTime == firstTargetChunkIndex) {
				resultChunks.add(nextChunk);
				resultSize++;
			} else if (nextChunk.startTime > firstTargetChunkIndex && resultSize < maximumDuration) {
				resultChunks.add(nextChunk);
				resultSize++;
			}
		}

		return resultChunks;
	}


	/**
	 * Selects the chunks covering the specified duration, starting with the chunk containing
	 * the specified time.
	 *
	 * @param chunks
	 * @param firstTargetChunkTime
	 * @param targetDuration
	 * @return
	 */
	public static List<SmoothStreamingManifest2.Chunk2> selectChunksForDuration(final List<SmoothStreamingManifest2.Chunk2> chunks, final long firstTargetChunkTime, final long targetDuration) {

		long startTime = firstTargetChunkTime;

		// If the first chunk starts within the target window, start from it
		while (chunks.size() > 0 && chunks.get(0).startTime > startTime && chunks.get(0).startTime < startTime + targetDuration) {
			startTime = chunks.get(0).startTime;
		}

		final List<SmoothStreamingManifest2.Chunk2> resultChunks = new ArrayList<SmoothStreamingManifest2.Chunk2>();

		Chunk2 nextChunk;
		boolean consume = false;

		long runningDuration = 0;

		for (final SmoothStreamingManifest2.Chunk2 chunk : chunks) {
			nextChunk = chunk;

			// We found the target chunk
			if (!consume && nextChunk.startTime <= startTime
					&& nextChunk.startTime + nextChunk.duration > startTime) {

				consume = true;

				runningDuration += nextChunk.duration - (startTime - nextChunk.startTime);

				resultChunks.add(nextChunk);
				continue;
			}

			// Skip all chunks before the target
			if (!consume) {
				continue;
			}

			// Consume
			if (runningDuration >= targetDuration) {
				// Enough durations.
				break;
			}

			// Duration
			runningDuration += nextChunk.duration;

			// Take
			resultChunks.add(nextChunk);
		}

		return resultChunks;
	}

	/**
	 * Selects the chunks covering the specified duration from the specified time, starting
	 * one element back in the iterator.
	 *
	 * @param iterator
	 * @param firstTargetChunkIndex
	 * @param maximumDuration
	 * @return
	 */
	public static List<SmoothStreamingManifest2.Chunk2> selectChunksFromIterator(final ListIterator<SmoothStreamingManifest2.Chunk2> iterator,
			final long firstTargetChunkIndex, final long maximumDuration) {

		final List<SmoothStreamingManifest2.Chunk2> resultChunks = new ArrayList<SmoothStreamingManifest2.Chunk2>();

		SmoothStreamingManifest2.Chunk2 nextChunk;

		// Keep state
		long resultDuration = 0L;

		// Stepping back one element lets the chunk just returned by the caller's iterator be
		// considered again.
		if (iterator.hasPrevious()) {
			iterator.previous();
		}

		boolean consume = false;

		while (iterator.hasNext()) {
			nextChunk = iterator.next();

			if (!consume && (nextChunk.startTime <= firstTargetChunkIndex
					|| nextChunk.startTime < firstTargetChunkIndex + maximumDuration)) {
				// Start with the first chunk reaching the target time
				if (nextChunk.startTime + nextChunk.duration > firstTargetChunkIndex) {
					consume = true;

					// This counts only the part of the first chunk at or after the target time.
					// For a chunk ending before the target time this is negative.
					resultDuration += nextChunk.duration - (firstTargetChunkIndex - nextChunk.startTime);

					resultChunks.add(nextChunk);
				}
				continue;
			}

			if (consume) {

				if (resultDuration >= maximumDuration) {
					return resultChunks;
				}

				resultDuration += nextChunk.duration;
				resultChunks.add(nextChunk);
			}

			// This stops the scan once chunks begin after the search window and nothing has been
			// taken yet.
			if (!consume && firstTargetChunkIndex + maximumDuration < nextChunk.startTime) {
				// We went beyond the point
				break;
			}
		}

		return resultChunks;
	}

	/**
	 * Finds the first chunk of the segment containing the given timestamp.
	 *
	 * @param manifest
	 * @param timestamp
	 *		in milliseconds
	 * @param chunkCountPerSegment
	 * @return
	 */
	public static SmoothStreamingManifest2.Chunk2 findChunkForTime(final SmoothStreamingManifest2 manifest, final long timestamp, final int chunkCountPerSegment) {

		final SmoothStreamingManifest2.StreamIndex index;
		if (manifest.isAudioOnly()) {
			index = manifest.getDefaultAudioStream();
		} else {
			index = manifest.getFirstVideoStream();
		}

		final List<SmoothStreamingManifest2.Chunk2> chunkList = index.getChunks();


		// Target time in timescale units (whole seconds only)
		final int timeScale = index.getTimeScale().intValue();
		// Milliseconds are truncated to whole seconds before scaling. For example, 2500 ms at a
		// timescale of 10000000 becomes 20000000 ticks.
		final long targetTargetTick = timeScale * (timestamp / 1000);

		final ListIterator<SmoothStreamingManifest2.Chunk2> chunkIterator = chunkList.listIterator();


		int chunkIndex = 0;

		long lastTime = 0;
		SmoothStreamingManifest2.Chunk2 currentChunk = null;
		// Walk the segments, summing the durations of their chunks
		while (chunkIterator.hasNext()) {
			currentChunk = chunkIterator.next();


			chunkIndex = currentChunk.index;
			long duration = currentChunk.duration;

			// Sum the segment duration in chunk groups that match the playlist layout, so the
			// chunk returned is the first chunk of a segment.
			for (int i = 1; chunkIterator.hasNext() && i < chunkCountPerSegment; i++) {
				final SmoothStreamingManifest2.Chunk2 c = chunkIterator.next();
				duration += c.duration;
			}

			lastTime += duration;


			// The first segment ending after the target tick is the one that contains it. If none
			// qualifies, the first chunk of the last segment is returned. An empty list returns
			// null.
			if (lastTime > targetTargetTick) {
				final Object[] logArgs = new Object[1];
				logArgs[0] = chunkIndex;
				break;
			}


		}

		return currentChunk;

	}

	/**
	 * Builds a list of video {@link VideoQualityLevel}s matching the specified manifest data.
	 * 
	 * @param manifest
	 * @return
	 */
	public static List<VideoQualityLevel> buildQualityLevels(final SmoothStreamingManifest2 manifest) {

		final List<VideoQualityLevel> qualityLevels = new ArrayList<VideoQualityLevel>();

		final List<QualityLevel> manifestQualityLevels = manifest.getVideoQualityLevels();

		for (final QualityLevel manifestQualityLevel : manifestQualityLevels) {

			final String manifestCodec = manifestQualityLevel.getFourCC();
			final VideoCodec codec;
			// FourCC matching ignores case. Any code not listed maps to UNKNOWN rather than being
			// rejected.
			if ("H264".equalsIgnoreCase(manifestCodec)
					|| "X264".equalsIgnoreCase(manifestCodec)
					|| "AVC1".equalsIgnoreCase(manifestCodec)
					|| "DAVC".equalsIgnoreCase(manifestCodec)) {
				codec = VideoCodec.H264;
			} else if ("WVC1".equalsIgnoreCase(manifestCodec)
					|| "WMV3".equalsIgnoreCase(manifestCodec)) {
				codec = VideoCodec.VC1;
			} else {
				codec = VideoCodec.UNKNOWN;
			}

			// A missing bitrate is treated as 0
			final int bitrate = manifestQualityLevel.getBitrate() == null ? 0 :
				manifestQualityLevel.getBitrate();

			// We check if a video quality level with the same bitrate already exists
			boolean found = false;
			// Levels with the same bitrate are merged into one. Later manifest levels only add
			// selectors, and their codec and size are ignored.
			for (VideoQualityLevel videoQualityLevel : qualityLevels) {
				if (videoQualityLevel.mBitRate == bitrate) {
					found = true;
					// The bitrate is already there, only add the selectors
					addSelectors(videoQualityLevel, manifestQualityLevel.getCustomAttributes());
					break;
				}
			}

			if (!found) {
				final int maxWidth = manifestQualityLevel.getMaxWidth() == null ? 0 : manifestQualityLevel.getMaxWidth().intValue();
				final int maxHeight = manifestQualityLevel.getMaxHeight() == null ? 0 : manifestQualityLevel.getMaxHeight().intValue();
				
				// Width or height missing from the manifest is stored as 0.
				final VideoQualityLevel videoQualityLevel = new VideoQualityLevel(codec,
						CodecParser.parseProfile(manifestQualityLevel.getCodecPrivateData()),
						CodecParser.parseLevel(manifestQualityLevel.getCodecPrivateData()),
						bitrate, maxWidth, maxHeight, Collections.<String, String>emptyMap());
				
				// Add the selectors if they exist in the manifest
				addSelectors(videoQualityLevel, manifestQualityLevel.getCustomAttributes());
				qualityLevels.add(videoQualityLevel);
				
			}
		}
		
		// Add audio-only if set within manifest
		if (manifest.isAudioOnly()) {
			qualityLevels.add(DRMContent.AUDIO_ONLY_VIDEO_QUALITY_LEVEL);
		}
		
		return qualityLevels;
	}

	/**
	 * Add selectors to a VideoQualityLevel.
	 * 
	 * @param videoQualityLevel
	 *            The {@link VideoQualityLevel} to modify.
	 * @param selectors
	 *            The selectors as declared in the manifest.
	 */
	private static void addSelectors(final VideoQualityLevel videoQualityLevel, final Map<String, String> selectors) {
		// The selectors map must not be null, or the loop throws.
		for (Iterator<Map.Entry<String, String>> it = selectors.entrySet().iterator(); it.hasNext();) {
			final Map.Entry<String, String> entry = it.next();
			videoQualityLevel.addSelector(entry.getKey(), entry.getValue());
		}
	}


	/**
	 * Returns the quality level with the lowest bitrate.
	 *
	 * @param manifest
	 * @return
	 */
	public static VideoQualityLevel selectLowestQualityLevel(final SmoothStreamingManifest2 manifest) {

		final List<VideoQualityLevel> qualityLevels = buildQualityLevels(manifest);
		// This throws if no quality levels exist. When bitrates are equal, the earlier level wins.
		VideoQualityLevel minimumLevel = qualityLevels.get(0);

		for (VideoQualityLevel nextLevel : qualityLevels) {
			minimumLevel = (minimumLevel.mBitRate <= nextLevel.mBitRate) ? minimumLevel : nextLevel;
		}

		return minimumLevel;
	}

	/**
	 * Returns the quality level with the highest bitrate.
	 *
	 * @param manifest
	 * @return
	 */
	public static VideoQualityLevel selectHighestQualityLevel(final SmoothStreamingManifest2 manifest) {

		final List<VideoQualityLevel> qualityLevels = buildQualityLevels(manifest);
		// This throws if no quality levels exist. When bitrates are equal, the earlier level wins.
		VideoQualityLevel maximumLevel = qualityLevels.get(0);

		for (VideoQualityLevel nextLevel : qualityLevels) {
			maximumLevel = (maximumLevel.mBitRate >= nextLevel.mBitRate) ? maximumLevel : nextLevel;
		}

		return maximumLevel;
	}

	/**
	 * Computes how many chunks make up a segment of the requested duration.
	 *
	 * @param streamIndex
	 * @param secondsPerSegment
	 * @return
	 */
	public static int computeChunksPerSegment(final StreamIndex streamIndex, final Integer secondsPerSegment) {
		double chunkDuration = streamIndex.getMaxChunkDuration();
		
		// In case the manifestStreamIndex does not include a chunk duration then make sure
		// that the duration is not zero as in this case there will be no chunks generated
		if (chunkDuration < 0.1) {
			DRMUtilities.logError("SmoothStreamingHelper", "Warning: Max chunk duration in first video stream is not a sane value: "
					+ chunkDuration);

			chunkDuration = 2.0;
		}
		
		// For example, 10 seconds with 2-second chunks gives 5. A result of 0 or less becomes 1,
		// so a segment always has at least one chunk.
		final int chunksPerSegment = (int) Math.round((float) secondsPerSegment.intValue() / chunkDuration);
		
		// If the duration of the manifestStreamIndex is very short then the number of
		// chunks could come out as 0 which is bad, so in this case make it 1.
		if (chunksPerSegment <= 0) {
			return 1;
		}
		
		return chunksPerSegment;
	}
	
	
	public static void configureForPlayer(final PlayerType playerType, final SmoothStreamingManifest2 manifest) {
		
		// Restrict the manifest to the codecs supported by the player
		switch(playerType) {
			
			case EXOPLAYER:
			case NXP_LIFEVIBES:
			case ANDROID_NATIVE:
				// Codec filters are applied right away, so the manifest's stream lists are
				// narrowed before any playlist is built.
				manifest.setSupportedVideoCodecs(new String[]{"H264", "AVC1"});
				manifest.setSupportedAudioCodecs("dtse", "AACL", "AACH", "MP4A", "EC-3", "AC-3");
				manifest.applyCodecFilters();
				break;
			
			case NEXPLAYER:
				manifest.setSupportedVideoCodecs(new String[]{"H264", "AVC1", "WVC1"});
				manifest.setSupportedAudioCodecs("dtse", "AACL", "AACH", "MP4A", "EC-3");
				manifest.applyCodecFilters();
				break;
			
			default:
				// Any player type not listed is rejected as a configuration error.
				throw new DRMAgentException("Unhandled player type: " + DRMUtilities.getMediaPlayerType(),
						DRMError.INVALID_CONFIGURATION_PARAMETER);
		}
	}
	
}
