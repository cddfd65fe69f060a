/*
 * Stand-in for the forked ExoPlayer (com.obmelia.android.exoplayer), which no registry serves:
 * the encryption of a track.
 */
package com.obmelia.android.exoplayer.extractor.mp4;

public final class TrackEncryptionBox {
    public final boolean isEncrypted;
    public final int initializationVectorSize;
    public final byte[] keyId;

    public TrackEncryptionBox(boolean isEncrypted, int initializationVectorSize, byte[] keyId) {
        this.isEncrypted = isEncrypted;
        this.initializationVectorSize = initializationVectorSize;
        this.keyId = keyId;
    }
}
