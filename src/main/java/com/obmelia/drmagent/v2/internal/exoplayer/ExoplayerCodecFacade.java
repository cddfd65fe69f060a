/*
 * Wraps a MediaCodec for the player: clear samples go straight to the codec, and encrypted ones
 * are routed through ExoplayerNativeBridge with the content's decode handle. mediaCodecCreated
 * must run first, because it records the codec, whether it handles video, and its native context
 * value read by reflection. getInputBuffers caches the codec's input buffer array, and
 * queueSecureInputBuffer indexes into that cache, so the array must be fetched before secure
 * samples are queued.
 */
package com.obmelia.drmagent.v2.internal.exoplayer;

import static com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge.nativeResolveDaandContextHandle;

import android.media.MediaCodec;
import android.media.MediaCodec.CryptoInfo;
import android.os.Build;

import com.obmelia.android.exoplayer.MediaCodecTrackRenderer.MediaCodecFacade;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.pool.ObjectPool;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

/**
 * Used as a common codec facade.
 *
 */
public final class ExoplayerCodecFacade implements MediaCodecFacade
{
  private MediaCodec codec;

  /**
   * Filled by getInputBuffers; queueSecureInputBuffer reads it by buffer index.
   */
  private ByteBuffer[] inputBuffers;

  private long nativeContextPtr = 0;

  /**
   * Stays false unless API 18 or later reports a first supported MIME type that starts with
   * video/.
   */
  private boolean videoCodec;

  private DRMContentImpl content;

  /**
   * Creates a new {@link ExoplayerCodecFacade} object
   *
   * @param content Content whose samples are fed to the codec
   */
  @SuppressWarnings("boxing")
  public ExoplayerCodecFacade(final DRMContentImpl content) {
    this.content = content;
  }

  @SuppressWarnings("boxing")
  public final void mediaCodecCreated(final MediaCodec mediaCodec) {
    try {
      this.codec = mediaCodec;
      this.videoCodec = false;
      // getCodecInfo exists only from API 18 on, so older devices keep videoCodec false.
      if (Build.VERSION.SDK_INT >= 18) {
        final String[] supportedTypes = mediaCodec.getCodecInfo().getSupportedTypes();
        if ((supportedTypes != null) && (supportedTypes.length > 0)) {
          // assume only 1 support type
          this.videoCodec = supportedTypes[0].startsWith("video/");
        }
      }
      // Read the codec's native context pointer via reflection
      final Field field = mediaCodec.getClass().getDeclaredField("mNativeContext");
      field.setAccessible(true);

      // Field.getInt throws IllegalArgumentException when the field is a long, so that case falls
      // back to getLong.
      try {
        this.nativeContextPtr = field.getInt(mediaCodec);
      }
      catch (final IllegalArgumentException e) {
        DRMUtilities.logError("AcmeMediaCodecFacade", "Caught error while extracting media codex ptr, will attempt to use long method");
        this.nativeContextPtr = (int) field.getLong(mediaCodec);
      }

    }
    catch (final Exception e) {
      // Any failure, such as a missing field or denied access, is logged and rethrown as
      // NOT_SUPPORTED.
      DRMUtilities.logError("AcmeMediaCodecFacade", "Error while setting up codec details: " + e.getMessage(), e);
      throw new DRMAgentException(e.getMessage(), DRMError.NOT_SUPPORTED, e);
    }
  }

  public final ByteBuffer[] getInputBuffers() {
    this.inputBuffers = this.codec.getInputBuffers();
    return this.inputBuffers;
  }

  public final void queueSecureInputBuffer(final int index, final int offset, final CryptoInfo info, final long presentationTimeUs, final int flags) {

    final ByteBuffer buffer = ExoplayerNativeBridge.buildCryptoBuffer(info);
    // The buffer packed from the CryptoInfo is released to the shared ByteBuffer pool in the
    // finally, even when queuing throws.
    try {
      final int totalSize = ExoplayerNativeBridge.getTotalSampleSize(info);
      final long decodeContextPtr = ExoplayerNativeBridge.getNativeHandle(this.content);
      final long nativeCtxPtr = nativeResolveDaandContextHandle();
      // The native call receives the cached input buffer for this index, the global and
      // per-content native handles, the key, and the packed crypto data with its limit. It also
      // gets the total sample size and whether the codec is video and the content protected.
      ExoplayerNativeBridge.queueInputBuffer(this.codec, this.inputBuffers[index], nativeCtxPtr, decodeContextPtr, info.key, buffer, buffer.limit(), index, offset, totalSize, presentationTimeUs,
          flags, this.videoCodec, this.content.isProtected());
    }
    finally {
      ObjectPool.getByteBufferPool().release(buffer);
    }
  }

  /**
   * Clear samples skip the native path and go straight to MediaCodec.queueInputBuffer.
   */
  public final void queueInputBuffer(final int index, final int offset, final int size, final long presentationTimeUs, final int flags) {
    this.codec.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
  }
}
