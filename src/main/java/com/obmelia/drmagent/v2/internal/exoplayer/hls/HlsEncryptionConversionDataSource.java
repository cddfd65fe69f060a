package com.obmelia.drmagent.v2.internal.exoplayer.hls;

import android.net.Uri;

import com.obmelia.android.exoplayer.upstream.DataSource;
import com.obmelia.android.exoplayer.upstream.DataSpec;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.util.Preconditions2;
import com.obmelia.drmagent.v2.internal.hls.playlist.HlsPlaylist2;
import com.obmelia.drmagent.v2.internal.keyextensions.KeyExtensionManager;
import com.obmelia.drmagent.v2.internal.keyextensions.KeyExtensionsParserCallback;
import com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerProperties;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Data source that serves cached or downloaded HLS playlists and converts segments through native code.
 *
 */
public class HlsEncryptionConversionDataSource implements DataSource, DRMContentImpl.LifecycleListener {

  /**
   * Whether a playlist was already requested through the URL resolver; reset on release.
   */
  private static AtomicBoolean conversionStarted = new AtomicBoolean(false);

  private final byte[] inputBuffer;
  private final DataSource upstream;
  /**
   * Holds the variant playlist content.
   */
  private byte[] playlistBytes;
  /**
   * Current index being served.
   */
  private int bytesServed = 0;
  /**
   * Our own data spec.
   */
  private DataSpec dataSpec;

  /**
   * Number of encrypted bytes available.
   */
  private long encryptedAvailable;
  /**
   * Number of plain bytes available.
   */
  private long plainAvailable;
  /**
   * Guards the download thread and the shutdown marker.
   */
  public Lock lock = new ReentrantLock();
  /**
   * Currently downloading thread (if any).
   */
  public WeakReference<Thread> downloadThread;
  /**
   * Shutdown marker.
   */
  private boolean shutdown;
  private long openTimeMillis;

  /**
   * Upstream data source opened
   */
  boolean opened;

  /**
   * Value of the URL resolver property at construction time.
   */
  final boolean nativeEnabled;

  /**
   * Handle of the native conversion.
   */
  private long nativeHandle;

  private int mode = ConversionMode.NONE;

  private boolean headless;

  /**
   * Size of the opened playlist or encrypted content, used for logging on close.
   */
  private long totalLength;

  /**
   * Resolves playlist URLs when the URL resolver property is set.
   */
  HlsPlaylist2.PlaylistUrlResolver redirectState;

  protected DRMContentImpl content;

  private long sessionHandle;

  /**
   * Mode values start at 1, and native calls receive mode - 1, so NONE, KRYPTON and MISSING_KEY
   * map to 0, 1 and 2 on the native side.
   */
  private static final class ConversionMode {
    public static final int NONE = 1;
    public static final int KRYPTON = 2;
    public static final int MISSING_KEY = 3;

    protected ConversionMode() {}
  }

  /**
   * @param upstream Parent, upstream data source
   */
  HlsEncryptionConversionDataSource(DataSource upstream, DRMContentImpl content) {
    this.upstream = upstream;
    this.content = content;
    // A 256 KiB buffer caps how much encrypted data one feedNativeInput call can pass to native
    // code.
    this.inputBuffer = new byte[256 * 1024];
    this.nativeHandle = 0;
    this.sessionHandle = content.getAgent().getSessionHandle();
    // Native setup runs once per instance, with the agent session handle, before any open.
    nativeConversionSetup(sessionHandle);
    headless = content.getAgent().getDRMAgentConfiguration().useHeadlessHLS();

    content.addLifecycleListener(this);

    nativeEnabled =  (Boolean) NativePlayerProperties.getProperty(NativePlayerProperties.HlsProperties.HlsExtensionProperties.HLS_EXTENSIONS_USE_URL_RESOLVER);

    // Each new instance clears the shared started flag, so its first playlist request through the
    // resolver runs with longPlaylistEnabled set to false.
    if (nativeEnabled) {
      conversionStarted.set(false);
      redirectState = new HlsPlaylist2.PlaylistUrlResolver();
      redirectState.peekEnabled = false;
    }
  }

  @Override
  public final void onResume() {
    // Sets the shutdown marker and interrupts any thread currently in open or read, so a pending
    // download stops; once set, later open calls throw.
    lock.lock();
    try {
      shutdown = true;
      if (downloadThread != null) {
        final Thread thread = downloadThread.get();
        if (thread != null) {
          thread.interrupt();
        }
      }
    } finally {
      lock.unlock();
    }
  }

  @Override
  public final void onRelease() {
    conversionStarted.set(false);
  }

  /**
   * Downloads the playlist referred to by the given data spec into memory.
   *
   * @param dataSpec Defines the playlist to be downloaded.
   * @return Number of bytes downloaded.
   * @throws IOException             If an error occurs reading data from the stream.
   */
  private int downloadPlaylist(final DataSpec dataSpec) throws IOException {
    // Detail message is only built, not written.
    new StringBuilder("Downloading playlist for: ").append(dataSpec.uri);
    opened = true;
    upstream.open(dataSpec);

    ByteArrayOutputStream playlistStream = new ByteArrayOutputStream();
    int downloadedBytes = 0;
    byte[] readBuffer = com.obmelia.drmagent.v2.internal.pool.ObjectPool.getByteArrayPool().acquire(16 * 1024);
    try {
      // The first read asks for 8 KiB and later reads ask for 16 KiB; both fit in the 16 KiB
      // pooled buffer.
      int read = upstream.read(readBuffer, 0, 8 * 1024);
      while (read != -1) {
        downloadedBytes += read;
        playlistStream.write(readBuffer, 0, read);
        read = upstream.read(readBuffer, 0, 16 * 1024);
      }

      playlistBytes = playlistStream.toByteArray();
      totalLength = downloadedBytes;

      Preconditions2.checkArgument(downloadedBytes == playlistBytes.length);
    } finally {
      // The pooled buffer is returned even when a read throws, so the pool does not lose it.
      com.obmelia.drmagent.v2.internal.pool.ObjectPool.getByteArrayPool().release(readBuffer);
    }
    return downloadedBytes;
  }

  private int feedNativeInput() throws IOException {
    // An encrypted length of -1 means unknown, so a full buffer is requested; otherwise the
    // request never exceeds what is left, e.g. 300000 left reads 262144, then 37856.
    int toRead = encryptedAvailable == -1 ? inputBuffer.length : (int) Math.min(encryptedAvailable, inputBuffer.length);
    if (toRead > 0) {
      // On interrupt the native state is torn down and -1 is returned instead of throwing, so
      // callers treat it as end of input.
      if (Thread.currentThread().isInterrupted()) {
        resetState();
        return -1;
      }
      int result = upstream.read(inputBuffer, 0, toRead);
      if (result > 0) {
        // The remaining count is left at -1 when the length is unknown, so it never turns into a
        // wrong positive count.
        if (encryptedAvailable != -1) {
          encryptedAvailable -= result;
        }

        nativeConversionAddBytes(nativeHandle, inputBuffer, 0, result, mode - 1);
      }
      return result;
    }
    return -1;
  }

  @Override
  public long open(final DataSpec dataSpec) throws IOException {
    this.dataSpec = dataSpec;
    this.openTimeMillis = System.currentTimeMillis();
    byte[] drmHeader = null;
    byte[] iv = null;
    int drmHeaderLength = 0;

    final String url = this.dataSpec.uri.toString();
    lock.lock();
    try {
      // The current thread is recorded under the lock so onResume can interrupt it; the shutdown
      // check happens inside the same lock to avoid missing a concurrent shutdown.
      downloadThread = new WeakReference<>(Thread.currentThread());
      if (shutdown) {
        DRMUtilities.logWarning("HlsEncryptionConversionDataSource", "Shutdown in background, will not open connection");
        throw new IOException("Shutdown in background, will not open connection");
      }
    } finally {
      lock.unlock();
    }

    checkInterrupted();

    if (url.contains(".m3u8")) {
      int result;

      HlsPlaylist2 variant = content.getCacheManager();
      // Cached playlist - check if we are already the variant playlist.
      if (!variant.variant) {
        variant = variant.findVariantByUrl(url);
      }

      // Check if the cached playlist can be served.
      if (!content.isLive() && variant.isValid()) {
        playlistBytes = variant.content.getBytes();
        result = playlistBytes.length;
        totalLength = result;
      } else {
        if ((Boolean) NativePlayerProperties.getProperty(NativePlayerProperties.HlsProperties.HlsExtensionProperties.HLS_EXTENSIONS_USE_URL_RESOLVER)) {
          // getAndSet makes only the first request after a reset run with longPlaylistEnabled
          // false; all later ones see true.
          boolean enabled = conversionStarted.getAndSet(true);
          redirectState.longPlaylistEnabled = enabled;

          URL sourceUrl = redirectState.resolve(new URL(url));
          // The resolved URL replaces the request URI while every other field of the original spec
          // is kept.
          this.dataSpec = new DataSpec(Uri.parse(sourceUrl.toString()), this.dataSpec.absoluteStreamPosition, this.dataSpec.position, this.dataSpec.length,
                                       this.dataSpec.key, this.dataSpec.flags);
        }

        // Download the playlist and store it in the cached playlist.
        result = downloadPlaylist(this.dataSpec);
        byte[] contentBytes = playlistBytes;
        // The fresh download replaces the cached variant text so later cached requests serve the
        // new copy.
        variant.resetState();
        variant.content = new String(contentBytes);
      }

      // Handle key extensions if required
      if (headless && result != -1) {
        try {
          KeyExtensionsParserCallback callback = new KeyExtensionsParserCallback();
          variant.parse(callback);
          if (callback.hasExtensions()) {
            content.getKeyExtensionManager().updateKeyExtensionInformationForUrl(content.getSessionID(), callback.getExtensions(), url);
          }
        } catch(DRMAgentException error) {
          throw error;
        } catch (Exception e) {
          throw new DRMAgentException(e.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, e);
        }
      }
      return result;
    } else {
      // If headless is enabled - use the KeyExtensionManager to
      // know what to do with the HLS content.
      if (headless) {
        String requestURL = url;
        // Key information for byte-range segments is stored under "url@position", for example
        // "seg.ts@376"; whole files use the plain URL.
        if (this.dataSpec.length != -1) {
          // Append the URL position only on a byte range.
          requestURL = url + "@" + this.dataSpec.position;
        }
        KeyExtensionManager.KeyInformation keyInformation = content.getKeyExtensionManager().getKeyInformation(requestURL);
        if (keyInformation != null) {
          if (keyInformation.useKrypton) {
            mode = ConversionMode.KRYPTON;
            drmHeader = keyInformation.drmHeader;
            drmHeaderLength = keyInformation.drmHeader.length;
            iv = keyInformation.iv;

            if (drmHeader.length <= 0) {
              throw new DRMAgentException("Invalid length for drmheader.", DRMError.DRM_INVALID_HEADER);
            } else if (iv.length != 16) {
              throw new DRMAgentException("Invalid length for IV - it must be 16 bytes; received " + iv.length + ".", DRMError.DRM_INVALID_KEY_MATERIAL);
            }
          }
        } else {
          // Missing key information is not fatal; the content is passed to native code in
          // MISSING_KEY mode.
          DRMUtilities.logError("HlsEncryptionConversionDataSource", "Could not find key information for " + requestURL);
          mode = ConversionMode.MISSING_KEY;
        }
      }


      // Open the upstream to get the actual content.
      try {
        opened = true;
        encryptedAvailable = this.upstream.open(this.dataSpec);

        // TS content is read in whole 188-byte packets, e.g. 1000 bytes are cut to 940 (five
        // packets), dropping the 60-byte tail.
        if (encryptedAvailable != -1 && encryptedAvailable % 188 != 0 && this.dataSpec.uri.toString().contains(".ts") && headless) {
          // Handle content whose length is not a multiple of the 188 byte TS packet size.
          DRMUtilities.logDebug("HlsEncryptionConversionDataSource", "Content is not a multiple of 188, simply reducing size ...");
          encryptedAvailable -= encryptedAvailable % 188;
        }

        totalLength = encryptedAvailable;
      } catch (IOException e) {
        DRMUtilities.logError("HlsEncryptionConversionDataSource", "Error while opening datasource: " + e.getMessage(), e);
        throw e;
      }

      checkInterrupted();

      // Open the native conversion and feed it until the plain length is known.
      nativeHandle = nativeConversionOpen(sessionHandle, encryptedAvailable, drmHeader, drmHeaderLength, mode - 1, iv);

      int read;
      // Keeps feeding encrypted input until native code reports a non-zero plain length; a
      // resolved -1 also ends the loop and means the length is unknown.
      do {
        checkInterrupted();
        read = feedNativeInput();
        checkInterrupted();
        if (read >= 0) {
          plainAvailable = nativeConversionResolveLen(nativeHandle, mode - 1);
        } else {
          throw new IOException("Input ended before the plain length was known");
        }
      } while (plainAvailable == 0);
      return plainAvailable;
    }
  }

  /**
   * Throws rather than returning, so open aborts instead of continuing with a partly set up state.
   */
  private static void checkInterrupted() throws IOException {
    if (Thread.currentThread().isInterrupted()) {
      throw new IOException("Interrupted during download, will bail");
    }
  }

  @Override
  public void close() throws IOException {
    DRMUtilities.logDebug("HlsEncryptionConversionDataSource",
                          "Closing %s (%d of %d bytes after %d ms)",
                          dataSpec == null ? "Not Available" : dataSpec.uri.toString(),
                          bytesServed,
                          totalLength,
                          System.currentTimeMillis() - openTimeMillis);

    try {
      if (upstream != null && opened) {
        upstream.close();
      }
    } finally {
      try {
        resetState();
      } finally {
        lock.lock();
        try {
          // Clearing the thread reference under the lock prevents onResume from interrupting a
          // thread that has already finished with this source.
          if (downloadThread != null) {
            downloadThread.clear();
          }
          downloadThread = null;
        } finally {
          lock.unlock();
        }
      }
    }
  }

  private void resetState() {
    playlistBytes = null;
    bytesServed = 0;
    dataSpec = null;
    totalLength = 0;

    encryptedAvailable = 0;
    plainAvailable = 0;

    // The native close is guarded by the session handle, not the conversion handle, so it also
    // runs after a playlist open where nativeHandle is still 0.
    if(sessionHandle != 0) {
      nativeConversionClose(nativeHandle, mode - 1);
      nativeHandle = 0;
    }

    mode = ConversionMode.NONE;
    opened = false;
  }

  @Override
  public int read(byte[] buffer, int offset, int readLength) throws IOException {
    // Playlist reads are served from memory; once every byte has been copied, the zero-length copy
    // becomes -1 (EOF).
    if (playlistBytes != null) {
      // If playlist bytes is not null and we are reading actual local playlist content.
      int toRead = Math.min(playlistBytes.length - bytesServed, readLength);
      System.arraycopy(playlistBytes, bytesServed, buffer, offset, toRead);
      bytesServed += toRead;

      // As playlist bytes were not null and we have nothing more to serve - return EOF.
      return toRead == 0 ? -1 : toRead;
    } else if ((plainAvailable != -1 && plainAvailable <= 0)) {
      // Nothing more to return resolve EOF
      return -1;
    }

    // We probably have something more to read ...
    while (true) {
      // Check interrupted state.
      if (Thread.currentThread().isInterrupted()) {
        if (upstream != null && opened) {
          upstream.close();
        }
        resetState();

        // Short circuit the read return EOF.
        return -1;
      }

      // Run native read
      int read = nativeConversionRead(nativeHandle, buffer, offset, readLength, mode - 1);

      // A native result of 0 or more is returned as it is; only a negative result leads to feeding
      // more encrypted input.
      if (read >= 0) {
        if (plainAvailable != -1) {
          this.plainAvailable -= read;
          this.bytesServed += read;
        }
        return read;
      } else if (Thread.currentThread().isInterrupted()) {
        // Check for interrupted thread once more - just bailing this time
        if (upstream != null && opened) {
          upstream.close();
        }

        // Short circuit the read return EOF.
        resetState();
        return -1;
      } else {
        // Nothing was read from the native code and the thread is not interrupted -
        // check if something was pushed again
        read = feedNativeInput();
        // Native code had no output and no further input could be supplied, so the stream cannot
        // make progress.
        if (read <= 0) {
          // Something is definitely wrong here
          DRMUtilities.logError("HlsEncryptionConversionDataSource", "FAILED TO READ FROM ENCRYPTED SOURCE: " + dataSpec.uri);
          DRMUtilities.logError("HlsEncryptionConversionDataSource", "ENC AVAIL:   " + encryptedAvailable);
          DRMUtilities.logError("HlsEncryptionConversionDataSource", "PLAIN AVAIL: " + plainAvailable);
          throw new IOException("BAD BUFFERING");
        }
      }
    }
  }

  private native void nativeConversionSetup(long handle);
  private native long nativeConversionOpen(long handle, long contentLength, byte[] drmHeader, int drmHeaderLength, int mode, byte[] iv);
  private native void nativeConversionAddBytes(long handle, byte[] source, int offset, int length, int mode);
  private native long nativeConversionResolveLen(long handle, int mode);
  private native int nativeConversionRead(long handle, byte[] dst, int offset, int dstLength, int mode);
  private native void nativeConversionClose(long handle, int mode);
}
