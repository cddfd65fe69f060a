/*
 * Represents one cached HTTP response (method, status, total size, byte range, optional headers
 * and body) and reads and writes it in a versioned binary layout through the load and save hooks
 * it overrides. The body is held in one of three ways: a byte array that is set directly or read
 * lazily, the input stream kept open after load, or a ByteBuffer copied out on save. After load,
 * readData drains the kept stream once into the array and closes it, and from then on
 * getInputStream refuses to hand out a stream. writeStream writes a full record from a caller's
 * stream without holding the body in memory.
 */
package com.obmelia.drmagent.v2.internal.cache;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.util.Preconditions2;
import com.obmelia.drmagent.v2.internal.util.StreamBufferUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

public final class CacheEntry extends CacheItem {
    public String requestMethod;
    public int responseCode;
    public long totalSize;
    public long rangeStart;
    public long rangeEnd;
    public String headers;
    /**
     * Body bytes, either set by setData or filled by readData; save prefers them over buffer.
     */
    private byte[] data;
    /**
     * Open body stream left by load when the body size is positive; readData closes and clears it.
     */
    private InputStream stream;
    /**
     * Body source for save when data is null; responseBodySize bytes are copied from it.
     */
    private ByteBuffer buffer;
    /**
     * Body length written just before the body and read back by load; not part of equals or
     * hashCode.
     */
    private int responseBodySize;

    public CacheEntry() {
        // New entries use layout version 8, which load reads with flagged headers and no leading
        // name strings.
        this(8);
    }

    protected CacheEntry(int version) {
        super(CacheItemType.CACHED_MEDIA_CONTENT, version);
        allowOverwrite = false;
    }

    @Override
    public final boolean equals(Object o) {
        boolean result = true;

        // Compares superclass state, range, status, total size, body bytes by content, headers and
        // method; the stream, buffer and body size are ignored.
        if (this != o) {
            if (!(o instanceof CacheEntry)) {
                result = false;
            } else if (!super.equals(o)) {
                result = false;
            } else {
                CacheEntry cacheEntry = (CacheEntry) o;

                if (rangeStart != cacheEntry.rangeStart) {
                    result = false;
                } else if (responseCode != cacheEntry.responseCode) {
                    result = false;
                } else if (rangeEnd != cacheEntry.rangeEnd) {
                    result = false;
                } else if (totalSize != cacheEntry.totalSize) {
                    result = false;
                } else if (!Arrays.equals(data, cacheEntry.data)) {
                    result = false;
                } else if (headers != null ? !headers.equals(cacheEntry.headers) : cacheEntry.headers != null) {
                    result = false;
                } else if (requestMethod != null ? !requestMethod.equals(cacheEntry.requestMethod) : cacheEntry.requestMethod != null) {
                    result = false;
                }
            }
        }

        return result;
    }

    @Override
    public final int hashCode() {
        // Uses the same fields as equals, mixing with a multiplier of 31 and folding each long's
        // high half into its low half.
        int result = super.hashCode();
        result = 31 * result + (requestMethod != null ? requestMethod.hashCode() : 0);
        result = 31 * result + responseCode;
        result = 31 * result + (int) (rangeStart ^ (rangeStart >>> 32));
        result = 31 * result + (int) (rangeEnd ^ (rangeEnd >>> 32));
        result = 31 * result + (int) (totalSize ^ (totalSize >>> 32));
        result = 31 * result + (headers != null ? headers.hashCode() : 0);
        result = 31 * result + (data != null ? Arrays.hashCode(data) : 0);
        return result;
    }

    @Override
    public final String toString() {
        return "CachedMediaContent{mFrom=" + rangeStart + ", mType='" + requestMethod + '\'' + ", mResponseCode=" + responseCode + ", mTo=" + rangeEnd + ", mTotalBytes=" + totalSize + ", mResponseHeaders='" + headers + '\'' + ", mResponseBodySize=" + responseBodySize + "} " + super.toString();
    }

    @Override
    protected final void load(DataInputStream dataInputStream) throws IOException {
        int version = getVersion();

        // Versions below 5 store the name and two unused strings ahead of the shared fields.
        if (version < 5) {
            name = dataInputStream.readUTF();
            dataInputStream.readUTF(); // legacy field, skipped
            dataInputStream.readUTF(); // legacy field, skipped
        }

        responseCode = dataInputStream.readInt();
        requestMethod = dataInputStream.readUTF();
        totalSize = dataInputStream.readLong();
        rangeStart = dataInputStream.readLong();
        rangeEnd = dataInputStream.readLong();

        // Version 2 and up store a flag before the headers, version 1 always stores headers, and
        // version 0 stores none.
        if (version >= 2) {
            boolean hasResponseHeaders = dataInputStream.readBoolean();

            if (hasResponseHeaders) {
                headers = dataInputStream.readUTF();
            }
        } else if (version == 1) {
            headers = dataInputStream.readUTF();
        }

        responseBodySize = dataInputStream.readInt();

        // A zero or negative size leaves no body stream to keep.
        if (responseBodySize <= 0) {
            // no body data to read
        } else {
            final int available = dataInputStream.available();

            // The body must be all that remains in the input: for a stored size of 100, exactly
            // 100 bytes left passes, while 99 or 101 raises CACHE_CONSISTENCY_ERROR.
            if (available != responseBodySize) {
                // the size of the data in the cache does not match the stored response body size
                throw new DRMAgentException("Mismatch in data: " + available + " != "
                                + responseBodySize,
                        DRMError.CACHE_CONSISTENCY_ERROR);
            }

            // The input stays open, wrapped, for a later readData or getInputStream call, which is
            // why shouldCloseStream depends on this field.
            this.stream = new BufferedInputStream(dataInputStream);
        }
    }

    @Override
    protected final boolean shouldCloseStream() {
        // True only when load kept no body stream, since that stream reads from the same input.
        return stream == null;
    }

    @Override
    protected final void save(DataOutputStream dataOutputStream) throws IOException {
        // Same field order that load reads for version 2 and later.
        writeMetadata(dataOutputStream);

        // write body
        dataOutputStream.writeInt(responseBodySize);

        // The array wins over the buffer; with neither set, only the size is written and no body
        // follows it.
        if (data != null) {
            dataOutputStream.write(data);
        } else if (buffer != null) {
            try {
                StreamBufferUtils.copyFromBuffer(buffer, responseBodySize, dataOutputStream);
            } catch (InterruptedException e) {
                // The interrupt surfaces as an IOException so that save keeps its declared
                // exception type.
                throw new IOException("Interrupted while storing data");
            }
        }
    }

    private void writeMetadata(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeInt(responseCode);
        dataOutputStream.writeUTF(requestMethod);
        dataOutputStream.writeLong(totalSize);
        dataOutputStream.writeLong(rangeStart);
        dataOutputStream.writeLong(rangeEnd);

        // Headers are optional, so a flag records whether the string follows.
        boolean hasResponseHeaders = headers != null;
        dataOutputStream.writeBoolean(hasResponseHeaders);

        if (hasResponseHeaders) {
            dataOutputStream.writeUTF(headers);
        }
    }

    public final byte[] readData() throws InterruptedException {
        if (data == null) {
            // The array is sized from the stored body size before reading.
            byte[] result = new byte[responseBodySize];

            Preconditions2.checkArgument(stream != null);

            try {
                try {
                    long read = StreamBufferUtils.readFullyIntoArray(stream, responseBodySize, result);

                    // A short read, such as 60 of 100 bytes, is treated as corruption.
                    if (read != responseBodySize) {
                        throw new DRMAgentException(
                                "Mismatch in expected vs actual data size for CachedMediaSegment, " +
                                        "invalidating entry",
                                DRMError.IO_ERROR);
                    }

                    data = result;
                } finally {
                    // Runs on both success and failure, so the stream is closed and cleared before
                    // either catch block runs.
                    stream.close();
                    stream = null;
                }
            } catch (InterruptedException e) {
                // Interruption passes through unchanged and leaves the cache item in place.
                throw e;
            } catch (Exception e) {
                // The stream is still non-null here only if the close in finally itself failed.
                if (stream != null) {
                    try {
                        stream.close();
                        stream = null;
                    } catch (IOException e1) {
                        DRMUtilities.logError("CachedMediaContent",
                                "Error while closing input stream: " + e1.getMessage(), e1);
                    }
                }

                // Any other failure, including the size mismatch, removes this entry from the
                // cache by name and is rethrown as IO_ERROR.
                CacheManager2.removeItem(name);
                throw new DRMAgentException("Error occurred while loading cached data: " + e
                        .getMessage(), DRMError.IO_ERROR, e);
            }
        }

        return data;
    }

    /**
     * The body, read once from the stream; an interrupted read is reported as IO_ERROR.
     */
    public final byte[] getData() {
        try {
            return readData();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the catch cleared, then reports IO_ERROR.
            Thread.currentThread().interrupt();
            throw new DRMAgentException("Interrupted while loading cached data", DRMError.IO_ERROR, e);
        }
    }

    /**
     * getBytes, getContentLength and openStream simply forward to getData, getResponseBodySize and
     * getInputStream.
     */
    public final byte[] getBytes() {
        return getData();
    }

    public final int getContentLength() {
        return getResponseBodySize();
    }

    public final InputStream openStream() {
        return getInputStream();
    }

    public final void setData(byte[] data) {
        // Setting data makes save write these bytes and makes getInputStream throw.
        this.data = data;
    }

    public final void setBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public final int getResponseBodySize() {
        return responseBodySize;
    }

    public final InputStream getInputStream() {
        // Once the body is in the array, the stream has been consumed or was never used, so
        // handing one out is refused; otherwise the stream from load is returned, which may be
        // null.
        if (data != null /* Using data instead of input stream */) {
            throw new DRMAgentException("Input stream has already been retrieved",
                    DRMError.INVALID_STATE);
        }

        return stream;
    }

    public final void setResponseBodySize(int responseBodySize) {
        this.responseBodySize = responseBodySize;
    }

    /**
     * Writes the header, then the same metadata, length and body order that save writes, but
     * copies the body from the caller's stream.
     */
    public final void writeStream(DataOutputStream dataOutputStream, InputStream inputStream,
                                  int dataLength)
            throws IOException, InterruptedException {
        // 1. write header
        writeHeader(dataOutputStream);

        // 2. write all metadata
        writeMetadata(dataOutputStream);

        // 3. write data in chunks
        dataOutputStream.writeInt(dataLength);
        final long read = StreamBufferUtils.copyStream(new BufferedInputStream(inputStream),
                dataOutputStream, 0, 51200);

        // The length prefix is already written, so a mismatch is caught only after the copy: for
        // example, 900 bytes copied for a declared 1,000 throws.
        if (read != dataLength) {
            throw new IOException(
                    "Written data length does not match expected length (" + read + " != " +
                            dataLength + ")");
        }
    }
}
