package com.obmelia.drmagent.v2.internal.exoplayer;

import android.media.MediaCodec;

import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMHeaderInfo;
import com.obmelia.drmagent.v2.internal.pool.ObjectPool;

import java.nio.ByteBuffer;

/**
 * Prepares DRM-protected samples for native code: it looks up the content's native handle, totals
 * a sample's subsample sizes, and serializes a MediaCodec.CryptoInfo into a pooled ByteBuffer for
 * the native queueInputBuffer. The buffer holds a size field, uuidTag, systemId, flags, a key ID
 * size and the first 8 IV bytes, followed by a subsample table when one is written.
 */
public class ExoplayerNativeBridge {

    // Extended type UUID written after the 'uuid' tag
    private static final byte[] systemId = new byte[]{
            (byte) 0xa2,
            (byte) 0x39,
            (byte) 0x4f,
            (byte) 0x52,
            (byte) 0x5a,
            (byte) 0x9b,
            (byte) 0x4f,
            (byte) 0x14,
            (byte) 0xa2,
            (byte) 0x44,
            (byte) 0x6c,
            (byte) 0x42,
            (byte) 0x7c,
            (byte) 0x64,
            (byte) 0x8d,
            (byte) 0xf4
    };

    public static byte[] uuidTag = new byte[]{(byte) 0x75, (byte) 0x75, (byte) 0x69, (byte) 0x64};

    /**
     * Unprotected content gets 0; otherwise the handle of the first header info is returned.
     */
    public static long getNativeHandle(DRMContentImpl content) {
        if (!content.isProtected()) {
            return 0;
        }
        return ((DRMHeaderInfo) content.getHeaderInfos().get(0)).getNativeHandlePointer();
    }

    public static int getTotalSampleSize(MediaCodec.CryptoInfo cryptoInfo) {
        // Sums clear and encrypted bytes over numSubSamples entries: subsamples (10 clear, 100
        // encrypted) and (0, 50) give 160.
        int size = 0;
        for (int i = 0; i < cryptoInfo.numSubSamples; i++) {
            size += cryptoInfo.numBytesOfClearData[i] + cryptoInfo.numBytesOfEncryptedData[i];
        }
        return size;
    }

    public static ByteBuffer buildCryptoBuffer(MediaCodec.CryptoInfo info) {
        // Subsample data is written only when some subsample has clear bytes; a sample whose
        // subsamples are all fully encrypted is written without a subsample table.
        boolean haveSubSamples = (info.numSubSamples > 0 && hasClearBytes(info));

        // The fixed fields take 40 bytes (4+4+16+4+4+8) and the table count 2, within the 50
        // reserved. Each clear-data entry adds 6 when a table is written, so two entries give a
        // capacity of 62.
        ByteBuffer cryptoBuffer =
                (ByteBuffer) ObjectPool.getByteBufferPool().acquire(
                        50
                                + ((!haveSubSamples || info.numBytesOfClearData == null)
                                ? 0
                                : (6 * info.numBytesOfClearData.length)));

        cryptoBuffer.putInt(0); // total size, written once the buffer is filled
        cryptoBuffer.put(uuidTag);
        cryptoBuffer.put(systemId);

        int flags = 0;
        if (haveSubSamples) {
            // Flag value 2 marks that a subsample table follows.
            flags += 2;
        }
        cryptoBuffer.putInt(flags); // flags

        int keyIDSize = 1;
        cryptoBuffer.putInt(keyIDSize);
        // Only the first 8 IV bytes are stored, so info.iv must have at least 8.
        cryptoBuffer.put(info.iv, 0, 8);

        if (haveSubSamples) {
            // Each entry takes 6 bytes, the clear count as a short and the encrypted count as an
            // int, so two subsamples add 2 + 12 bytes.
            cryptoBuffer.putShort((short) info.numSubSamples);
            for (int i = 0; i < info.numSubSamples; i++) {
                cryptoBuffer.putShort((short) info.numBytesOfClearData[i]);
                cryptoBuffer.putInt(info.numBytesOfEncryptedData[i]);
            }
        }

        // Now the size is known, store it in the first field
        int size = cryptoBuffer.position();
        cryptoBuffer.putInt(0, size);
        cryptoBuffer.rewind();
        cryptoBuffer.limit(size);
        return cryptoBuffer;
    }

    /**
     * One entry with a positive clear count is enough; entries with zero clear bytes do not count.
     */
    private static boolean hasClearBytes(MediaCodec.CryptoInfo info) {
        for (int i = 0; i < info.numSubSamples; i++) {
            if (info.numBytesOfClearData[i] > 0) {
                return true;
            }
        }
        return false;
    }

    public native static void queueInputBuffer(MediaCodec codec, ByteBuffer srcBuffer, long sessionHandle,
                                               long cryptoBuffer, byte[] iv, ByteBuffer inputBuffer,
                                               int inputBuffer_size, int subSamples, int keyIDSize, int ivSize,
                                               long presentationTimeUs, int flags, boolean secure,
                                               boolean isUsingCached);
}
