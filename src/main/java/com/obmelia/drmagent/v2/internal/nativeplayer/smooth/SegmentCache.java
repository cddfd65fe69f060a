/*
 * A monitor-guarded store shared by the download and playback threads. Finished segments are put
 * under their target's path while the cache is below capacity, and put blocks when it is full.
 * release, clear, close and setCapacity all call notifyAll, which lets blocked callers check
 * again. A path reservation lets only one download claim a segment. A second map holds chunks by
 * key, with a set of keys still being fetched.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.smooth;

import com.obmelia.drmagent.v2.internal.nativeplayer.TSSegmentInfo;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingHelper.StreamTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The muxed segments of a Smooth stream, keyed by the path of their target, up to a capacity; the
 * target the player is at; paths reserved while a segment is downloaded; and the chunks shared
 * between the chunkinators of one segment, with the keys of chunks still being fetched.
 */
final class SegmentCache {
    /**
     * Insertion-ordered, so keys() lists segments from oldest to newest.
     */
    private final Map<String, TSSegmentInfo> segments = new LinkedHashMap<String, TSSegmentInfo>();
    private final Set<String> reserved = new HashSet<String>();
    private final Map<String, Chunk2> chunks = new HashMap<String, Chunk2>();
    /**
     * A synchronized set in its own right, because pending() returns it to callers that do not
     * hold the cache's lock.
     */
    private final Set<String> pendingChunks = Collections.synchronizedSet(new HashSet<String>());
    private int capacity = 3;
    private StreamTarget currentTarget;
    private StreamTarget lastTarget;

    synchronized void setCapacity(int capacity) {
        this.capacity = capacity;
        // Wakes callers blocked in put, so a raised capacity lets them go on right away.
        notifyAll();
    }

    synchronized int capacity() {
        return capacity;
    }

    synchronized int size() {
        return segments.size();
    }

    synchronized int getSize() {
        return size();
    }

    /** The target playback is at; the prefetcher works forward from it. */
    synchronized void setTarget(StreamTarget target) {
        currentTarget = target;
        lastTarget = target;
        notifyAll();
    }

    synchronized StreamTarget getCurrentTarget() {
        return currentTarget;
    }

    synchronized StreamTarget getLastTarget() {
        return lastTarget;
    }

    synchronized boolean contains(StreamTarget target) {
        return segments.containsKey(target.buildPath());
    }

    synchronized TSSegmentInfo get(StreamTarget target) {
        return segments.get(target.buildPath());
    }

    synchronized TSSegmentInfo lookup(StreamTarget target) {
        return get(target);
    }

    synchronized List<String> keys() {
        return new ArrayList<String>(segments.keySet());
    }

    synchronized List<String> getCachedTargets() {
        return keys();
    }

    /** Reserves a path for one download; false when it is already reserved. */
    synchronized boolean tryReserve(String path) {
        return reserved.add(path);
    }

    synchronized boolean isInProgress(String path) {
        return reserved.contains(path);
    }

    /**
     * Puts a downloaded segment, waiting while the cache is full.
     */
    synchronized void put(StreamTarget target, TSSegmentInfo segment) throws InterruptedException {
        // A loop, because notifyAll wakes every waiter and another put may have taken the free
        // slot first; an interrupt while waiting throws InterruptedException.
        while (segments.size() >= capacity) {
            wait();
        }
        // A target already cached is replaced under the same path, so the count does not grow.
        segments.put(target.buildPath(), segment);
        notifyAll();
    }

    /**
     * Ends the reservation of a path; a path that is not reserved has its segment removed.
     */
    synchronized void release(String path) {
        // remove returns true when the path was reserved; so the first release after tryReserve
        // keeps the segment, and a second one drops it.
        if (!reserved.remove(path)) {
            segments.remove(path);
        }
        notifyAll();
    }

    /** Frees and drops every segment and chunk. */
    synchronized void clear() {
        // Each segment is freed before the map is emptied; reservations are kept and only close
        // clears them.
        for (TSSegmentInfo segment : segments.values()) {
            segment.free();
        }
        segments.clear();
        chunks.clear();
        pendingChunks.clear();
        notifyAll();
    }

    /** Forgets the targets, so the next one set starts afresh. */
    synchronized void reset() {
        currentTarget = null;
        lastTarget = null;
    }

    synchronized void close() {
        // Clears reservations so that tryReserve succeeds again for every path; cached segments
        // stay.
        reserved.clear();
        notifyAll();
    }

    /** The keys of chunks being fetched. */
    Set<String> pending() {
        return pendingChunks;
    }

    synchronized Chunk2 find(String key) {
        return chunks.get(key);
    }

    synchronized boolean isCached(String key) {
        // A key counts as cached while it is only pending, before store has put its chunk.
        return chunks.containsKey(key) || pendingChunks.contains(key);
    }

    synchronized void store(String key, Chunk2 chunk) {
        chunks.put(key, chunk);
    }
}
