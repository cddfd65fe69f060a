/*
 * Holds one media piece's location and downloaded bytes, and lets loader threads agree on who
 * fetches it: startLoading tells the caller whether to download, and storeData finishes the load
 * and wakes any waiters.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.dash;

public class Chunk implements ChunkLoader.Loadable {

    public ChunkLocation _location;
    public byte[] _data;
    public int _sequence;
    private boolean _inProgress = false;

    public Chunk(ChunkLocation location) {
        _location = location;
    }

    @Override
    public ChunkLocation getLoadUrl() {
        return _location;
    }

    @Override
    public synchronized boolean startLoading() throws InterruptedException {
        if (_inProgress) {
            wait();
        }
        // After a wait, data that is still null, for example stored as null after a failure, is
        // claimed again by this caller.
        _inProgress = _data == null;
        return _inProgress;
    }

    @Override
    public synchronized void storeData(byte[] data) {
        _data = data;
        _inProgress = false;
        notifyAll();
    }

    public synchronized boolean isCached() {
        return _data != null || _inProgress;
    }
}
