package com.obmelia.drmagent.v2.internal.nativeplayer.smooth;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMHeaderInfo;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.bandwidth.BandwidthCalculator;
import com.obmelia.drmagent.v2.internal.bandwidth.BandwidthMonitorStatistics;
import com.obmelia.drmagent.v2.internal.bandwidth.BandwidthSegmentAverage;
import com.obmelia.drmagent.v2.internal.media.SubtitleFactory;
import com.obmelia.drmagent.v2.internal.media.SubtitleParser2;
import com.obmelia.drmagent.v2.internal.pool.ObjectPool;
import com.obmelia.drmagent.v2.internal.nativeplayer.DataChunk;
import com.obmelia.drmagent.v2.internal.nativeplayer.TSSegmentInfo;
import com.obmelia.drmagent.v2.qos.QOSInfo;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SmoothStreamingSegmentator
{
    /* Start of properties to manage headers, cache and downloads */

    /**
     * Cache timeframe duration value (in seconds).
     */
    private int lookahead;

    /**
     * The URL of the source manifest (or SMIL).
     */
    private URL manifestUrl;

    /**
     * The ordered list of available bitrates from the manifest.
     */
    private List<Integer> bitrates;

    /**
     * The manifest.
     */
    private SmoothStreamingManifest2 manifest;

    /**
     * The headers parsed from the returned content header (one per track - Audio, Video, Subtitle).
     */
    private List<DRMHeaderInfo> drmHeaders;

    /**
     * The video quality level the segmentator is locked to.
     */
    private DRMContent.VideoQualityLevel videoQualityLevel;

    /**
     * the cache used to store and read segments
     */
    private SegmentCache cache = new SegmentCache();

    /**
     * the background cache thread
     */
    private CacheFeeder prefetchThread;

    /**
     * the download thread
     */
    private SmoothStreamingThread downloadThread;

    /**
     * signals if the segmentator is performing a force locked (sticky) quality
     * level caching mode which will bypass the throughput-based cache.
     */
    private boolean videoLocked = false;

    /**
     * Set once the segmentator has been started.
     */
    private boolean started;

    /**
     * Subtitle track to use.
     */
    private DRMContent.SubtitleTrack subtitleTrack = DRMContent.NO_SUBTITLE_TRACK;

    /**
     * Parent content containing the MediaPlayer.
     */
    DRMContentImpl content;

    /**
     * Statistics for cache hits.
     */
    private int cacheHits = 0;

    /**
     * Statistics for cache misses.
     */
    private int cacheMisses = 0;

    /**
     * Statistics for bitrate adaptation switches.
     */
    private int bitrateSwitches = 0;

    /**
     * Statistics for wait call successes
     */
    private int successfulWaits = 0;

    /**
     * Statistics for wait calls that timed out without a segment.
     */
    private int uselessWaits = 0;

    /**
     * Statistics for wait call exceptons.
     */
    private int errorWaits = 0;

    /**
     * Statistics for wait call interruptions.
     */
    private int interruptedWaits = 0;

    /**
     * Statistics for wait calls that took too long.
     */
    private int tooLongWaits;

    /**
     * Statistics for segments downloaded by segmentator (not cache thread).
     */
    private int ownDownloads = 0;

    /**
     * Statistics for requests that beat the cache thread to a segment.
     */
    private int cacheBeats = 0;

    /* End of properties to manage headers, cache and downloads */

    /**
     * responsible for calculating the throughput
     */
    private BandwidthCalculator throughput = new BandwidthCalculator();

    /**
     * the throughput rate from the last chunk download
     */
    private AtomicInteger lastThroughput = new AtomicInteger(0);

    /**
     * the shut down state
     */
    private boolean shutDown = true;

    /**
     * adjusts the values from bandwidth calculations
     */
    private float bandwidthMargin = 1.05f;

    /**
     * The audio track to use.
     */
    private DRMContent.AudioTrack audioTrack;

    /**
     * The audio quality level to use.
     */
    private DRMContent.AudioQualityLevel audioQualityLevel;

    /**
     * The selector type to use.
     */
    private String selectorType = null;

    /**
     * The selector value to use.
     */
    private String selectorValue = null;

    /**
     * Service responsible for executing the download of chunks.
     */
    private ExecutorService executor;

    /**
     * Request block which gets sent to native land to be muxed when possible.
     */
    private MuxSegmentRequest muxRequest;

    /**
     * Retries.
     */
    private int chunkRetries = 3;

    /**
     * Percent of the segment chunks that should be downloaded concurrently.
     */
    private int downloadThreadPercent = 50;

    /**
     * Transient list of chunks to be filled with proper data and sent to mux in native land.
     */
    private List<DataChunk> videoDataChunks = new ArrayList<DataChunk>();

    /**
     * Transient list of chunks to be filled with proper data and sent to mux in native land.
     */
    private List<DataChunk> audioDataChunks = new ArrayList<DataChunk>();

    /**
     * Used to provide exclusive access to the mux operation.
     */
    private Lock muxLock = new ReentrantLock();

    public static final class SegmentInfo
    {
        public static final class SegmentPart
        {
            URL url;
            SmoothStreamingManifest2.Chunk2 chunk;
        }

        int index;
        long videoStartTimestamp;
        String targetName;
        URL url;
        List<DRMHeaderInfo> handles;
        boolean audioOnly;
        byte[] videoPrivateData;
        int videoBitRate;
        List<SegmentPart> videoParts = new ArrayList<SegmentPart>();
        List<SegmentPart> audioParts = new ArrayList<SegmentPart>();
        List<SegmentPart> textParts = new ArrayList<SegmentPart>();

        long audioStartTimestamp;
        byte[] audioPrivateData;
        String language;

        public SegmentInfo()
        {
        }

        /**
         * Provides the native handle of the first known header.
         *
         * @return the handle, or 0 when no header is known
         */
        public final long getHandle()
        {
            // 0 means no native handle.
            long handle = 0;

            if (handles != null && handles.size() > 0)
            {
                DRMHeaderInfo headerInfo = handles.get(0);
                handle = headerInfo.getNativeHandlePointer();
            }

            return handle;
        }

        @Override
        public final String toString()
        {
            return "SegmentInfo{" + "audioOnly=" + audioOnly +
                    "audioPrivateData=" + audioPrivateData + ", handles=" + handles +
                    ", videoSegmentInfoParts=" + videoParts +
                    ", audioSegmentInfoParts=" + audioParts +
                    ", textSegmentInfoParts=" + textParts +
                    ", videoStartTimeStamp=" + this.videoStartTimestamp +
                    ", audioStartTimeStamp=" + this.audioStartTimestamp + ", index=" + this.index +
                    ", videoPrivateData=" + videoPrivateData + ", url=" + this.url +
                    ", videoBitRate=" + this.videoBitRate +
                    '}';
        }
    }

    public SmoothStreamingSegmentator(List<DRMHeaderInfo> headersList, URL url,
            SmoothStreamingManifest2 manifest, DRMContentImpl content)
    {
        this.manifestUrl = url;
        this.drmHeaders = headersList;
        this.manifest = manifest;
        this.content = content;

        executor = Executors.newFixedThreadPool(10);

        muxRequest = new MuxSegmentRequest();
    }

    /**
     * Returns the smooth streaming manifest
     *
     * @return the manifest
     */
    public final SmoothStreamingManifest2 getManifest()
    {
        return this.manifest;
    }

    /**
     * Sets the bitrate associated with this segment stream.
     *
     * @param bitrates the bitrates
     */
    public final void setBitrates(final List<Integer> bitrates)
    {
        this.bitrates = bitrates;
        // The list passed in is sorted in place and kept by reference, not copied.
        Collections.sort(this.bitrates);
    }

    /**
     * Sets the percent of download threads relative to chunk count.
     *
     * @param value percentage
     */
    public final void setDownloadThreadPercent(final int value)
    {
        this.downloadThreadPercent = value;
    }

    /**
     * Sets the number of retries.
     *
     * @param value retry count
     */
    public final void setChunkRetries(final int value)
    {
        this.chunkRetries = value;
    }

    /**
     * Sets the cache size (how many segments max do we hold in cache for future use?).
     *
     * @param entries the max number of cache element to hold.
     */
    public final void setCacheSize(final int entries)
    {
        this.cache.setCapacity(entries);
    }

    /**
     * Sets the number of seconds to look forward in time.
     *
     * @param seconds how many seconds we can "push" the current seek position to prefetch upcoming segments, if
     *            necessary.
     */
    public final void setLookahead(final int seconds)
    {
        this.lookahead = seconds;
    }

    public final void setMaxValuesCount(final int count)
    {
        this.throughput.windowSize = count;
    }

    /**
     * Sets the multiplier to adjust the initial throughput values.
     *
     * @param multiplier multiplier
     */
    public final void setThroughputMultiplier(final float multiplier)
    {
        this.throughput.multiplier = multiplier;
    }

    public final void setInitialBandwidth(final int bw)
    {
        this.throughput.initialThroughput = bw;
    }

    public final void setWeight(final float weight)
    {
        this.throughput.spikeWeight = weight;
    }

    public final void setSampleCount(final int count)
    {
        this.throughput.minSpikeCount = count;
    }

    public final void setDeviation(final int percent)
    {
        this.throughput.spikeThresholdPercent = percent;
    }

    /**
     * The bandwidth reduction factor. Defaults to 0.05 (5%).
     *
     * @param factor percentage
     */
    public final void setBandwidthReductionFactor(final float factor)
    {
        // For example, a factor of 0.05 gives a margin of 1.05, so each level costs 5% more
        // bandwidth.
        this.bandwidthMargin = 1.0f + factor;
    }

    /**
     * The second sample count to consider for calculation average throughput.
     *
     * @param count number of samples
     */
    public final void setSecondSampleCount(final int count)
    {
        this.throughput.minDropCount = count;
    }

    /**
     * The second deviation percentage to consider for calculation average throughput.
     *
     * @param per percentage
     */
    public final void setSecondDeviation(final int per)
    {
        this.throughput.dropThresholdPercent = per;
    }

    /**
     * Sets the audio track and its quality level to use.
     *
     * @param track The track
     * @param qualityLevel The quality level
     */
    public final void setAudio(final DRMContent.AudioTrack track, final DRMContent.AudioQualityLevel qualityLevel)
    {
        DRMUtilities.logDebug("SmoothStreamingSegmentator", "Setting audio: track: %s quality level: %s",
                track, qualityLevel);

        this.audioTrack = track;
        this.audioQualityLevel = qualityLevel;

        // Empty the cache and interrupt the cache thread so that it downloads the next batch.
        this.cache.clear();
        if (this.prefetchThread != null)
        {
            this.prefetchThread.interrupt();
        }
    }

    /**
     * Sets the subtitle track to use.
     *
     * @param track the track
     */
    public final void setSubtitleTrack(final DRMContent.SubtitleTrack track)
    {
        if (this.subtitleTrack != track)
        {
            this.subtitleTrack = track;
        }
    }

    /**
     * Reset the periodic cache thread to the current position and wakes it up.
     *
     * @param timeCode the position to seek to
     */
    public final void seek(final int timeCode)
    {
        if (this.prefetchThread != null)
        {
            // Tweak the targets to account for seek position and interrupt cache thread.
            SmoothStreamingManifest2.Chunk2 seekChunk =
                    SmoothStreamingHelper.findChunkForTime(this.manifest, timeCode, this.lookahead);
            if (seekChunk != null)
            {
                SmoothStreamingHelper.StreamTarget previousTarget = this.cache.getLastTarget();
                // getLastTarget is dereferenced without a null check, so seek expects a target to
                // have been set already.
                int streamIndexId = previousTarget.streamIndex;

                // the last target carries no valid stream index
                if (streamIndexId == -1)
                {
                    return;
                }

                SmoothStreamingHelper.StreamTarget target =
                        SmoothStreamingHelper.createTarget(streamIndexId,
                                seekChunk.startTime, seekChunk.index, previousTarget.chunkIndex,
                                previousTarget.chunkCount);

                this.cache.setTarget(target);

                this.prefetchThread.wakeUp();
            }

            DRMUtilities.logDebug("SmoothStreamingSegmentator", "Seek performed, will interrupt cache thread");
            // stop2 is called after every seek that has a prefetch thread, even when no seek chunk
            // was found.
            this.prefetchThread.stop2();
        }
    }

    /**
     * Sets the video quality level to lock to a single cached bitrate based set on the provided value.
     *
     * @param level the level to use to set the locked video quality level
     */
    public final void setVideoQualityLevel(final DRMContent.VideoQualityLevel level)
    {
        this.videoLocked = true;
        this.videoQualityLevel = level;
    }

    /**
     * Starts the background cache thread (if not in videoLocked mode).
     */
    public final void start()
    {
        this.throughput.reset();

        // Parameter summary strings; they are built but not used.
        new StringBuilder("   Number of Cached Segments:  ").append(this.cache.size());
        new StringBuilder("   Throughput Multiplier:      ").append(this.throughput.multiplier);
        new StringBuilder("   Download Thread Ratio:      ").append(this.downloadThreadPercent).append("%");
        new StringBuilder("       Count:                  ").append(this.throughput.minSpikeCount);
        new StringBuilder("       Deviation:              ").append(this.throughput.spikeThresholdPercent).append("%");
        new StringBuilder("       Weight:                 ").append(this.throughput.spikeWeight);
        new StringBuilder("       Count:                  ").append(this.throughput.minDropCount);
        new StringBuilder("       Deviation:              ").append(this.throughput.dropThresholdPercent).append("%");
        new StringBuilder("   Max Values Count:           ").append(this.throughput.windowSize);
        // The initial throughput is held in bytes per second; times 8 and divided by 1024 gives
        // kbps.
        new StringBuilder("   Typical Initial Bandwidth:  ").append((this.throughput.initialThroughput * 8L) / 1024L)
                .append("kbps");
        new StringBuilder("   Bandwidth Reduction Factor: ").append(this.bandwidthMargin);

        // In video-locked mode neither cache thread is created, so prefetchThread and
        // downloadThread stay null.
        if (!this.videoLocked)
        {
            // Setup cache thread and start up.
            this.prefetchThread = new CacheFeeder(this, this.cache);
            this.prefetchThread.start();

            this.downloadThread = new CacheCleaner(this.lookahead, this.cache);
            this.downloadThread.start();
        }

        this.shutDown = false;
        this.started = true;
    }

    /**
     * Shuts down the cache thread and the download channel.
     */
    public final void shutdown()
    {
        if (this.shutDown)
        {
            DRMUtilities.logDebug("SmoothStreamingSegmentator", "Already shutdown, will simply return");
            return;
        }

        long startTime = System.currentTimeMillis();
        DRMUtilities.logDebug("SmoothStreamingSegmentator", "Shutting down as a result of shutdown called");

        // shutdownNow interrupts running chunk downloads before the cache threads are stopped.
        this.executor.shutdownNow();

        if (this.prefetchThread != null)
        {
            this.prefetchThread.requestStop();
            this.prefetchThread.interrupt();

            this.downloadThread.requestStop();
            this.downloadThread.interrupt();

            try
            {
                this.cache.clear();
                this.cache.close();
            }
            catch (Exception ex)
            {
                DRMUtilities.logError("SmoothStreamingSegmentator",
                        "Error while closing down: " + ex.getMessage(), ex);
            }
        }

        long endTime = System.currentTimeMillis();
        DRMUtilities.logDebug("SmoothStreamingSegmentator",
                "Shutdown completed in " + (endTime - startTime));

        this.prefetchThread = null;
        this.downloadThread = null;
        // The cache is set to null, so any later call that touches the cache, such as
        // switchBitrate or getSegment, throws after shutdown.
        this.cache = null;
        this.content = null;
        this.shutDown = true;
    }

    /**
     * This called triggers the cache thread to start or restart the filling
     * process in order to react to upcoming bitrate change.
     *
     * @param bitrate the bitrate
     */
    public final void switchBitrate(final int bitrate)
    {
        SmoothStreamingHelper.StreamTarget lastTarget = this.cache.getLastTarget();
        int oldStreamIndex = lastTarget == null ? -1 : lastTarget.streamIndex;

        //
        // On live content an unchanged bitrate is ignored.
        //

        if (oldStreamIndex != bitrate || !manifest.isLive())
        {
            this.bitrateSwitches++;

            //
            // Select the right stream index (audio or video)
            //
            SmoothStreamingManifest2.StreamIndex streamIndex =
                    this.manifest.hasNoStreams() ? this.manifest.getFirstAudioStream() :
                            this.manifest.getFirstVideoStream();
            SmoothStreamingHelper.StreamTarget newTarget = null;

            //
            // Do we have no previous target?
            //
            if (lastTarget == null)
            {
                // For live content with no previous target, no new target is created.
                if (!manifest.isLive())
                {
                    // The startTime of the first chunk is taken as the start time for the entire program.
                    long startTime = streamIndex.getChunks().get(0).startTime;
                    // isLive is already false in this branch, so the count is always the stream's
                    // chunk count.
                    int chunkCount = this.manifest.isLive() ? 0 : streamIndex.getChunkCount();
                    newTarget =
                            SmoothStreamingHelper.createTarget(bitrate, startTime, 0, this.lookahead, chunkCount);
                }
            }
            else
            {
                //
                // There was a last target before, try to find a timestamp for the next chunk based on
                // index.
                //

                List<SmoothStreamingManifest2.Chunk2> chunks = streamIndex.getChunks();

                int lastSegmentIndex = lastTarget.segmentIndex;

                // If there was a valid previous stream and the next segment exists, use the next segment.
                if (oldStreamIndex != -1 &&
                        SmoothStreamingManifest2.containsChunkIndex(chunks, lastSegmentIndex + 1))
                {
                    ++lastSegmentIndex;
                }

                // Live windows can slide past the last index; clamping to the first available
                // chunk keeps findChunkByIndex from missing.
                if (lastSegmentIndex < chunks.get(0).index)
                {
                    DRMUtilities.logWarning("SmoothStreamingSegmentator",
                            "Player is way behind in terms of playback, will attempt reset");
                    lastSegmentIndex = chunks.get(0).index;
                }

                SmoothStreamingManifest2.Chunk2 chunk =
                        SmoothStreamingManifest2.findChunkByIndex(chunks, lastSegmentIndex);
                int chunkCount = this.manifest.isLive() ? 0 : streamIndex.getChunkCount();
                newTarget = SmoothStreamingHelper
                        .createTarget(bitrate, chunk.startTime, lastSegmentIndex, this.lookahead, chunkCount);
            }

            if (newTarget != null)
            {
                this.cache.setTarget(newTarget);

                if (this.prefetchThread != null)
                {
                    this.prefetchThread.wakeUp();
                }
            }

            if (oldStreamIndex != -1)
            {
                //
                // Interrupt the download thread, reset the cache and notify the prefetch thread of the
                // new bitrate
                //

                if (this.downloadThread != null)
                {
                    this.downloadThread.interrupt();
                    // The cache is reset only when a download thread exists. prefetchThread is
                    // assumed non-null here, since both are created together in start.
                    this.cache.reset();
                    this.prefetchThread.onBitrateChange(bitrate);
                }
            }
        }
    }

    public final void setSelector(final String type, final String value)
    {
        DRMUtilities.logDebug("SmoothStreamingSegmentator",
                "Updating selector to: %s -> %s", type, value);
        this.selectorType = type;
        this.selectorValue = value;

        // Empty the cache and interrupt the cache thread so that it downloads the next batch.
        this.cache.clear();
        if (this.prefetchThread != null)
        {
            this.prefetchThread.interrupt();
        }
    }

    /**
     * If we have a chance to notify the cache thread of a silent event such as
     * a change in adaptive streaming current bitrate for instance, do so.
     */
    public final void wakeCacheThread()
    {
        if (this.prefetchThread != null)
        {
            this.prefetchThread.wakeUp();
        }
    }

    /**
     * Waits for another thread to download a segment before aborting.
     *
     * @param target the target whose segment download has been delegated to another thread
     * @return the segment or null if we waited too long
     */
    private TSSegmentInfo waitForSegment(final SmoothStreamingHelper.StreamTarget target)
    {
        DRMUtilities.logInfo("SmoothStreamingSegmentator",
                "Download of segment " + target.buildPath() + " in-progress, waiting...");

        try
        {
            long startTime = System.currentTimeMillis();
            // The cast applies to the stream index before getMaxChunkSeconds, so the seconds value
            // is multiplied by 1000 to give ms.
            int chunkLength =
                    (int) (this.manifest.hasNoStreams() ? this.manifest.getFirstAudioStream()
                            : this.manifest.getFirstVideoStream()).getMaxChunkSeconds() * 1000;
            // The default wait budget in ms is lookahead times chunk length times 1.5. For
            // example, a lookahead of 4 and 2000 ms chunks gives 12000 ms, which is 120 polls of
            // 100 ms each.
            int maxWaitLoops = (int) (this.lookahead * chunkLength * 1.5);
            if (videoLocked)
            {
                // Built but not used.
                StringBuilder builder =
                    new StringBuilder()
                        .append("Bitrate:").append(this.videoQualityLevel.mBitRate).append(", ")
                        .append("currAvg:").append(this.throughput.getAverageThroughput() / 4);

                DRMContent.VideoQualityLevel toCopy = this.videoQualityLevel;

                // Approximate download time as function of bitrate, current download rate (1/4) and chunk length in ms
                double avg = this.throughput.getAverageThroughput() / this.throughput.multiplier;
                if (avg == 0)
                {
                    // With no throughput history the average falls back to a tenth of the bitrate
                    // in bytes, so the wait estimate stays finite instead of dividing by zero.
                    avg = (toCopy.mBitRate / 8) / 10;
                }
                // The wait budget in ms is the bitrate in bytes divided by a quarter of the
                // average rate, times the chunk length, times two, and never less than 10000. For
                // example, 800000 bps gives 100000 B; at an average of 400000 B/s a quarter is
                // 100000, the ratio is 1, and with a 2000 ms chunk the result is max(10000, 4000)
                // = 10000.
                maxWaitLoops = Math.max(10000, (int) ((toCopy.mBitRate / 8) / (avg / 4.0)) * chunkLength * 2);
            }

            DRMUtilities.logDebug("SmoothStreamingSegmentator",
                    "Segment wait timeout set to " + maxWaitLoops);

            // Each loop iteration sleeps 100 ms, so the ms budget becomes an iteration count. A
            // budget under 100 ms means no polling at all.
            int i = maxWaitLoops / 100;// convert to 100ms iterations
            int waitTime = 100;

            TSSegmentInfo segment = null;

            while (i-- > 0)
            {
                segment = this.cache.get(target);
                if (segment != null)
                {
                    break;
                }

                if (this.shutDown)
                {
                    break;
                }

                // Once no download is in progress for this path, one final cache read picks up a
                // segment that finished between the first get and this check.
                if (!this.cache.isInProgress(target.buildPath()))
                {
                    segment = this.cache.get(target);
                    break;
                }

                Thread.sleep(waitTime);
            }

            long endTime = System.currentTimeMillis();

            if (segment != null)
            {
                this.successfulWaits++;

                if ((endTime - startTime) > chunkLength)
                {
                    this.tooLongWaits++;
                }

                DRMUtilities.logInfo("SmoothStreamingSegmentator",
                        "Download of segment for target " + target.buildPath() +
                                " finished by other " +
                                "thread (we waited for " + (endTime - startTime) + " ms)");
                return segment;
            }
            else
            {
                DRMUtilities.logWarning("SmoothStreamingSegmentator",
                        "Download of segment for target " + target.buildPath() +
                                " timed out while waiting (after " + maxWaitLoops + " ms)");
                this.uselessWaits++;
            }
        }
        catch (InterruptedException wakeUp)
        {
            this.interruptedWaits++;
        }
        catch (Exception e)
        {
            this.errorWaits++;
            DRMUtilities.logError("SmoothStreamingSegmentator",
                    "Error occurred while waiting on segment: " + e.getMessage(), e);
        }

        return null;
    }

    /**
     * Interceptor method to retrieve segments from server or get them from the cached segments list maintained
     * periodically by a separate thread.
     *
     * @param name the name as requested
     * @return the bytes
     */
    public final TSSegmentInfo getSegment(final String name)
            throws InterruptedException
    {
        // Set when this call took over the pending download and must mark it complete
        boolean completionRequired = false;

        DRMUtilities.logInfo("SmoothStreamingSegmentator", name +
                " requested by media player");

        if (DRMUtilities.isDetailLogging())
        {
            DRMUtilities.logDebug("SmoothStreamingSegmentator",
                    "Cache Size: %d", cache.getSize());
            DRMUtilities.logDebug("SmoothStreamingSegmentator", "Cached targets: %s",
                    cache.getCachedTargets());
            DRMUtilities.logDebug("SmoothStreamingSegmentator",
                    "Cache Hits/Misses/Bitrate Switches/Waits:              %d/%d/%d/%d", this.cacheHits,
                    this.cacheMisses, this.bitrateSwitches,
                    this.successfulWaits + this.uselessWaits + this.errorWaits + this.interruptedWaits);
            DRMUtilities.logDebug("SmoothStreamingSegmentator",
                    "Successful/Useless/Errors/Interrupted Waits/Too Long:  %d/%d/%d/%d/%d", this.successfulWaits,
                    this.uselessWaits, this.errorWaits, this.interruptedWaits, this.tooLongWaits);
            DRMUtilities.logDebug("SmoothStreamingSegmentator",
                    "Own Downloads/Beatings:                                %d/%d", this.ownDownloads, this.cacheBeats);
        }

        SmoothStreamingHelper.StreamTarget target = SmoothStreamingHelper.parseTarget(name);

        if (this.prefetchThread != null)
        {
            // Moving the cache target to the requested segment keeps prefetching going from the
            // player's position.
            this.cache.setTarget(target);
            this.prefetchThread.wakeUp();
        }

        TSSegmentInfo segment = this.cache.get(target);
        if (segment != null)
        {
            this.cacheHits++;

            DRMUtilities.logDebug(
                    "SmoothStreamingSegmentator", "Found segment " + target.buildPath() + " in cache.");
            // A cache hit reports the throughput of the most recent download.
            segment._throughPut = this.lastThroughput.get();

            return segment;
        }
        else
        {
            this.cacheMisses++;
        }

        // A pending path means no thread has taken the download yet. This call then downloads it
        // itself and must mark it complete in the finally block, even on failure, so that waiters
        // stop.
        if (this.cache.tryReserve(target.buildPath()))
        {
            this.cacheBeats++;
            DRMUtilities.logDebug("SmoothStreamingSegmentator",
                    "Beat the cache thread to it, will interrupt");

            completionRequired = true;
        }
        else
        {
            //
            // Sleep/poll and check if segment becomes available
            //
            segment = waitForSegment(target);
        }

        try
        {
            //
            // No in-progress download or it failed for some reason?
            //
            if (segment == null)
            {
                this.ownDownloads++;

                DRMUtilities.logWarning("SmoothStreamingSegmentator",
                        "Starting active self-download of " + target.buildPath());

                segment = downloadSegment(buildSegmentInfo(target));
                if (segment != null)
                {
                    DRMUtilities.logDebug("SmoothStreamingSegmentator",
                            "Segment for target %s retrieved", target.buildPath());
                }
            }
        }
        finally
        {
            if (completionRequired)
            {
                this.cache.release(target.buildPath());
            }
        }

        if (segment == null)
        {
            DRMUtilities.logWarning("SmoothStreamingSegmentator",
                    "After all that, nothing was obtained for target " + target.buildPath() +
                            ", returning null");
        }

        return segment;
    }

    /**
     * From the target, build all the URLs necessary to satisfy the request (three downloads per URL period with
     * video, audio and text)
     *
     * @param target the target
     * @return the segment just crafted
     */
    final SegmentInfo buildSegmentInfo(final SmoothStreamingHelper.StreamTarget target)
    {
        SegmentInfo segment = new SegmentInfo();

        int streamIndex = target.streamIndex;

        // Check if we dealing with audio only
        boolean audioOnly = streamIndex == 0;
        segment.audioOnly = audioOnly;

        if (audioOnly)
        {
            segment = new SegmentInfo();
            segment.audioOnly = true;

            long startTime = target.timestamp;
            // chunkIndex holds the duration used for chunk selection in this target.
            long duration = target.chunkIndex;
            String trackName = getAudioTrackName();

            SmoothStreamingManifest2.StreamIndex si = this.manifest.findAudioStream(trackName);
            List<SmoothStreamingManifest2.Chunk2> chunks =
                    SmoothStreamingHelper.selectChunksFromStart(si.getChunks(), startTime, duration);
            SmoothStreamingManifest2.QualityLevel ql =
                    this.manifest.findQualityLevelInTrack(trackName, this.audioQualityLevel.mBitRate);

            DRMUtilities.logDebug("SmoothStreamingSegmentator",
                    "Found list of %d video chunks for target %s", chunks.size(), target.buildPath());

            long duration2 = 0;
            List<SegmentInfo.SegmentPart> parts = new ArrayList<SegmentInfo.SegmentPart>();

            for (SmoothStreamingManifest2.Chunk2 chunk : chunks)
            {
                duration2 += chunk.duration;

                URL url = SmoothStreamingHelper.resolveFragmentUrl(
                        this.manifest.getEffectiveUrl(), si.getUrl(),
                        ql, chunk.startTime, chunk.index);
                SegmentInfo.SegmentPart part = new SegmentInfo.SegmentPart();
                part.url = url;
                part.chunk = chunk;

                parts.add(part);
            }

            segment.audioParts = parts;
            segment.url = this.manifest.getUrl();
            segment.audioStartTimestamp = startTime;
            segment.audioPrivateData = this.manifest.buildAacConfig(trackName);
            segment.handles = this.drmHeaders;
            segment.videoBitRate = 0;
            segment.targetName = target.buildPath();

            // Process subtitles
            fillSubtitleParts(segment, startTime, duration2);
        }
        else
        {
            long startTime = target.timestamp;
            long duration = target.chunkIndex;
            String trackName = this.audioTrack == null ? null : this.audioTrack.mName;

            SmoothStreamingManifest2.QualityLevel ql;
            // segment.audioOnly is always false in this branch, so the quality level always comes
            // from the selector.
            if (segment.audioOnly)
            {
                ql = SmoothStreamingManifest2.defaultQualityLevel;
            }
            else
            {
                ql = this.manifest.findQualityLevel(streamIndex, this.selectorType, this.selectorValue);
            }

            List<SmoothStreamingManifest2.Chunk2> chunks =
                    SmoothStreamingHelper
                            .selectChunksFromStart(this.manifest.getFirstVideoStream().getChunks(), startTime, duration);

            DRMUtilities.logDebug("SmoothStreamingSegmentator",
                    "Found list of %d video chunks for target %s", chunks.size(), target.buildPath());
            long duration2 = 0;

            for (SmoothStreamingManifest2.Chunk2 chunk : chunks)
            {
                duration2 += chunk.duration;

                SegmentInfo.SegmentPart part = new SegmentInfo.SegmentPart();
                part.url = SmoothStreamingHelper.resolveFragmentUrl(this.manifest.getEffectiveUrl(),
                        this.manifest.getFirstVideoStream().getUrl(), ql, chunk.startTime, chunk.index);
                part.chunk = chunk;
                segment.videoParts.add(part);
            }

            segment.videoStartTimestamp = startTime;
            segment.videoPrivateData = this.manifest.getCodecPrivateData(streamIndex, this.selectorType, this
                    .selectorValue);
            segment.url = this.manifest.getUrl();
            // Throws when no video chunk matches the start time, because the list would be empty.
            segment.index = chunks.get(0).index;
            segment.handles = this.drmHeaders;
            segment.videoBitRate = streamIndex;
            segment.targetName = target.buildPath();

            // Process audio chunks if any
            fillAudioParts(segment, startTime, duration2);

            // Process subtitles
            fillSubtitleParts(segment, startTime, duration2);
        }

        return segment;
    }

    private String getAudioTrackName()
    {
        return (this.audioTrack == null || this.audioTrack == DRMContent.DEFAULT_AUDIO_TRACK) ?
                null : this.audioTrack.mName;
    }

    /**
     * Service for filling in the audio chunks.
     */
    private void fillAudioParts(final SegmentInfo segment, final long timestamp, final long duration)
    {
        String trackName = getAudioTrackName();
        SmoothStreamingManifest2.StreamIndex si = this.manifest.findAudioStream(trackName);
        SmoothStreamingManifest2.QualityLevel ql =
                this.manifest.findQualityLevelInTrack(trackName, this.audioQualityLevel.mBitRate);

        List<SmoothStreamingManifest2.Chunk2> chunks =
                SmoothStreamingHelper.selectChunksForDuration(si.getChunks(), timestamp, duration);

        DRMUtilities.logDebug("SmoothStreamingSegmentator",
                "Found list of %d audio chunks for target", chunks.size());

        // Assumes the audio stream has at least one chunk in the window; an empty selection throws
        // here.
        SmoothStreamingManifest2.Chunk2 audioChunk = chunks.get(0);
        String
                .format(
                        "Selected first audio fragment with index %d starting at timestamp %d (bitrate: %d)",
                        audioChunk.index, audioChunk.startTime, ql.getBitrate());

        List<SegmentInfo.SegmentPart> parts = new ArrayList<SegmentInfo.SegmentPart>();
        for (SmoothStreamingManifest2.Chunk2 chunk : chunks)
        {
            SegmentInfo.SegmentPart part = new SegmentInfo.SegmentPart();
            part.url =
                    SmoothStreamingHelper.resolveFragmentUrl(this.manifest.getEffectiveUrl(),
                            si.getUrl(), ql,
                            chunk.startTime,
                            chunk.index);
            part.chunk = chunk;

            parts.add(part);
        }

        segment.audioParts = parts;
        segment.audioStartTimestamp = audioChunk.startTime;
        segment.audioPrivateData = this.manifest.buildAacConfig(trackName);
    }

    /**
     * Handles subtitles.
     */
    private void fillSubtitleParts(final SegmentInfo segment, final long timestamp, final long duration)
    {
        DRMContent.SubtitleTrack track = this.subtitleTrack;
        if (manifest.hasSubtitles() && track != null && track != DRMContent.NO_SUBTITLE_TRACK)
        {
            // Fetch relevant stream index
            SmoothStreamingManifest2.StreamIndex index = manifest.findSubtitleStream(track.mLanguage);

            // Create subtitle semgents
            List<SmoothStreamingManifest2.Chunk2> chunks = index.getChunks();
            SmoothStreamingManifest2.QualityLevel qualityLevel =
                    index.getQualityLevels().get(0);

            List<SmoothStreamingManifest2.Chunk2> subTitleForSegment =
                    SmoothStreamingHelper.selectChunksForDuration(chunks, timestamp, duration);

            // While we have subtitle fragments, make sure we need to process them (or remove them)
            if (!subTitleForSegment.isEmpty())
            {
                SmoothStreamingManifest2.Chunk2 chunk = subTitleForSegment.get(0);
                // Leading subtitle fragments already marked as processed are dropped, so a cue is
                // never delivered twice across segments.
                while (content.getSubtitleController().isLoaded(index.getName(), chunk.startTime))
                {
                    subTitleForSegment.remove(0);
                    if (!subTitleForSegment.isEmpty())
                    {
                        chunk = subTitleForSegment.get(0);
                    }
                    else
                    {
                        break;
                    }
                }
            }

            // Anything left?
            if (!subTitleForSegment.isEmpty())
            {
                List<SegmentInfo.SegmentPart> parts = new ArrayList<SegmentInfo.SegmentPart>();
                for (SmoothStreamingManifest2.Chunk2 chunk2 : subTitleForSegment)
                {
                    SegmentInfo.SegmentPart part = new SegmentInfo.SegmentPart();
                    part.chunk = chunk2;
                    part.url =
                            SmoothStreamingHelper.resolveFragmentUrl(manifest.getEffectiveUrl(),
                                    index.getUrl(), qualityLevel,
                                    chunk2.startTime, chunk2.index);
                    parts.add(part);
                }

                segment.textParts.addAll(parts);
                segment.language = index.getName();
            }
            else
            {
                // Built but not used.
                StringBuilder message = new StringBuilder();
                // 10 * 1000 converts 100 ns ticks to milliseconds.
                message.append("Subtitles for timestamp ").append(timestamp / (10 * 1000))
                        .append(" already processed, not doing it again.");
            }
        }
    }

    /**
     * Makes the fisrt (of hopefully only) pass at downloading the data required to fill in the segment and request its
     * delivery to
     * the native mediaplayer.
     *
     * @param info the segment
     * @return the MPEG2-TS segment result
     * @throws InterruptedException if the thread was interrupted in the process
     */
    public final TSSegmentInfo downloadSegment(final SegmentInfo info)
            throws InterruptedException
    {
        String threadId = String.valueOf(Thread.currentThread().getId());
        QOSInfo.MediaFragment fragment = new QOSInfo.MediaFragment();

        try
        {
            int count = 0;

            // Calculate number of Video threads
            int videoThreadCount = info.audioOnly ? 0 : Math.min(3,
                    (Math.round(info.videoParts.size() * (this.downloadThreadPercent / 100.0f))));

            // Calculate number of Audio threads
            int audioThreadCount = Math.min(3,
                    (Math.round(info.audioParts.size() * (this.downloadThreadPercent / 100.0f))));

            // Calculate total threads, Video, Audio, Subtitle and Master Thread
            count = videoThreadCount + audioThreadCount + 1;
            if (!info.textParts.isEmpty())
            {
                // A subtitle download always uses exactly one extra thread, matching the single
                // text chunkinator submitted below.
                count++;
            }

            CyclicBarrier barrier = new CyclicBarrier(count);

            DRMUtilities.logInfo("SmoothStreamingSegmentator",
                    '[' + threadId + "] Downloading " + info.targetName + ". " +
                            (count - 1) + " DL threads for " +
                            (info.videoParts.size() + info.audioParts.size() + info.textParts.size()) +
                            " chunks.");

            List<Chunk2> videoChunks = new ArrayList<Chunk2>();
            List<Chunk2> audioChunks = new ArrayList<Chunk2>();
            List<Chunk2> textChunks = new ArrayList<Chunk2>();

            if (!info.audioOnly)
            {
                // Build Video Chunks
                for (SegmentInfo.SegmentPart part : info.videoParts)
                {
                    Chunk2 chunk = new Chunk2();
                    chunk.url = part.url;
                    chunk.nativeBacked = true;
                    chunk.bitRate = info.videoBitRate;
                    chunk.index = info.index;
                    chunk.type = Chunkinator.MediaType.Video;
                    chunk.fragment = fragment;
                    videoChunks.add(chunk);
                }
            }

            // Shared by all chunkinators
            AtomicLong dataDownloaded = new AtomicLong();

            // Create Audio Chunks (native only)
            for (SegmentInfo.SegmentPart part : info.audioParts)
            {
                Chunk2 chunk = new Chunk2();
                chunk.url = part.url;
                chunk.nativeBacked = true;
                chunk.bitRate = info.videoBitRate;
                chunk.index = info.index;
                chunk.type = Chunkinator.MediaType.Audio;
                chunk.fragment = fragment;
                audioChunks.add(chunk);
            }

            // Subtitle segments are very different, they're not native-backed
            for (SegmentInfo.SegmentPart part : info.textParts)
            {
                Chunk2 chunk = new Chunk2();
                chunk.url = part.url;
                chunk.timestamp = part.chunk.startTime;
                chunk.nativeBacked = false;
                chunk.bitRate = info.videoBitRate;
                chunk.index = info.index;
                chunk.type = Chunkinator.MediaType.Text;
                chunk.fragment = fragment;
                textChunks.add(chunk);
            }

            long start = System.currentTimeMillis();
            boolean failed = false;
            String failMessage = null;
            DRMError failError = null;
            int audioBandwidth = 0;

            // Fire up all the threads
            List<Future<Chunkinator>> futures = new ArrayList<Future<Chunkinator>>();

            checkInterrupted();

            // A cached key is reused only in locked mode and only when this segment's bitrate
            // equals the locked level's bitrate.
            boolean useCachedKey = videoLocked && (info.videoBitRate == videoQualityLevel.mBitRate);

            if (!info.audioOnly)
            {
                AtomicInteger index = new AtomicInteger();

                for (int i = 0; i < videoThreadCount; i++)
                {
                    Chunkinator chunkinator =
                            new Chunkinator(this.manifestUrl, useCachedKey, this.chunkRetries);
                    chunkinator.reset(info.getHandle(), barrier, videoChunks, index, dataDownloaded, null);
                    futures.add(executor.submit(chunkinator));
                }
            }

            // Process audio
            {
                AtomicInteger index = new AtomicInteger();
                for (int i = 0; i < audioThreadCount; i++)
                {
                    Chunkinator chunkinator =
                            new Chunkinator(this.manifestUrl, useCachedKey, this.chunkRetries);
                    // Only the audio chunkinators receive the cache; the video and text ones get
                    // null.
                    chunkinator.reset(info.getHandle(), barrier, audioChunks, index, dataDownloaded, cache);
                    futures.add(executor.submit(chunkinator));
                }
            }

            // Process subtitles, only 1 thread
            if (!textChunks.isEmpty())
            {
                AtomicInteger index = new AtomicInteger();
                Chunkinator chunkinator =
                        new Chunkinator(this.manifestUrl, useCachedKey, this.chunkRetries);
                chunkinator.reset(info.getHandle(), barrier, textChunks, index, dataDownloaded, null);
                futures.add(executor.submit(chunkinator));
            }

            // Wait for file download to finish
            try
            {
                checkInterrupted();

                // If a task has already broken the barrier, awaiting it would throw at once, so
                // the await is skipped and the futures are checked directly.
                if (!barrier.isBroken())
                {
                    barrier.await();
                }

                DRMUtilities.logDebug("SmoothStreamingSegmentator",
                        "[%s] Barrier broken, evaluating chunkinator state(s)", threadId);

                // Determine if any error has occured
                for (Future<Chunkinator> future : futures)
                {
                    // future.get blocks until each task ends. The first failure found is the one
                    // reported, and later failures are ignored.
                    if (future.get().isFailed())
                    {
                        DRMUtilities.logError("SmoothStreamingSegmentator",
                                "Error occurred: " + future.get().getErrorMessage());
                        failed = true;
                        failError = future.get().getError();
                        failMessage = future.get().getErrorMessage();

                        break;
                    }
                }

                if (failed)
                {
                    DRMUtilities.logError("SmoothStreamingSegmentator",
                            "Error detected during chunkination (for download)" + failMessage + " (" + failError
                                    + ")");
                    DRMUtilities.logError("SmoothStreamingSegmentator", "Freeing all decrypted chunks due to error");
                    // On failure the video and text chunks are released here; audio chunk data
                    // stays with the chunk cache, which shares it with later segments.
                    releaseChunks(videoChunks);
                    releaseChunks(textChunks);
                    DRMAgentNativeBridge.nativeErrorCallback(failError, this.manifestUrl);
                    throw new DRMAgentException("Error while downloading data: " + failMessage, failError);
                }
            }
            catch (BrokenBarrierException e)
            {
                DRMUtilities.logError("SmoothStreamingSegmentator",
                        "Barrier broken while attempting to wait for chunkinators to complete");
                cancelAll(futures);

                // Make sure we free all chunks/decrypted data
                releaseChunks(videoChunks);
                releaseChunks(textChunks);
                return null;
            }
            catch (InterruptedException e)
            {
                cancelAll(futures);

                // Make sure we free all chunks/decrypted data
                releaseChunks(videoChunks);
                releaseChunks(textChunks);
                throw new InterruptedException("Interrupted while waiting for threads to complete");
            }

            // Compute the target bandwidth
            if (!this.videoLocked)
            {
                audioBandwidth =
                        computeBandwidth(info, dataDownloaded, start, futures);
            }

            // Parse the downloaded subtitles
            List<Subtitle> subtitles = parseSubtitles(info, textChunks);

            checkInterrupted();

            long now = System.currentTimeMillis();

            TSSegmentInfo result = null;

            // While DRMUtilities.enabled is set, muxing is skipped and an empty TSSegmentInfo is
            // returned in its place.
            if (DRMUtilities.enabled)
            {
                result = new TSSegmentInfo();
            }
            else
            {
                result =
                        muxChunks(info, videoChunks, audioChunks, audioBandwidth, failError);
            }
            // lastThroughput, which cache hits report, is updated only when a segment was actually
            // produced.
            if (result != null)
            {
                this.lastThroughput.set(audioBandwidth);
                result._throughPut = audioBandwidth;

                long endTime = System.currentTimeMillis();
                DRMUtilities.logDebug("SmoothStreamingSegmentator",
                        "[%s] Target %s : %d byte(s) created in %d ms (muxed in %d ms) with an average " +
                                "throughput of %d Bps.", Thread.currentThread().getName(), info.targetName,
                        result._segmentSize,
                        ((endTime - start)), (endTime - now), audioBandwidth);

                fragment.mIndex = info.index;
                fragment.mBitrate = info.videoBitRate;
                fragment.mDataSize = result._segmentSize;
                fragment.mDuration = (endTime - start);

                result._mediaFragment = fragment;
                result._subtitles = subtitles;
            }

            return result;
        }
        catch (InterruptedException e)
        {
            throw e;
        }
        catch (DRMAgentException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            DRMUtilities.logError("SmoothStreamingSegmentator",
                    "Error occurred during segment preparation: " + e.getMessage(), e);
            throw new DRMAgentException("Error occurred during segment preparation: " + e.getMessage(),
                    DRMError.UNEXPECTED_CONTENT_ERROR, e);
        }
    }

    /**
     * Compute the effective bandwidth from this segment/chunk discovery and calculation
     * phase.
     *
     * @param segmentInfo the segment
     * @param throughTput the amount of data downloaded for this segment
     * @param startTime the time stamp at which we started working on the video
     * @param futures the future responsible for watching over this task
     * @return the target bandwidth, or 0 when no adaptation applies
     * @throws InterruptedException
     * @throws ExecutionException
     */
    private int computeBandwidth(final SegmentInfo segmentInfo, final AtomicLong throughTput,
            final long startTime,
            final List<Future<Chunkinator>> futures) throws InterruptedException, ExecutionException
    {
        int newBitrate = 0;

        long end = System.currentTimeMillis();
        // Bytes per millisecond times 1000 gives bytes per second; the division happens first, so
        // 5000 bytes in 2000 ms gives 2 * 1000 = 2000, not 2500. A zero elapsed time is treated as
        // 1 ms to avoid division by zero.
        int macroBand =
                (int) ((throughTput.get()) / ((end - startTime) == 0 ? 1 : (end - startTime)) * 1000L);

        checkInterrupted();

        if (!this.manifest.hasNoStreams() && this.bitrates.size() != 1)
        {
            // Bitrates are kept sorted ascending by setBitrates, so the last entry is the highest.
            // Dividing by 8 converts bits to bytes for comparison with byte rates.
            int topBitrate = (this.bitrates.get(this.bitrates.size() - 1)) / 8;
            // The previous target's stream index is used as its bitrate here; buildSegmentInfo
            // also treats the stream index as the video bitrate.
            int lastTopBitrate = this.cache.getLastTarget().streamIndex / 8;

            // Built but not used.
            new StringBuilder("Top:").append(topBitrate).append(" Last:").append(lastTopBitrate);

            boolean needMoreIntelligence = true;

            // When the previous target was already at the top bitrate and the measured rate
            // exceeds top video plus audio, scaled by the margin, the method returns 0 and no
            // adaptation applies.
            if (lastTopBitrate == topBitrate)
            {
                if (macroBand > (int) ((topBitrate + (this.audioQualityLevel.mBitRate / 8))
                        * this.bandwidthMargin))
                {
                    newBitrate = 0;
                    needMoreIntelligence = false;
                }
            }

            if (needMoreIntelligence)
            {
                long realBps = 0;
                long effectiveBps = 0;
                int connectionCount = 0;

                List<BandwidthMonitorStatistics> lstats;

                for (Future<Chunkinator> future : futures)
                {
                    lstats = future.get().getDownloadStats();
                    if (!lstats.isEmpty())
                    {
                        BandwidthSegmentAverage av = BandwidthMonitorStatistics.computeAverage(lstats);
                        // Only connections that report both a nonzero real and a nonzero effective
                        // average count toward the average.
                        if (av.realAverage != 0 && av.effectiveAverage != 0)
                        {
                            realBps = realBps + av.realAverage;
                            effectiveBps = effectiveBps + av.effectiveAverage;
                            connectionCount++;
                        }

                        // Save some object garbage
                        ObjectPool.getBandwidthSegmentAveragePool().release(av);
                    }
                }

                if (connectionCount == 0)
                {
                    // A divisor of 1 keeps the averages at 0 instead of dividing by zero when no
                    // connection reported stats.
                    connectionCount = 1;
                }

                realBps = realBps / connectionCount;
                effectiveBps = effectiveBps / connectionCount;

                long adjustedBps = this.throughput.addThroughput(realBps);
                DRMUtilities.logDebug("SmoothStreamingSegmentator",
                        "Target %s statistics: Data(B), Time(ms), Throughput(Bps): macro, adjusted, real, effective: %d, %d, %d, %d , %d, %d",
                        segmentInfo.targetName, throughTput.get(), (end -
                                startTime),
                        macroBand, adjustedBps, realBps, effectiveBps);

                int adjustedBand = Math.abs((int) adjustedBps);
                // This walks from the highest bitrate down. newBitrate ends as the lowest level
                // whose byte rate, including audio and margin, is still at or above the adjusted
                // bandwidth. For example, with levels 1000000 and 2000000 bps, 128000 bps of audio
                // and a margin of 1.05, the costs are 147000 and 278250 B/s; an adjusted rate of
                // 200000 B/s gives 278250.
                for (ListIterator<Integer> i = this.bitrates.listIterator(this.bitrates.size()); i
                        .hasPrevious(); )
                {
                    int bitrate = (i.previous() + this.audioQualityLevel.mBitRate);
                    bitrate = (int) ((bitrate / 8) * this.bandwidthMargin);
                    if (bitrate < adjustedBand)
                    {
                        break;
                    }
                    newBitrate = bitrate;
                }

                if (newBitrate <= 0)
                {
                    // When even the top level's cost is below the adjusted bandwidth, the loop
                    // breaks before assigning anything, and the raw adjusted bandwidth is
                    // returned.
                    newBitrate = adjustedBand;
                }

                DRMUtilities.logInfo("SmoothStreamingSegmentator",
                        "Segment DL rate: " + ((macroBand * 8) / 1000) + " Kbps, target bandwidth: " +
                                ((newBitrate * 8) / 1000) + " Kbps");
            }
        }

        return newBitrate;
    }

    /**
     * Compute the subtitles.
     */
    private List<Subtitle> parseSubtitles(final SegmentInfo info, final List<Chunk2> textChunks)
    {
        List<Subtitle> subtitles = Collections.emptyList();

        if (!textChunks.isEmpty())
        {
            try
            {
                long startTime = System.currentTimeMillis();

                subtitles = new ArrayList<Subtitle>();

                for (Chunk2 chunk : textChunks)
                {
                    int dataSize = chunk.getData()._dataSize;
                    ByteBuffer data = chunk.getData()._data;
                    byte[] buffer = ObjectPool.getByteArrayPool().acquire(dataSize);
                    try
                    {
                        if (dataSize > buffer.length)
                        {
                            throw new IllegalArgumentException(
                                    "Buffer is too small: " + buffer.length + " < " + dataSize);
                        }
                        ((Buffer) data).rewind();
                        data.get(buffer, 0, dataSize);

                        List<SubtitleParser2.SubtitleCue> cues =
                                SubtitleParser2.parseCues(Arrays.copyOf(buffer, dataSize));
                        List<Subtitle> list =
                                SubtitleFactory.createSubtitles(info.language, cues, chunk.timestamp / 10000L, true);

                        // Marking a cue as processed here is what lets fillSubtitleParts skip this
                        // fragment in later segments.
                        this.content.getSubtitleController().markLoaded(info.language, chunk.timestamp);

                        subtitles.addAll(list);
                    }
                    finally
                    {
                        ObjectPool.getByteArrayPool().release(buffer);
                    }
                }

                long time = System.currentTimeMillis() - startTime;
                DRMUtilities.logDebug("SmoothStreamingSegmentator", "Subtitles parsed in %d ms", time);
            }
            finally
            {
                // Text chunks are always released, even when parsing throws.
                for (Chunk2 chunk : textChunks)
                {
                    chunk.release();
                }
            }
        }
        return subtitles;
    }

    /**
     * Cancels all threads if any error occurred in chunkination.
     */
    private static void cancelAll(final List<Future<Chunkinator>> futures)
    {
        for (Future<Chunkinator> future : futures)
        {
            if (!future.isCancelled())
            {
                future.cancel(true);
            }
        }
    }

    /**
     * Releases chunks
     */
    private static void releaseChunks(final List<Chunk2> videoChunks)
    {
        for (Chunk2 chunk : videoChunks)
        {
            chunk.release();
        }
    }

    /**
     * Perform the mux of chunks into a segment that can be used by the media player.
     */
    private TSSegmentInfo muxChunks(
            final SegmentInfo info,
            final List<Chunk2> videoChunks,
            final List<Chunk2> audioChunks,
            final int audioBandwidth,
            final DRMError error)
    {
        byte[] videoPrivateData = info.videoPrivateData;
        byte[] audioPrivateData = info.audioPrivateData;

        TSSegmentInfo result = new TSSegmentInfo();

        try
        {
            // Muxing is serialized through this lock.
            this.muxLock.lock();

            // Prepare mux parameters
            videoDataChunks.clear();
            audioDataChunks.clear();

            // Populate "data chunk" lists
            for (Chunk2 chunk : videoChunks)
            {
                videoDataChunks.add(chunk.getData());
            }

            for (Chunk2 chunk : audioChunks)
            {
                audioDataChunks.add(chunk.getData());
            }

            // Initialize mux parameters
            this.muxRequest
                    .setMuxSegmentRequest(info.audioOnly, info.videoStartTimestamp,
                            info.audioStartTimestamp, info.index,
                            videoDataChunks.toArray(new DataChunk[videoDataChunks.size()]),
                            videoPrivateData,
                            audioDataChunks.toArray(new DataChunk[audioDataChunks.size()]),
                            audioPrivateData);

            result._throughPut = audioBandwidth;
            result._videoBitRate = info.videoBitRate;

            long startTime = System.currentTimeMillis();
            // The native muxer fills in result, such as _segmentSize. A return code of 0 means
            // success.
            int code = muxSegment(this.muxRequest, result);
            long endTime = System.currentTimeMillis();

            boolean success = (code == 0);

            if (success)
            {
                DRMUtilities.logDebug("SmoothStreamingSegmentator",
                        "[%s] Mux completed in %d " +
                                "millisecond(s) resulting in a %d byte(s) segment",
                        Thread.currentThread().getName(),
                        (endTime - startTime),
                        result._segmentSize);

                return result;

            }
            else
            {
                DRMUtilities.logError("SmoothStreamingSegmentator",
                        "Error while muxing, will free decrypted chunks");
                releaseChunks(videoChunks);

                if (error == null)
                {
                    DRMAgentNativeBridge.nativeErrorCallback(DRMError.SEGMENT_MUX_ERROR, this.manifestUrl);
                }

                // A mux failure throws only while the prefetch thread is active; otherwise null is
                // returned.
                if (this.prefetchThread != null && this.prefetchThread.isRunning())
                {
                    throw new DRMAgentException("Error occurred during muxing", error == null ?
                            DRMError.SEGMENT_MUX_ERROR
                            : error);
                }
            }
        }
        finally
        {
            this.muxLock.unlock();
        }

        return null;
    }

    /**
     * Method for internal and external use to verify if current thread has been
     * interrupted and needs to bail.
     *
     * @throws InterruptedException if the thread had been interrupted
     */
    private static void checkInterrupted()
            throws InterruptedException
    {
        if (Thread.currentThread().isInterrupted())
        {
            DRMUtilities.logDebug("SmoothStreamingSegmentator",
                    "Interrupted, will bail");
            throw new InterruptedException("Interrupted during execution");
        }
    }

    private static native int muxSegment(final MuxSegmentRequest block, final TSSegmentInfo info);
}
