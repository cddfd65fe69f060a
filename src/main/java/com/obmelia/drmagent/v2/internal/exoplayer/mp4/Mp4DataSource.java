/*
 * Serves one MP4 fragment per open() call from the native bridge instead of the network stack.
 * open() fetches the whole fragment for the URI path into a pooled ByteBuffer, read() copies it
 * out in sequence, and close() returns the buffer to the pool. For download-and-play content, HTTP
 * caching is switched on for the calling thread only while the fragment is fetched. open() must
 * precede read(), which counts its position in bytesRead.
 */
package com.obmelia.drmagent.v2.internal.exoplayer.mp4;

import android.util.Pair;

import com.obmelia.android.exoplayer.upstream.DataSource;
import com.obmelia.android.exoplayer.upstream.DataSpec;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.pool.ObjectPool;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4Manifest;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4NativeBridge;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * A {@link DataSource} that reads MP4 fragments through the native bridge.
 */
public final class Mp4DataSource implements DataSource {

    private String tag;
    private DRMContentImpl content;
    private MP4Manifest manifest;
    /**
     * The buffer holding the fragment bytes, paired with the fragment length. Reads stop at that
     * length, not at the buffer's limit.
     */
    private Pair<ByteBuffer, Integer> fragment;
    private String path;
    private int bytesRead;

    public Mp4DataSource(DRMContentImpl content) {
        this.tag = "MP4DataSource";
        this.bytesRead = 0;
        this.content = content;
        this.manifest = content.getMP4Manifest();
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {

        // Reset first, so a failed fetch leaves nothing from an earlier open behind.
        fragment = null;
        bytesRead = 0;
        path = dataSpec.uri.getPath();

        if (content.isDownloadAndPlay()) {
            DRMAgentNativeBridge.enableHTTPCachingForThread();
        }

        try {
            fragment = MP4NativeBridge.retrieveFragment(manifest, path, true);
            ((Buffer) fragment.first).rewind();
            // The whole fragment length is returned; the DataSpec's position and length are not
            // applied.
            int fragmentLength = fragment.second;
            return fragmentLength;

        } catch (DRMAgentException e) {
            DRMUtilities.logError(tag, "Error while retrieving fragment: " + e.getMessage() + " (" + e.getDRMError() + ")", e);
            throw new IOException("Error while retrieving fragment: " + e.getMessage(), e);

        } catch (IOException e) {
            throw e;

        } catch (Exception e) {
            DRMUtilities.logError(tag, "Error while retrieving fragment: " + e.getMessage(), e);
            throw new IOException("Error while retrieving fragment: " + e.getMessage(), e);
        } finally {
            // Runs on both success and failure, so caching is switched off again after every
            // fetch.
            if (content.isDownloadAndPlay()) {
                DRMAgentNativeBridge.disableHTTPCachingForThread();
            }
        }
    }

    @Override
    public void close() throws IOException {

        if (fragment != null && fragment.first != null) {
            ObjectPool.getByteBufferPool().release(fragment.first);
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {

        // Returns -1 once the fragment length is reached. Example: a 1000-byte fragment read with
        // length 600 yields 600, then 400, then -1.
        if (bytesRead >= fragment.second) {
            return -1;
        }

        final int bytesAllowedToBeRead = Math.min(length, fragment.second - bytesRead);
        fragment.first.get(buffer, offset, bytesAllowedToBeRead);
        bytesRead += bytesAllowedToBeRead;

        return bytesAllowedToBeRead;
    }
}
