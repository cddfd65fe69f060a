/*
 * Holds one media chunk: its URL, type, bit rate, index, timestamp and fragment as public fields,
 * and a DataChunk payload guarded by a ReentrantLock. getData, setData and release take the lock,
 * so release cannot free the payload while another thread reads or swaps the reference. release
 * returns the payload either to native memory or to the byte buffer pool, chosen by nativeBacked.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.smooth;

import static com.obmelia.drmagent.v2.internal.DRMUtilities.requireNonNull;

import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.nativeplayer.DataChunk;
import com.obmelia.drmagent.v2.internal.pool.ObjectPool;
import com.obmelia.drmagent.v2.qos.QOSInfo;

import java.net.URL;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class Chunk2
{
    public URL url;
    public Chunkinator.MediaType type;
    public int bitRate;
    public int index;
    public long timestamp;
    private DataChunk data;
    public QOSInfo.MediaFragment fragment;
    private Lock lock = new ReentrantLock();
    /**
     * Decides how release frees data: through the native bridge when true, which is the default,
     * and through the byte buffer pool when false.
     */
    public boolean nativeBacked = true;
    
    public final DataChunk getData()
    {
        lock.lock();
        try
        {
            return data;
        }
        finally
        {
            lock.unlock();
        }
    }

    @Override
    public final String toString()
    {
        // Reads data directly, without taking the lock.
        return "Chunk{" +
               "_URL=" + url +
               ", _index=" + index +
               ", _bitRate=" + bitRate +
               ", _type=" + type +
               (", _data=" + data) +
               '}';
    }
    
    public final void release()
    {
        lock.lock();
        try
        {
            // Lets release be called more than once: after the first call data is null, so later
            // calls return here.
            if (data == null)
            {
                return;
            }

            if (nativeBacked)
            {
                DRMAgentNativeBridge.free(data._dataReference);
                // Zeroed after freeing so the DataChunk no longer holds a reference to freed
                // native memory.
                data._dataReference = 0L;
                data._dataSize = 0;
            }
            else
            {
                if (data._data != null)
                {
                    ObjectPool.getByteBufferPool().release(data._data);
                    data._data = null;
                }
            }
            
            data = null;
            fragment = null;
        }
        finally
        {
            lock.unlock();
        }
    }
    
    public final void setData(DataChunk dataChunk)
    {
        requireNonNull("dataChunk", dataChunk);
        
        lock.lock();
        try
        {
            // Replaces the reference only; an earlier payload is not freed here.
            data = dataChunk;
        }
        finally
        {
            lock.unlock();
        }
    }
}
