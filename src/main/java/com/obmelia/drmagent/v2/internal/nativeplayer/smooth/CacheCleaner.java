/*
 * Runs a background sweep that, every 1.5 seconds while running is set, walks the keys of the
 * SegmentCache and frees segments judged against the cache's current target. A segment is dropped
 * when it belongs to another stream index, when it lies behind the current segment index, or when
 * it lies more than capacity times windowSize segments ahead of it. Its TSSegmentInfo is freed
 * before the key is released. Errors are logged and the sweep repeats on the next cycle.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.smooth;

import static com.obmelia.drmagent.v2.internal.DRMUtilities.logDebug;
import static com.obmelia.drmagent.v2.internal.DRMUtilities.logError;

import com.obmelia.drmagent.v2.internal.nativeplayer.TSSegmentInfo;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingHelper.StreamTarget;

/**
 * Thread that cleans segments that are behind the target (i.e. already played and no longer
 * needed).
 */
public final class CacheCleaner extends SmoothStreamingThread 
{
    private static final String TAG = "CacheCleaner";

    private SegmentCache segmentCache;

    /** Multiplied with the cache capacity to bound how far ahead of the current target segments are kept. */
    private int windowSize;

    public CacheCleaner(int windowSize, SegmentCache segmentCache)
    {
        this.segmentCache = segmentCache;
        this.windowSize = windowSize;
    }

    @Override
    public final void run()
    {
        logDebug(TAG, "Cache cleaner starting");
        
        while (running)
        {
            try
            {
                // Sleeping first means a sweep never starts immediately; an interrupt here throws,
                // skips this sweep, and the loop carries on while running holds.
                Thread.sleep(1500);

                int cleaned = 0;
                for (String key: segmentCache.keys())
                {
                    StreamTarget cachedTarget = SmoothStreamingHelper.parseTarget(key);
                    // Read again for every key, so a target change during a sweep applies to the
                    // keys still to come.
                    StreamTarget currentTarget = segmentCache.getCurrentTarget();
                    
                    if (cachedTarget.streamIndex != currentTarget.streamIndex)
                    {
                        // Segments of another stream than the current target can be released
                        TSSegmentInfo segmentInfo = segmentCache.lookup(cachedTarget);
                        // Only entries whose lookup yields segment info are freed, released and
                        // counted; a key without one stays in the cache.
                        if (segmentInfo != null)
                        {
                            segmentInfo.free();
                            segmentCache.release(key);
                            cleaned++;
                        }
                        continue;
                    }
                    else if (cachedTarget.segmentIndex < currentTarget.segmentIndex
                             || cachedTarget.segmentIndex >
                             currentTarget.segmentIndex + (segmentCache.capacity() * windowSize))
                    {
                        // Reached when the segment is behind the current one or past the window:
                        // with current segment 10, capacity 4 and windowSize 2, segments 10 to 18
                        // are kept and 9 or 19 is freed.
                        TSSegmentInfo segmentInfo = segmentCache.lookup(cachedTarget);
                        if (segmentInfo != null)
                        {
                            segmentInfo.free();
                            segmentCache.release(key);
                            cleaned++;
                        }
                    }
                    
                    // Other-stream keys continue before reaching this check; breaking ends only
                    // this sweep, not the thread.
                    if (Thread.currentThread().isInterrupted())
                    {
                        break;
                    }
                }
            }
            catch (InterruptedException e)
            {
                // We ignore it
            }
            catch (Throwable t)
            {
                logError(TAG, "Error while cleaning cache: " + t.getMessage(), t);
            }
        }
        
        logDebug(TAG, "Cache cleaner finished");
    }
}
