package com.obmelia.drmagent.v2.internal.download.smoothstreaming;

import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContent.AudioTrack;
import com.obmelia.drmagent.v2.DRMContent.SubtitleTrack;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.cache.CacheManager2;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.CachedAudioTrack;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.CachedChunk;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.CachedSubtitleTrack;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.CachedVideoTrack;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.HttpPartTarget;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.PartTarget;
import com.obmelia.drmagent.v2.internal.download.CacheLookup;
import com.obmelia.drmagent.v2.internal.download.DownloadRequest;
import com.obmelia.drmagent.v2.internal.download.HttpFragmentFetcher;
import com.obmelia.drmagent.v2.internal.download.DownloadAndPlayHelper.SegmentListener;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest2;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest2.Chunk2;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest2.QualityLevel;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest2.StreamIndex;
import com.obmelia.drmagent.v2.internal.util.Preconditions2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public final class SmoothStreamingDownloadPlanner extends CacheLookup {
	
	public static String TAG = "SmoothStreamingDownloadHelper";
	
	@Override
	protected String buildCacheKey(DownloadRequest request_) {
		// download request for a manifest will contain the URL to the manifest
		SmoothStreamingDownloadRequest request = (SmoothStreamingDownloadRequest)request_;
		
		final String manifestUrl = request.manifest.getUrl().toString();
		return CacheManager2.cacheKey(manifestUrl);
	}

	@Override
	public CachedMediaInfo loadEntry(DownloadRequest request_) throws IOException {
		final SmoothStreamingDownloadRequest request = (SmoothStreamingDownloadRequest)request_;
		final SmoothStreamingManifest2 manifest = request.manifest;
		final int chunksPerSegment = request.chunksPerSegment;
		
		// first, create a CachedMediaInfo
		final String manifestUrl = manifest.getUrl().toString();
		final String cacheKey = CacheManager2.cacheKey(manifestUrl);
		final CachedMediaInfo cachedMediaInfo = CacheManager2.createMediaInfo(cacheKey, manifest.getUrl());
		
		// if only audio track is to be prepared, the audio stream
		// provides the time base instead of the video stream
		boolean audioOnlyPositionFlag = false;
		if (request.videoQualityLevel == DRMContent.AUDIO_ONLY_VIDEO_QUALITY_LEVEL) {
			DRMUtilities.logDebug(TAG, "Detected audio-only video quality level, will prepare only audio for download");
			audioOnlyPositionFlag = true;
		}
		
		SmoothStreamingManifest2.StreamIndex videoStream;
		if (audioOnlyPositionFlag) {
			videoStream = manifest.getFirstAudioStream();
		} else {
			videoStream = manifest.getFirstVideoStream();
		}
		
		// next, create a track for the video
		final CachedVideoTrack cachedVideoTrack;
		{
			// The tick division is done in long arithmetic before the cast, so the length is
			// truncated to whole seconds; e.g. 12,345,000,000 ticks at timescale 10,000,000 gives
			// 1234.0, not 1234.5.
			final float videoLengthSec = (float)(videoStream.getTotalTicks() / videoStream.getTimeScale().intValue());
			cachedVideoTrack = new CachedVideoTrack(request.videoQualityLevel, videoLengthSec);
			cachedMediaInfo.setVideoTrack(cachedVideoTrack);
		}
		
		// create a map for audio tracks
		final Map<AudioTrack, CachedAudioTrack> audioTracks = new HashMap<AudioTrack, CachedMediaInfo.CachedAudioTrack>();
		cachedMediaInfo.setAudioTracks(audioTracks);
		
		// store the track list cursors here
		class TrackCursor {
			AudioTrack track;
			ListIterator<Chunk2> iterator;
		}
		final Map<AudioTrack, TrackCursor> cursors = new HashMap<AudioTrack, TrackCursor>();
		
		// create a map for subtitle tracks
		final Map<SubtitleTrack, CachedSubtitleTrack> subtitleTracks = new HashMap<SubtitleTrack, CachedMediaInfo.CachedSubtitleTrack>();
		cachedMediaInfo.setSubtitleTracks(subtitleTracks);
		
		// store the subtitle track cursors here
		final Map<SubtitleTrack, TrackCursor> subtitleCursors = new HashMap<SubtitleTrack, TrackCursor>();
		
		// next, walk through the video chunk list
		final long t0 = System.currentTimeMillis();
		{
			final List<Chunk2> chunks = videoStream.getChunks();
			
			// Assumes the time-base stream has at least one chunk; an empty list throws here.
			int chunkIndexWithinVideo = chunks.get(0).getIndex();
			
			// Display verbose messages if they are enabled
			if (DRMUtilities.isDetailLogging()) {
				final double totalDur = videoStream.getDurationSeconds();
				DRMUtilities.logDebug(TAG, "Total duration: " + totalDur);
				DRMUtilities.logDebug(TAG, "Number of chunks: " + chunks.size());
				// get average chunk duration
				DRMUtilities.logDebug(TAG, "Average Chunk Duration: " + (totalDur / chunks.size()));
				DRMUtilities.logDebug(TAG, "Max Chunk Duration: " + videoStream.getMaxChunkSeconds());
				DRMUtilities.logDebug(TAG, "Target Duration: " + (videoStream.getMaxChunkSeconds() * chunksPerSegment));
			}
			
			final int actualTargetDuration = (int)Math.ceil(videoStream.getMaxChunkSeconds() * chunksPerSegment);
			DRMUtilities.logDebug(TAG, "Actual target duration: " + actualTargetDuration);

			// walk through the segments
			System.currentTimeMillis();
			final Integer timeScale = videoStream.getTimeScale();
			
			for (ListIterator<Chunk2> it = chunks.listIterator(); it.hasNext();) {
				Chunk2 ck = it.next();

				// build a list of chunks within current segment
				long n = ck.getDuration();
				List<Chunk2> chunkList = new ArrayList<Chunk2>();
				
				chunkList.add(ck);
				int i = 1;
				// Groups up to chunksPerSegment chunks; the last group may be shorter when the
				// chunk count is not a multiple, and chunkInc records the real count consumed.
				while (it.hasNext() && i < chunksPerSegment) {
					final Chunk2 nextChunk = it.next();
					n += nextChunk.getDuration();

					chunkList.add(nextChunk);
					i++;
				}
				final int chunkInc = i; // how many chunks we have consumed
				
				// Segment index is the first chunk's index divided by chunksPerSegment; with 3 per
				// segment and the first chunk at index 0, chunks 0-2 form segment 0 and chunks 3-5
				// form segment 1. A first chunk index that is not a multiple of chunksPerSegment
				// shifts segments off these boundaries.
				final int segmentIndex = chunkIndexWithinVideo / chunksPerSegment;
				// Duration in seconds of the whole group; e.g. three chunks of 20,000,000 ticks at
				// timescale 10,000,000 give 6.0.
				final float duration = (float)n / timeScale.intValue();
				
			    // =========== VIDEO TRACK PROCESSING
				
				// create a chunk at the video level
				final String segmentCacheName;
				{
					// Every track's chunk for this segment shares this cache name, so audio, video
					// and subtitle entries line up by segment.
					final String segmentName = "GET: " + segmentIndex;
					segmentCacheName = CacheManager2.buildKey(manifest.getUrl().toString(), segmentName, null);
				}
				
				{
					final CachedChunk cachedChunk = new CachedChunk(cachedVideoTrack);
					
					cachedChunk.complete = false;
					cachedChunk.index = segmentIndex;
					cachedChunk.duration = duration;
					cachedChunk.name = segmentCacheName;

					// build the segment manifest
					if (!audioOnlyPositionFlag) {
						final QualityLevel videoQualityLevel = manifest.findQualityLevel(request.videoQualityLevel.mBitRate, null, null);
						addSegments(manifest, videoStream, videoQualityLevel, chunkList, cachedChunk);
					}
					
					cachedVideoTrack.addChunk(cachedChunk);
				}
				
				// add audio tracks
				for (AudioTrack audioTrack : request.audioTracks) {
					
					// find the appropriate audio stream
					String trackName = null;
					// Default and single tracks are looked up with a null name.
					if (audioTrack.equals(DRMContent.DEFAULT_AUDIO_TRACK) || audioTrack.equals(DRMContent.SINGLE_AUDIO_TRACK)) {
						trackName = null;
					} else {
						trackName = audioTrack.mName;
					}
					final StreamIndex audioStream = manifest.findAudioStream(trackName);
					
					CachedAudioTrack targetAudioTrack = audioTracks.get(audioTrack);
					if (targetAudioTrack == null) {
						targetAudioTrack = new CachedAudioTrack(audioTrack);
						audioTracks.put(audioTrack, targetAudioTrack);
					}
					
					final CachedChunk cachedChunk = new CachedChunk(targetAudioTrack);
					
					cachedChunk.complete = false;
					cachedChunk.index = segmentIndex;
					cachedChunk.duration = duration;
					cachedChunk.name = segmentCacheName;
					
					// fill cachedChunk with all URLs for this audioChunk
					{
						// find or create the chunk cursor of this track
						TrackCursor cursor = cursors.get(audioTrack);
						if (cursor == null) {
							cursor = new TrackCursor();
							cursors.put(audioTrack, cursor);
							
							cursor.track = audioTrack;
							cursor.iterator = audioStream.getChunks().listIterator();
						}
						
						// Takes the audio chunks that fall within this segment's start time and
						// tick span; audio chunk boundaries need not match video ones.
						final List<Chunk2> audioChunks = SmoothStreamingHelper.selectChunksFromIterator(cursor.iterator, ck.getStartTime(), n);
						final QualityLevel audioQualityLevel = manifest.findQualityLevelInTrack(trackName, 0);
						
						addSegments(manifest, audioStream, audioQualityLevel, audioChunks, cachedChunk);
					}
					
					// =========== AUDIO TRACK PROCESSING
					targetAudioTrack.addChunk(cachedChunk);
				}
				
				// add subtitle tracks
				if (request.subtitleTracks != null) {
					for (SubtitleTrack subtitleTrack : request.subtitleTracks) {
						
						// find the appropriate subtitle stream
						CachedSubtitleTrack targetSubtitleTrack = subtitleTracks.get(subtitleTrack);
						if (targetSubtitleTrack == null) {
							targetSubtitleTrack = new CachedSubtitleTrack(subtitleTrack);
							subtitleTracks.put(subtitleTrack, targetSubtitleTrack);
						}
						
						final StreamIndex subtitleStream = manifest.findVideoStream(subtitleTrack.mName);
						
						// find or create the chunk cursor of this track
						TrackCursor cursor = subtitleCursors.get(subtitleTrack);
						if (cursor == null) {
							cursor = new TrackCursor();
							subtitleCursors.put(subtitleTrack, cursor);
							
							cursor.iterator = subtitleStream.getChunks().listIterator();
						}
						
						// Takes the subtitle chunks that fall within this segment's start time and
						// tick span; subtitle chunk boundaries need not match video ones.
						{
							final List<Chunk2> subtitleChunks = SmoothStreamingHelper.selectChunksFromIterator(cursor.iterator, ck.getStartTime(), n);
							if (!subtitleChunks.isEmpty()) {
								final CachedChunk cachedChunk = new CachedChunk(targetSubtitleTrack);
								
								cachedChunk.complete = false;
								cachedChunk.index = segmentIndex;
								cachedChunk.duration = duration;
								cachedChunk.name = segmentCacheName;
								
								{
									final QualityLevel subtitleQualityLevel = (QualityLevel)subtitleStream.getQualityLevels().get(0);
									addSegments(manifest, subtitleStream, subtitleQualityLevel, subtitleChunks, cachedChunk);
								}
								
								// =========== SUBTITLE TRACK PROCESSING
								targetSubtitleTrack.addChunk(cachedChunk);
							}
						}
					}
				}
				
			    // =========== MOTHER LOOP ADVANCEMENT
				
				chunkIndexWithinVideo += chunkInc;
			}
		}

		// append leftover audio chunks to the last segment of their track
		for (TrackCursor cursor : cursors.values()) {
			if (cursor.iterator.hasNext()) {
				final AudioTrack audioTrack = cursor.track;
				final CachedAudioTrack cachedTrack = audioTracks.get(audioTrack);

				final List<Chunk2> remainingChunkList = new ArrayList<Chunk2>();
				while (cursor.iterator.hasNext()) {
					remainingChunkList.add(cursor.iterator.next());
				}
				
				String trackName = null;
				if (audioTrack.equals(DRMContent.DEFAULT_AUDIO_TRACK) || audioTrack.equals(DRMContent.SINGLE_AUDIO_TRACK)) {
					trackName = null;
				} else {
					trackName = audioTrack.mName;
				}
				final StreamIndex audioStream = manifest.findAudioStream(trackName);
				final QualityLevel audioQualityLevel = manifest.findQualityLevelInTrack(trackName, 0);
				
				// append audio segments to the manifest
				addSegments(manifest, audioStream, audioQualityLevel, remainingChunkList, (CachedChunk)cachedTrack.getChunks().get(cachedTrack.getChunks().size() - 1));
			}
		}
		
		// sanity check to ensure no leftovers
		for (TrackCursor cursor : cursors.values()) {
			// After the append above every audio cursor must be exhausted; this fails only if the
			// loop missed one.
			Preconditions2.checkArgument(!cursor.iterator.hasNext());
		}
		
		for (TrackCursor cursor : subtitleCursors.values()) {
			// Subtitle cursors are drained by segment time, so subtitle chunks past the last segment
			// make this check fail.
			Preconditions2.checkArgument(!cursor.iterator.hasNext());
		}
		
		// and we're done
		final long t1 = System.currentTimeMillis();
		DRMUtilities.logDebug(TAG, "SmoothStreaming manifest processed in %d millisecond(s)", t1 - t0);
		
		return cachedMediaInfo;
	}

	/**
	 * Appends one HTTP part per chunk to cachedChunk, keeping any parts already there; the
	 * leftover-audio path relies on this to extend the last chunk.
	 */
	private static void addSegments(SmoothStreamingManifest2 manifest, StreamIndex streamIndex, QualityLevel qualityLevel, List<Chunk2> chunks, CachedChunk cachedChunk) {
		final List<PartTarget> parts;
		if (cachedChunk.parts == null) {
			parts = new ArrayList<PartTarget>();
		} else {
			parts = cachedChunk.parts;
		}
		
		for (Chunk2 segment : chunks) {
			// Each fragment URL is built from the effective manifest URL, which may differ from
			// the manifest URL used for cache keys.
			final String chunkUrl = SmoothStreamingHelper.resolveFragmentUrl(manifest.getEffectiveUrl(), streamIndex.getUrl(), qualityLevel, segment.getStartTime().longValue(), segment.getIndex().intValue()).toString();
			
			final HttpPartTarget part = new HttpPartTarget();

			final String segmentName = "GET: " + chunkUrl;
			// Part cache names are keyed by the original manifest URL so they stay in the same
			// cache entry as the segments.
			final String cacheName = CacheManager2.buildKey(manifest.getUrl().toString(), segmentName, null);
			
			part.chunk = cachedChunk;
			part.cacheName = cacheName;
			part.target = chunkUrl;
			
			parts.add(part);
		}
		
		// we're done appending, substitute it with the new list
		cachedChunk.parts = parts;
	}

	@Override
	public SegmentListener openSession(DownloadRequest request_) {
		// use the basic methods to download
		return new HttpFragmentFetcher();
	}

}
