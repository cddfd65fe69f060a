/*
 * Runs the prefetch loop that fills a SegmentCache ahead of playback. After waiting until the
 * cache reports a current target, it repeatedly derives the next target, reserves its path, has
 * the segmentator download and mux it, puts the result into the cache, and steps to the following
 * segment. When the cache is full or no further chunk is listed, it blocks on wakeSignal until
 * wakeUp is called, then restarts from the cache's current target. stop2 and onBitrateChange
 * interrupt the thread, which aborts the current cycle; stopRequested decides whether it then
 * waits for a signal.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.smooth;

import static com.obmelia.drmagent.v2.internal.DRMUtilities.logDebug;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.logError;

import com.obmelia.drmagent.v2.internal.nativeplayer.TSSegmentInfo;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingHelper.StreamTarget;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest2.Chunk2;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest2.StreamIndex;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingSegmentator.SegmentInfo;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Thread that takes cares of feeding the cache with segments. This thread gets continuously woken
 * up to download segments until the cache has reached its capacity, after which this thread stops 
 * it activities.
 */
public final class CacheFeeder extends SmoothStreamingThread
{
    private static final String TAG = "CacheFeeder";

    private SmoothStreamingSegmentator segmentator;
    private SegmentCache cache;
    /**
     * Set by stop2 before it interrupts, so the interrupt handler in run can tell a stop from any
     * other interrupt.
     */
    private AtomicBoolean stopRequested = new AtomicBoolean(false);

    /**
     * Written by the feeder thread as it advances; onBitrateChange compares its stream index with
     * the new one.
     */
    private StreamTarget currentTarget;
    
    /**
     * Serves both as the pending-wake flag and as the monitor that waitForSignal waits on.
     */
    private final AtomicBoolean wakeSignal = new AtomicBoolean(false);

    public CacheFeeder(SmoothStreamingSegmentator segmentator, SegmentCache cache)
    {
        this.segmentator = segmentator;
        this.cache = cache;
    }

    public final void wakeUp()
    {
        // Setting the flag under the same monitor as the wait means a wake sent while the feeder
        // is busy is kept and consumed by its next waitForSignal instead of being lost.
        synchronized (wakeSignal)
        {
            wakeSignal.set(true);
            wakeSignal.notifyAll();
        }
    }

    /**
     * Causes the current thread to wait until it is signaled or interrupted.
     */
    private void waitForSignal()
    {
        synchronized (wakeSignal)
        {
            // We do this additional check for the signal, because the signal may have come
            // concurrently (without this check, we might skip the signal).
            if (!wakeSignal.getAndSet(false))
            {
                // An interrupt only ends the wait; wait clears the thread's interrupt status when
                // it throws, and it is not set again here.
                try
                {
                    wakeSignal.wait();
                }
                catch (InterruptedException e)
                {
                }
            }
        }
    }
    
    @Override
    public final void run()
    {
        // First off, wait until we have at least have our first target
        currentTarget = cache.getCurrentTarget();
        // No download starts until something has set a current target on the cache; each wakeUp
        // makes this loop check again.
        while (currentTarget == null)
        {
            waitForSignal();
            currentTarget = cache.getCurrentTarget();
        }
        
        // Ok, we have a caller that is actively looking for data, let's do our job.
        logDebug(TAG, "Download thread starting: " + running);
        StreamIndex audioStreamIndex;
        SmoothStreamingManifest2 manifest = segmentator.getManifest();
        // The stream index used for chunk counting is the audio stream when hasNoStreams is true,
        // otherwise the first video stream; getNextTarget makes the same choice.
        if (manifest.hasNoStreams())
        {
            // audio stream...
            audioStreamIndex = manifest.findAudioStream(null);
        }
        else
        {
            // video stream
            audioStreamIndex = manifest.getFirstVideoStream();
        }
        // Live manifests pass 0 here; on-demand ones pass the chunk count of the chosen stream.
        int maxChunks = manifest.isLive() ? 0 : audioStreamIndex.getChunkCount();

        while (running)
        {
            try
            {
                // Each outer pass restarts from the cache's current target, so after a wait, a
                // failed download or an interrupt the feeder resumes at the reader's position, not
                // where it stopped.
                currentTarget = cache.getCurrentTarget();

                nextCycle: while (running)
                {
                    checkInterrupted();
                    
                    // Fetches only while the cache holds fewer entries than its capacity;
                    // otherwise it waits for wakeUp and restarts.
                    if (cache.size() < cache.capacity())
                    {
                        // Build the target to download from the current one
                        StreamTarget next = SmoothStreamingHelper.createTarget(currentTarget.streamIndex,
                                                                              currentTarget.timestamp,
                                                                              currentTarget.segmentIndex,
                                                                              currentTarget.chunkIndex,
                                                                              maxChunks);
                        
                        // The path is reserved before downloading so one segment is not fetched
                        // twice at once; if tryReserve fails, the download is skipped and the
                        // feeder still moves on to the next target.
                        if (!cache.contains(next))
                        {
                            // Reserve it now...
                            if (cache.tryReserve(next.buildPath()))
                            {
                                try
                                {
                                    SegmentInfo segmentInfo = segmentator.buildSegmentInfo(next);
                                    
                                    // Checked between building the segment info and downloading,
                                    // so an interrupt skips the network fetch.
                                    checkInterrupted();
                                    
                                    long start = System.currentTimeMillis();
                                    TSSegmentInfo info = segmentator.downloadSegment(segmentInfo);
                                    
                                    if (info != null)
                                    {
                                        logDebug(TAG, "Segment downloaded and muxed: "
                                                  + segmentInfo.targetName
                                                  + " (" + (System.currentTimeMillis() - start)
                                                  + " ms)");
                                        
                                        segmentator.content.reportFragmentDownload(info._mediaFragment);
                                        
                                        try
                                        {
                                            // A last interrupt check before put; if it fires,
                                            // nothing else holds info, so its memory is freed in
                                            // the catch below.
                                            checkInterrupted();
        
                                            // Now that we've finished everything, we can put the segment reference in the cache
                                            cache.put(next, info);
        
                                            logDebug(TAG, "Segment %s put into cache", next.buildPath());
                                        }
                                        catch (InterruptedException ie)
                                        {
                                            logDebug(TAG, "Interrupted before putting segment %s into cache", next.buildPath());
        
                                            // Release the segment that could not be cached
                                            info.free();
                                        }
                                    }
                                    else
                                    {
                                        logError(TAG, "Got null from segment download/mux");
                                        // A failed download does not wait: leaving the inner loop
                                        // rereads the current target and retries at once on the
                                        // next outer pass.
                                        break nextCycle;
                                    }
                                }
                                finally
                                {
                                    // Runs on every exit from the reserved block, including
                                    // interrupts and exceptions, so release is called for the path
                                    // whether or not the segment was cached.
                                    cache.release(next.buildPath());
                                }
                            }
                            else
                            {
                                logError(TAG, "Next target %s is already in progress, should only happen in extreme circumstances", next.buildPath());
                            }
                        }
                        else
                        {
                            logDebug(TAG, "Segment %s already cached, proceeding", next.buildPath());
                        }

                        // Compute the next target
                        StreamTarget nextTarget = getNextTarget(manifest, currentTarget);
                        // Reached whether the segment was fetched, already cached or reserved
                        // elsewhere; a null next target means no further usable chunk, so the
                        // feeder sleeps until woken.
                        if (nextTarget != null)
                        {
                            currentTarget = nextTarget;
                        }
                        else
                        {
                            waitForSignal();
                            break nextCycle;
                        }
                    }
                    else
                    {
                        waitForSignal();
                        break;
                    }
                }
            }
            catch (InterruptedException e)
            {
                // Clears the interrupt flag so the next checkInterrupted does not fire at once;
                // without a stop request, such as after a bitrate change, the loop simply restarts
                // from the current target, and with one it blocks until wakeUp.
                Thread.interrupted();
                if (stopRequested.get())
                {
                    waitForSignal();
                }
            }
            catch (Exception e)
            {
                // Other failures are logged, and the loop carries on while running holds.
                logError(TAG, "Exception occurred while filling cache: " + e.getMessage()
                          + " (keepRunning: " + running + ")", e);
            }
        }

        logDebug(TAG, "Download thread exited");
    }
    
    private StreamTarget getNextTarget(SmoothStreamingManifest2 manifest, StreamTarget currentTarget)
    {
        StreamIndex audioStreamIndex;
        if (manifest.hasNoStreams())
        {
            // audio stream...
            audioStreamIndex = manifest.findAudioStream(null);
        }
        else
        {
            // video stream
            audioStreamIndex = manifest.getFirstVideoStream();
        }
        
        // The next segment starts chunkIndex chunks after the current one: segmentIndex 10 with
        // chunkIndex 2 gives chunk 12.
        int nextChunk = currentTarget.segmentIndex + currentTarget.chunkIndex;
        List<Chunk2> chunkList = audioStreamIndex.getChunks();
        if (SmoothStreamingManifest2.containsChunkIndex(chunkList, nextChunk))
        {
            Chunk2 chunk = SmoothStreamingManifest2.findChunkByIndex(chunkList, nextChunk);
            // On-demand content only needs that chunk to be listed; live content also needs chunk
            // nextChunk plus chunkIndex (14 in the example) to be listed.
            if (!manifest.isLive()
                    || SmoothStreamingManifest2.containsChunkIndex(chunkList, nextChunk + currentTarget.chunkIndex))
            {
                // The new target keeps the stream and chunk step and takes its timestamp from the
                // chunk's start time.
                StreamTarget next = new StreamTarget();
                next.streamIndex = currentTarget.streamIndex;
                next.chunkIndex = currentTarget.chunkIndex;
                next.segmentIndex = nextChunk;
                next.timestamp = chunk.startTime;
                return next;
            }
        }
        
        // Null tells run to wait for a signal.
        return null;
    }
    
    /**
     * Stops the current thread by setting stopRequested and interrupting this thread.
     */
    public final void stop2()
    {
        // The flag is set before interrupting so the handler in run already sees it.
        stopRequested.set(true);
        interrupt();
    }

    /**
     * Listens for bit rate changes.
     */
    public final void onBitrateChange(int streamIndex)
    {
        // If the bit rate changes, and we have a current target and its bit rate is different
        // from the new bit rate, we should interrupt the download 
        if (currentTarget != null && currentTarget.streamIndex != streamIndex)
        {
            logDebug(TAG, "Bitrate is not yet handled, will interrupt myself");
            // The interrupt aborts the current download cycle; because stopRequested stays false,
            // run restarts from the cache's current target.
            interrupt();
        }
    }
}
