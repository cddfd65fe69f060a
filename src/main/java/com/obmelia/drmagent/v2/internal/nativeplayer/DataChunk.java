package com.obmelia.drmagent.v2.internal.nativeplayer;

import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMUtilities;

import java.nio.ByteBuffer;

// Holds a reference to natively allocated memory; it is freed on finalization
// if it has not been released before.
public class DataChunk {
    public long _dataReference = 0;
    public int _dataSize = 0;
    public ByteBuffer _data;
    
    @Override
    protected void finalize() throws Throwable {
        if (_dataReference != 0) {
            DRMUtilities.logError("DataChunk", "Being finalized but still have a fresh data reference of size " + _dataSize + " bytes");
            // Finalization is the last chance to free the native block; a chunk released earlier
            // must have a zero reference or this frees it twice.
            DRMAgentNativeBridge.free(_dataReference);
            
            // Zeroing the reference keeps a second pass through this path from freeing the same
            // block again.
            _dataReference = 0;
        }
        
        super.finalize();
    }
    
    @Override
    public String toString() {
        return "DataChunk{" +
                    "_dataReference=" + _dataReference +
                    ", _dataSize=" + _dataSize +
                '}';
    }
}
