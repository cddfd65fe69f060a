/*
 * Manages one item of DRM-protected or clear content through its life: native header setup, rights
 * checks, license acquisition, opening for playback, download-and-play, and release. Most
 * operations run between initializeContent, which binds a native handle to each header and adds
 * one to openHandles, and a releaseHandle in a finally block, which subtracts one and frees the
 * header handles when the count reaches zero. One static fair ReentrantLock, taken through
 * acquireLock with a timeout, serialises state changes across all instances, and a per-instance
 * mediaPlayerLock guards the media player reference. A format-specific native player is created
 * lazily by ensureNativePlayer and answers the track, quality-level and live queries. Content
 * listener and download callbacks are posted to the main looper.
 */
package com.obmelia.drmagent.v2.internal;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.obmelia.drmagent.v2.AcquireLicenseRequest;
import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMCacheInfo;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMContentListener;
import com.obmelia.drmagent.v2.DRMContentState;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.DRMLicenseAcquisitionHandler;
import com.obmelia.drmagent.v2.DRMMetaData;
import com.obmelia.drmagent.v2.DRMPermission;
import com.obmelia.drmagent.v2.DRMRights;
import com.obmelia.drmagent.v2.DRMScheme;
import com.obmelia.drmagent.v2.HDMIControl;
import com.obmelia.drmagent.v2.download.DownloadManager;
import com.obmelia.drmagent.v2.internal.cache.CacheManager2;
import com.obmelia.drmagent.v2.internal.download.DownloadListener;
import com.obmelia.drmagent.v2.internal.download.DownloadManagerImpl;
import com.obmelia.drmagent.v2.internal.media.SubtitleManager;
import com.obmelia.drmagent.v2.internal.hls.playlist.HlsPlaylist2;
import com.obmelia.drmagent.v2.internal.qos.SharedLock;
import com.obmelia.drmagent.v2.internal.qos.events.QosBitrateEvent;
import com.obmelia.drmagent.v2.internal.qos.events.QosErrorEvent;
import com.obmelia.drmagent.v2.internal.qos.events.QosEvent;
import com.obmelia.drmagent.v2.internal.subtitles.SideloadedSubtitleManagerImpl;
import com.obmelia.drmagent.v2.internal.keyextensions.KeyExtensionManager;
import com.obmelia.drmagent.v2.internal.nativeplayer.AbstractNativePlayer;
import com.obmelia.drmagent.v2.internal.nativeplayer.DelegatingMediaPlayer;
import com.obmelia.drmagent.v2.internal.nativeplayer.MediaPlayerFactory;
import com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerProperties;
import com.obmelia.drmagent.v2.internal.nativeplayer.UrlMapper;
import com.obmelia.drmagent.v2.internal.nativeplayer.hls.HLSNativePlayerHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4Manifest;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4NativeBridge;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4NativePlayerHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4PassthroughPlayerHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.dash.DashNativePlayerHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothPlayerHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest2;
import com.obmelia.drmagent.v2.internal.util.Preconditions2;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer;
import com.obmelia.drmagent.v2.qos.QOSInfo;
import com.obmelia.drmagent.v2.subtitles.SideloadedSubtitleManager;
import com.obmelia.drmagent.v2.subtitles.Subtitle;
import com.obmelia.drmagent.v2.utils.AudioTrackHelper;
import com.obmelia.drmagent.v2.utils.SubtitleTrackHelper;
import com.obmelia.drmagent.v2.utils.VideoQualityLevelHelper;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class DRMContentImpl implements DRMContent {
   /**
    * Static and fair, so every instance shares it and waiting threads get it in arrival order;
    * acquireLock takes it with a timeout and each holder unlocks it in a finally block. Because it
    * is reentrant, a method that already holds it can call initializeContent, ensureNativePlayer
    * or releaseHandle, which take it again.
    */
   private static Lock contentLock = new ReentrantLock(true);
   /**
    * Process-wide count of native content handles. It goes up before each nativeInitialize or
    * nativeInitializeFromBytes call and down once per handle freed in releaseHeaders. Its values
    * are only placed in log argument arrays.
    */
   private static AtomicInteger handleCounter = new AtomicInteger();
   /**
    * The caller's original request, stored once enableDownloadAndPlay succeeds; the download
    * manager gets the resolved copy with concrete tracks and quality level instead.
    */
   private DRMContent.DownloadAndPlayRequest downloadAndPlayRequest;
   private DRMContentListener drmContentListener;
   private DownloadManager.DownloadEventListener downloadEventListener;
   private DRMAgentImpl agent;
   private EntitlementManager licenseStore;
   /**
    * HLS playlist given through setCacheManager and passed to the HLS native player;
    * clearCachedData calls loadAll on it, and release does so when it reports live.
    */
   private HlsPlaylist2 cacheManager;
   private SubtitleManager.PlaybackSource subtitleEventListener;
   private SubtitleManager subtitleController;
   /**
    * Receives QoS bitrate and fragment events and the session-end call in release, so
    * setQosReporter must be called before any of those run.
    */
   private SharedLock qosReporter;
   private SideloadedSubtitleManagerImpl sideloadedSubtitleManager;
   private KeyExtensionManager keyExtensionManager;
   /**
    * Set on the first retrieveMediaPlayer call and returned by later ones; guarded by
    * mediaPlayerLock and cleared by releaseMediaPlayer once the open-handle count reaches zero.
    */
   DelegatingMediaPlayer mediaPlayer;
   protected PlayerType playerType;
   /**
    * Created lazily by ensureNativePlayer; track, quality-level and live queries all go through
    * it. release stops it, shuts it down and drops it.
    */
   protected AbstractNativePlayer nativePlayer;
   private MP4Manifest mp4Manifest;
   protected SmoothStreamingManifest2 streamSession;
   /**
    * Null until isLive first asks the native player, then kept; PIFF, CFF and PLAYREADY_ASF
    * content never fills it.
    */
   private Boolean liveStatus;
   protected String laUrlOverride;
   private Map<String, Object> sessionStore;
   protected int bufferSize;
   protected int prefetchCount;
   private DRMContentState contentState;
   protected UUID sessionId;
   /**
    * Last result of getDRMRights; getCachedDRMRights returns it and deleteRights clears it.
    */
   private DRMRights cachedRights;
   private DRMContentFormat format;
   private DRMScheme scheme;
   protected URI contentUri;
   private File headerFile;
   /**
    * One entry per DRM header. getNativeHandle uses the first entry, so at least one bound entry
    * must exist while native calls run. Entries with the same key identifier share one native
    * handle.
    */
   private List<DRMHeaderInfo> headers;
   private boolean pendingFlag;
   /**
    * Guards mediaPlayer. Where both locks are taken, contentLock is acquired first.
    */
   private Lock mediaPlayerLock;
   /**
    * initializeContent calls on protected content not yet matched by releaseHandle. Header handles
    * are freed when it drops back to zero, and release requires it to be at most one.
    */
   private int openHandles;
   private Set<LifecycleListener> lifecycleListeners;
   /**
    * Bound to the main looper; content-listener and download-listener callbacks are posted through
    * it so they run on the main thread.
    */
   private final Handler mainHandler;
   /**
    * Set by openContent when playback starts: the proxy root URL for players using native DRM, the
    * content URI otherwise. resolveContentUri returns it and release clears it.
    */
   protected URI nativePlayerUri;
   protected boolean localPlayback;
   private String customData;
   /**
    * Deduplicated levels from the native player. Only the first getVideoQualityLevels call fills
    * it and nothing else assigns it, so later calls return copies of the same list even after
    * setVideoQualityLevels narrows the selection.
    */
   private List<DRMContent.VideoQualityLevel> videoQualityLevelsCache;
   private UUID downloadAndPlayId;
   private boolean downloadAndPlay;
   private boolean closeCaptionsEnabled;

   /**
    * Builds content from one header held in memory. Arrays.asList gives a fixed-size list with one
    * element; it is never empty, so initializeContent never has to add to it. No content URI is
    * set, so setContentUri must supply one before any method that reads it.
    */
   protected DRMContentImpl(DRMContentFormat contentFormat, DRMScheme scheme, byte[] headerBytes) {
      // Defaults: NEXPLAYER player, buffer size 1024 and prefetch count 1 until the setters below
      // change them; the state starts as CLOSED.
      this.playerType = PlayerType.NEXPLAYER;
      this.bufferSize = 1024;
      this.prefetchCount = 1;
      this.contentState = DRMContentState.CLOSED;
      this.cachedRights = null;
      this.pendingFlag = false;
      this.mediaPlayerLock = new ReentrantLock();
      this.openHandles = 0;
      this.lifecycleListeners = new HashSet();
      DRMUtilities.requireNonNull("drmheader", headerBytes);
      DRMUtilities.requireNonNull("drmScheme", scheme);
      DRMUtilities.requireNonNull("drmContentFormat", contentFormat);
      this.scheme = scheme;
      this.format = contentFormat;
      this.headers = Arrays.asList(new DRMHeaderInfo(headerBytes));
      this.mainHandler = new Handler(Looper.getMainLooper());
   }

   /**
    * Shared base for the URI constructors. It checks and stores the URI, scheme and format but
    * leaves headers unset, so each calling constructor must assign them.
    */
   private DRMContentImpl(URI uri, DRMScheme scheme, DRMContentFormat contentFormat) {
      this.playerType = PlayerType.NEXPLAYER;
      this.bufferSize = 1024;
      this.prefetchCount = 1;
      this.contentState = DRMContentState.CLOSED;
      this.cachedRights = null;
      this.pendingFlag = false;
      this.mediaPlayerLock = new ReentrantLock();
      this.openHandles = 0;
      this.lifecycleListeners = new HashSet();
      DRMUtilities.requireNonNull("drmContentFormat", contentFormat);
      DRMUtilities.requireNonNull("drmScheme", scheme);
      DRMUtilities.requireNonNull("uri", uri);
      this.contentUri = uri;
      this.scheme = scheme;
      this.format = contentFormat;
      this.mainHandler = new Handler(Looper.getMainLooper());
   }

   /**
    * Uses the caller's header list as given. If that list is empty, initializeContent appends a
    * header built from the content path, so an empty list must also be modifiable.
    */
   protected DRMContentImpl(URI uri, DRMScheme scheme, DRMContentFormat contentFormat, List<DRMHeaderInfo> drmHeaderInfo) {
      this(uri, scheme, contentFormat);
      DRMUtilities.requireNonNull("drmContentMetadata", drmHeaderInfo);
      this.headers = drmHeaderInfo;
   }

   /**
    * Starts with an empty modifiable header list; the first initializeContent call initializes a
    * header from this file's path and appends it.
    */
   protected DRMContentImpl(URI uri, DRMScheme scheme, DRMContentFormat contentFormat, File protectedHeaderFile) {
      this(uri, scheme, contentFormat);
      this.headers = new ArrayList();
      DRMUtilities.requireNonNull("protectedHeaderFile", protectedHeaderFile);
      this.headerFile = protectedHeaderFile;
   }

   final void setPlayerType(PlayerType type) {
      this.playerType = type;
   }

   /**
    * Binds the headers and moves the content to its opened state without starting playback,
    * because openContent(false) returns null. checkRights is true only for players that are not
    * DRM-compatible, so clear content with such a player throws here. The handle taken by
    * initializeContent stays open.
    */
   public final void initialize() throws Exception {
      this.initializeContent(!PlayerType.isCompatibleWithDrm(this.playerType));
      this.openContent(false);
   }

   public final void setLocalPlayback(boolean localPlayback) {
      // Only HLS content accepts this; any other format fails the argument check.
      Preconditions2.checkArgument(this.format == DRMContentFormat.HTTP_LIVE_STREAMING);
      this.localPlayback = localPlayback;
   }

   public final void setPlayerOption(int option) {
      // Requires the native player to exist already; this method does not create it.
      this.nativePlayer.onQualityLevelChanged(option);
   }

   public final void setSubtitleRendering(boolean enable) {
      if (this.subtitleController != null) {
         // The flag goes straight to setPaused. When rendering is turned off the worker is also
         // interrupted; without a controller the call does nothing.
         this.subtitleController.setPaused(enable);
         if (!enable) {
            this.subtitleController.interruptWorker();
         }
      }

   }

   final void setPrefetchCount(int prefetchCount) {
      this.prefetchCount = prefetchCount;
   }

   final void setBufferSize(int bufferSize) {
      this.bufferSize = bufferSize;
   }

   @Override
   public final UUID getSessionID() {
      return this.sessionId;
   }

   @Override
   public final void setSessionID(UUID uuid) {
      DRMUtilities.requireNonNull("uuid", uuid);
      this.sessionId = uuid;
   }

   @Override
   public final UUID getDownloadAndPlayIdentifier() {
      return this.downloadAndPlayId;
   }

   @Override
   public final Map<String, Object> getDRMContentSessionStore() {
      // Created lazily on the first request; the same map is returned afterwards.
      if (this.sessionStore == null) {
         this.sessionStore = new HashMap();
      }

      return this.sessionStore;
   }

   /**
    * Changes equals and hashCode, and also the cache key that the cache methods derive from the
    * URI string.
    */
   public final void setContentUri(URI contentUri) {
      this.contentUri = contentUri;
   }

   public final void setStreamSession(SmoothStreamingManifest2 streamSession) {
      this.streamSession = streamSession;
   }

   @Override
   public final void setCustomData(String customData) {
      this.customData = customData;
      // The value is kept for acquireLicenseIfNeeded and is also forwarded at once to a key
      // extension manager when one is set.
      if (this.keyExtensionManager != null) {
         this.keyExtensionManager.setCustomData(this.customData);
      }

   }

   @Override
   public final void setLaUrlOverride(String laOverride) {
      this.laUrlOverride = laOverride;
      // Also forwarded at once to a key extension manager when one is set.
      if (this.keyExtensionManager != null) {
         this.keyExtensionManager.setLaUrlOverride(this.laUrlOverride);
      }

   }

   /**
    * Chooses the URI a player should use. A DRM-compatible player that uses native DRM gets the
    * URL set by openContent, and an INVALID_STATE exception if open has not set it yet. Every
    * other combination gets the original content URI.
    */
   private URI resolveContentUri() {
      // Debug messages are built but never logged
      if (DRMUtilities.isDetailEnabled()) {
         new StringBuilder("URI: ").append(this.contentUri);
         new StringBuilder("Player Type: ").append(this.playerType);
         new StringBuilder("Using proxy: ").append(PlayerType.usesNativeDrm(this.playerType) ? "yes" : "no");
      }

      if (PlayerType.isCompatibleWithDrm(this.playerType) && !PlayerType.usesNativeDrm(this.playerType)) {
         new StringBuilder("Native player URL: ").append(this.nativePlayerUri);
      }

      if (PlayerType.isCompatibleWithDrm(this.playerType) && PlayerType.usesNativeDrm(this.playerType)) {
         if (this.nativePlayerUri == null) {
            throw new DRMAgentException("Native player in use, please use \'open\' to prepare for play before retrieving the content URI", DRMError.INVALID_STATE);
         } else {
            URI uri = this.nativePlayerUri;
            if (Build.VERSION.SDK_INT == 11) {
               try {
                  uri = URI.create(this.nativePlayerUri.toURL().toString().replace("http://", "httplive://"));
                  DRMUtilities.logDebug("DRMContent", "Honeycomb 3.0 detected, rewritten URL: " + uri);
               } catch (MalformedURLException e) {
                  uri = this.nativePlayerUri;
               }
            }

            return uri;
         }
      } else {
         return this.contentUri;
      }
   }

   @Override
   public final URI getOriginalContentURI() {
      return this.contentUri;
   }

   @Override
   public final DRMContentFormat getDRMContentFormat() {
      return this.format;
   }

   @Override
   public final DRMScheme getDRMScheme() {
      return this.scheme;
   }

   /**
    * Requires protected content, because initializeContent(true) throws for CLEARTEXT, and gives
    * back its handle in finally. Local HLS playback is reported VALID without updating
    * cachedRights.
    */
   @Override
   public final DRMRights getDRMRights() {
      Date eDate = null;
      this.initializeContent(true);

      try {
         DRMAgentNativeBridge.systemShakedown();
         if (this.format == DRMContentFormat.HTTP_LIVE_STREAMING && this.localPlayback) {
            return new DRMRights(DRMRights.DRMRightsType.VALID);
         }

         Date sDate = null;
         DRMRights.DRMRightsType res = DRMRights.DRMRightsType.VALID;
         if (this.scheme != DRMScheme.CLEARTEXT) {
            new StringBuilder("Retrieving DRM rights status for: ").append(this.contentUri);
            // Without a license store the native layer is asked for the PLAY constraint. With one,
            // only the presence of rights is checked, which gives VALID or NO_RIGHTS with no
            // dates.
            if (this.licenseStore == null) {
               DRMConstraint dd = new DRMConstraint();
               // The permission is passed as PLAY.ordinal() + 1. A return of -1 means the
               // constraint could not be read and the status becomes UNKNOWN; otherwise
               // setRightsStatus converts the native status code.
               int ret = this.nativeGetConstraint(this.agent.getNativeHandle(), this.getNativeHandle(), DRMPermission.PLAY.ordinal() + 1, dd);
               if (ret == -1) {
                  dd = null;
               } else {
                  dd.setRightsStatus();
               }

               if (dd != null) {
                  res = dd.rightsStatus;
                  new StringBuilder("Rights Status: ").append(res);
                  // -1 is the DRMConstraint default, so a date the native call did not fill stays
                  // null in the result.
                  if (dd.startDate != -1L) {
                     sDate = new Date(dd.startDate);
                  }

                  if (dd.endDate != -1L) {
                     eDate = new Date(dd.endDate);
                  }
               } else {
                  DRMUtilities.logError("DRMContent", "Failed to retrieve rights status!");
                  res = DRMRights.DRMRightsType.UNKNOWN;
               }
            } else if (!this.licenseStore.hasRights(this.getMetaData(DRMMetaData.CONTENT_ID))) {
               res = DRMRights.DRMRightsType.NO_RIGHTS;
            }
         }

         this.cachedRights = new DRMRights(res, sDate, eDate);
         return this.cachedRights;
      } finally {
         this.releaseHandle();
      }
   }

   @Override
   public final DRMRights getCachedDRMRights() {
      // Queries the native layer only when nothing is cached yet; getDRMRights refreshes the cache
      // and deleteRights empties it.
      DRMRights rights = this.cachedRights;
      if(rights == null) {
         rights = this.getDRMRights();
      }

      return rights;
   }

   @Override
   public final String getContentType() {
      this.initializeContent(true);

      String contentType;
      try {
         // Metadata types are passed as ordinal() + 1, as in getMetaData and bindHandle.
         contentType = this.nativeGetMetaData(this.agent.getNativeHandle(), this.getNativeHandle(), DRMMetaData.CONTENT_TYPE.ordinal() + 1);
      } finally {
         this.releaseHandle();
      }

      return contentType;
   }

   private long getNativeHandle() {
      // Handle of the first header. It is valid only between initializeContent and the
      // releaseHandle that frees the headers.
      return this.headers.get(0).getNativeHandlePointer();
   }

   @Override
   public final String getMetaData(DRMMetaData metaData) {
      this.initializeContent(true);

      String value;
      try {
         // For headerless CFF, the silent web initiator URL comes from the MP4 manifest's license
         // acquisition base URL instead of the native header. isHeaderless nests another
         // initializeContent/releaseHandle pair; this works because the content lock is reentrant
         // and openHandles stays above zero meanwhile.
         if (this.format == DRMContentFormat.CFF && metaData.equals(DRMMetaData.WEB_INITIATOR_URL_SILENT) && this.isHeaderless()) {
            value = this.mp4Manifest.getLicenseAcquisitionLocationBaseURL().toString();
            return value;
         }

         value = this.nativeGetMetaData(this.agent.getNativeHandle(), this.getNativeHandle(), metaData.ordinal() + 1);
      } finally {
         this.releaseHandle();
      }

      return value;
   }

   @Override
   public final DRMContentState getDRMContentState() {
      return this.contentState;
   }

   public final void setCacheManager(HlsPlaylist2 cacheManager) {
      this.cacheManager = cacheManager;
   }

   public final void setMp4Manifest(MP4Manifest mp4Manifest) {
      this.mp4Manifest = mp4Manifest;
   }

   /**
    * Creates the subtitle controller on first use, so this never returns null.
    */
   public final SubtitleManager getSubtitleController() {
      this.ensureSubtitleController();
      return this.subtitleController;
   }

   public final HlsPlaylist2 getCacheManager() {
      return this.cacheManager;
   }

   public final SmoothStreamingManifest2 getStreamSession() {
      return this.streamSession;
   }

   public final MP4Manifest getMP4Manifest() {
      return this.mp4Manifest;
   }

   public final List<DRMHeaderInfo> getHeaderInfos() {
      return this.headers;
   }

   public final void setAgent(DRMAgentImpl agent) {
      this.agent = agent;
   }

   public final void setLicenseStore(EntitlementManager licenseStores) {
      this.licenseStore = licenseStores;
   }

   public final EntitlementManager getLicenseStore() {
      return this.licenseStore;
   }

   public final DRMContent.DownloadAndPlayRequest getDownloadAndPlayRequest() {
      return this.downloadAndPlayRequest;
   }

   public final boolean isCloseCaptionsEnabled() {
      return this.closeCaptionsEnabled;
   }

   public final void setKeyExtensionManager(KeyExtensionManager keyExtnManager) {
      this.keyExtensionManager = keyExtnManager;
   }

   public final KeyExtensionManager getKeyExtensionManager() {
      return this.keyExtensionManager;
   }

   public final boolean isLocalPlayback() {
      return this.localPlayback;
   }

   @Override
   public final void stopPlayback() {
      // Content that is closing, closed, releasing or released is left untouched.
      if (this.contentState != DRMContentState.CLOSED && this.contentState != DRMContentState.CLOSING && this.contentState != DRMContentState.RELEASED && this.contentState != DRMContentState.RELEASING) {
         acquireLock();

         try {
            if (this.nativePlayer != null) {
               this.nativePlayer.stop();
               // A download-and-play session that was playing drops to DOWNLOADING; the download
               // callbacks later turn that into CLOSED. Any other case becomes CLOSED now.
               if (this.downloadAndPlay && this.contentState == DRMContentState.OPEN_AND_DOWNLOADING) {
                  this.contentState = DRMContentState.DOWNLOADING;
               } else {
                  this.contentState = DRMContentState.CLOSED;
               }
            } else {
               this.contentState = DRMContentState.CLOSED;
            }
         } finally {
            contentLock.unlock();
         }

      }
   }

   /**
    * Counterpart of initializeContent; clear content took no handle, so nothing happens for it.
    * Example: two nested initializeContent calls raise openHandles to 2; the first release brings
    * it to 1 and keeps the headers bound, and the second brings it to 0 and frees them. Going
    * below zero fails the argument check.
    */
   private void releaseHandle() {
      if (this.scheme != DRMScheme.CLEARTEXT) {
         acquireLock();
         try {
            --this.openHandles;
            Preconditions2.checkArgument(this.openHandles >= 0);
            if (this.openHandles == 0) {
               this.releaseHeaders(this.headers);
            }
         } finally {
            contentLock.unlock();
         }
      }
   }

   @Override
   public final void release() {
      acquireLock();
      try {
         if (this.contentState == DRMContentState.RELEASED) {
            DRMUtilities.logDebug("DRMContent", "Already released, will not do so again");
            return;
         }

         this.contentState = DRMContentState.RELEASING;
         // Listeners are told before anything is torn down and then removed, so they are not
         // notified a second time.
         for (LifecycleListener listener : this.lifecycleListeners) {
            listener.onRelease();
         }

         this.lifecycleListeners.clear();
         // Cancels the download-and-play download only while online and only if prepareDownload
         // returned an identifier.
         if (this.downloadAndPlay && (!DRMUtilities.offlineMode) && this.downloadAndPlayId != null) {
            ((DownloadManagerImpl)this.agent.getDownloadManager()).cancelDownload(this.downloadAndPlayId);
         }
         // Without a native player, the MP4 native context is freed here, before the clear-content
         // return below.
         if (this.nativePlayer == null && this.mp4Manifest != null) {
            MP4NativeBridge.releaseContext(this.mp4Manifest);
         }
         // Clear content on a player that is not DRM-compatible returns here. Player shutdown,
         // header release and the QoS session end are skipped, and the state stays RELEASING.
         if (this.scheme == DRMScheme.CLEARTEXT && !PlayerType.isCompatibleWithDrm(this.playerType)) {
            return;
         }
         // Key extension information for the session is closed only in local playback.
         if (this.localPlayback && this.keyExtensionManager != null) {
            this.keyExtensionManager.closeKeyExtensionInformation(this.sessionId);
         }
         if (this.nativePlayer != null) {
            this.nativePlayer.stop();
            this.nativePlayer.shutdown();
            this.nativePlayer = null;
         }

         if (this.subtitleController != null) {
            this.subtitleController.stop();
         }
         // Only logs; the media player reference is not cleared here.
         if (this.mediaPlayer != null) {
            DRMUtilities.logError("DRMContent", "#####################################################################################################");
            DRMUtilities.logError("DRMContent", "WARNING, YOU ARE RELEASING THE DRMCONTENT INSTANCE WITH A VALID REFERENCE TO A MEDIAPLAYER INSTANCE!");
            DRMUtilities.logError("DRMContent", "DID YOU FORGET TO RELEASE THE MEDIAPLAYER FIRST?");
            DRMUtilities.logError("DRMContent", "DID YOU RETRIEVE MORE THAN 1 MEDIA PLAYER INSTANCE?");
            DRMUtilities.logError("DRMContent", "#####################################################################################################");
         }

         // Live HLS playlists and live Smooth Streaming manifests are cleaned up only when the
         // CLEAR_CACHED_LIVE_ROOT_MEDIA_DESCRIPTORS_ON_RELEASE property is true; the Smooth cache
         // entry is keyed by the manifest URL.
         if ((Boolean)NativePlayerProperties.getProperty(((NativePlayerProperties.GeneralProperties.CacheProperties)null).CLEAR_CACHED_LIVE_ROOT_MEDIA_DESCRIPTORS_ON_RELEASE)) {
            if (this.cacheManager != null && this.cacheManager.isLive()) {
               this.cacheManager.loadAll();
            }

            if (this.streamSession != null && this.streamSession.isLive()) {
               CacheManager2.deleteItem(SmoothStreamingManifest2.cacheKey(this.streamSession.getUrl()));
            }
         }

         if (this.openHandles > 1) {
            DRMUtilities.logError("DRMContent", "#####################################################################################################");
            DRMUtilities.logError("DRMContent", "WARNING, YOU ARE RELEASING DRMCONTENT WITH %d HANDLES REMAINING", this.openHandles);
            DRMUtilities.logError("DRMContent", "THIS IS NOT IDEAL");
            DRMUtilities.logError("DRMContent", "#####################################################################################################");
         }

         // At most one handle, such as the one kept by open or retrieveMediaPlayer, may still be
         // outstanding. The headers are freed below in any case, without changing openHandles.
         Preconditions2.checkArgument(this.openHandles <= 1);
         this.releaseHeaders(this.headers);
         if (this.mp4Manifest != null) {
            MP4NativeBridge.releaseContext(this.mp4Manifest);
         }

         this.nativePlayerUri = null;
         DRMAgentNativeBridge.systemShakedown();
         // The state becomes RELEASED only after the native resources are freed. qosReporter must
         // be set, or the session-end call throws a NullPointerException.
         this.contentState = DRMContentState.RELEASED;
         this.qosReporter.sessionEnded(this.sessionId);
      } finally {
         contentLock.unlock();
      }

   }

   /**
    * Frees one native handle per bound header. After a bound header is freed, every header sharing
    * its handle is unbound, so headers that shared the handle through findHandle are not freed a
    * second time. The handleCounter decrement balances the increments done when handles are created.
    */
   private void releaseHeaders(List<DRMHeaderInfo> headers) {
      Iterator headerIterator = headers.iterator();

      while(headerIterator.hasNext()) {
         DRMHeaderInfo info = (DRMHeaderInfo)headerIterator.next();
         // Headers already unbound are skipped: either they were never initialized, or they were
         // unbound when an earlier entry's shared handle was freed.
         if(info.isBound()) {
            // Logging arguments; the log output itself is not produced
            Object[] logArgs = new Object[]{info.keyId, info.trackId, Long.valueOf(info.getNativeHandlePointer())};
            long handle = info.getNativeHandlePointer();
            String keyId = info.keyId;
            Iterator otherIterator = headers.iterator();

            while(otherIterator.hasNext()) {
               DRMHeaderInfo other = (DRMHeaderInfo)otherIterator.next();
               if(other.isBound() && other.getNativeHandlePointer() == handle) {
                  other.unbind();
               }
            }

            int remaining = handleCounter.decrementAndGet();
            logArgs = new Object[]{Integer.valueOf(remaining)};
            this.nativeUninitialize(this.agent.getNativeHandle(), handle);
         } else {
            Object[] logArgs = new Object[]{info.keyId, info.trackId};
         }
      }

   }

   @Override
   public final void startConsumption() {
   }

   @Override
   public final void stopConsumption() {
   }

   @Override
   public final String retrieveChallenge(DRMScheme scheme, String customData) {
      this.initializeContent(true);

      try {
         if(this.getDRMScheme() != DRMScheme.WMDRM && this.getDRMScheme() != DRMScheme.PLAYREADY) {
            throw new DRMAgentException(this.getDRMScheme() + " does not support challenge generation");
         }

         if(scheme != null && scheme != DRMScheme.WMDRM && scheme != DRMScheme.PLAYREADY) {
            throw new DRMAgentException("Can not force \'" + scheme + "\' for content");
         }

         // 0 requests a WMDRM challenge, 1 a PlayReady challenge
         int requestType = this.getDRMScheme() == DRMScheme.WMDRM ? 0 : 1;
         if(scheme != null) {
            requestType = scheme == DRMScheme.WMDRM ? 0 : 1;
         }

         if(DRMUtilities.isDetailLogging()) {
            DRMUtilities.logDebug("DRMContent", "Generating challenge for: " + scheme);
            DRMUtilities.logDebug("DRMContent", "Custom data: " + customData);
         }

         byte[] challenge = null;
         // With a license store, only Smooth Streaming content builds a challenge, from the
         // stream's protection data; other formats leave it null, which fails below.
         if(this.licenseStore != null) {
            if(this.format == DRMContentFormat.SMOOTH_STREAMING) {
               challenge = this.licenseStore.generateChallenge(this.getMetaData(DRMMetaData.CONTENT_ID), this.streamSession.getProtectionData(), this.getContentType());
            }
         } else {
            challenge = this.nativeGenerateLicenseChallenge(this.agent.getNativeHandle(), this.getNativeHandle(), customData, requestType);
         }

         if(challenge == null) {
            throw new DRMAgentException("Generating challenge failed", DRMError.ENTITLEMENT_PREPARATION_ERROR);
         }

         // The bytes are decoded with the platform default charset.
         return new String(challenge);
      } catch (Exception e) {
         throw new DRMAgentException("Generating challenge failed: " + e.getMessage(), DRMError.ENTITLEMENT_PREPARATION_ERROR, e);
      } finally {
         this.releaseHandle();
      }
   }

   @Override
   public final String retrieveChallenge(DRMScheme scheme) {
      return this.retrieveChallenge(scheme, null);
   }

   @Override
   public final boolean isDownloadAndPlay() {
      return this.downloadAndPlay;
   }

   @Override
   public final DRMCacheInfo getDRMCacheInfo() {
      // Cache info is keyed by the content URI string; null means nothing is cached under that
      // key.
      String key = CacheManager2.cacheKey(this.contentUri.toString());
      if(!CacheManager2.isCached(key)) {
         return null;
      } else {
         return CacheManager2.getCacheInfo(key);
      }
   }

   @Override
   public final boolean hasCachedData() {
      String key = CacheManager2.cacheKey(this.contentUri.toString());
      return CacheManager2.isCached(key);
   }

   @Override
   public final boolean performCacheIntegrityCheck(boolean keepCorrectCachedFiles) {
      String key = CacheManager2.cacheKey(this.contentUri.toString());
      return CacheManager2.checkIntegrity(key, keepCorrectCachedFiles);
   }

   @Override
   public final boolean clearCachedData() {
      if(this.cacheManager != null) {
         this.cacheManager.loadAll();
      }

      if(this.streamSession != null) {
         this.streamSession.clearCache();
      }

      if(this.mp4Manifest != null) {
         this.mp4Manifest.clearCachedData();
      }

      CacheManager2.deleteItem(CacheManager2.cacheKey(this.contentUri.toString()));
      return true;
   }

   @Override
   public final UUID enableDownloadAndPlay(DRMContent.DownloadAndPlayRequest downloadAndPlayRequest) throws DRMAgentException {
      DRMUtilities.requireNonNull("downloadAndPlayRequest", downloadAndPlayRequest);
      if(this.downloadAndPlay) {
         throw new DRMAgentException("\'Download & Play\' is already initialized for this content", DRMError.INVALID_STATE);
      } else {
         // Only these four player types support download-and-play; any other gets NOT_SUPPORTED.
         PlayerType[] compatibleTypes = new PlayerType[]{PlayerType.ANDROID_NATIVE, PlayerType.NXP_LIFEVIBES, PlayerType.NEXPLAYER, PlayerType.EXOPLAYER};
         boolean compatible = false;

         for(PlayerType compatibleType : compatibleTypes) {
            if(compatibleType == this.playerType) {
               compatible = true;
               break;
            }
         }

         if(!compatible) {
            throw new DRMAgentException("Player does not support this mode (" + this.playerType + ")", DRMError.NOT_SUPPORTED);
         } else {
            // The native layer is asked about download support for this format before the
            // Java-side format checks.
            this.nativeVerifyDownloadFeature(this.agent.getNativeHandle(), this.format.ordinal());
            // DRM-compatible players accept HLS, Smooth Streaming, PIFF and CFF; other players
            // accept only HLS and Smooth Streaming.
            if(PlayerType.isCompatibleWithDrm(this.playerType)) {
               switch(this.format) {
               case HTTP_LIVE_STREAMING:
               case SMOOTH_STREAMING:
               case PIFF:
               case CFF:
                  break;
               default:
                  throw new DRMAgentException("Unsupported DRM content format: " + this.format, DRMError.NOT_SUPPORTED);
               }
            } else {
               switch(this.format) {
               case HTTP_LIVE_STREAMING:
               case SMOOTH_STREAMING:
                  break;
               default:
                  throw new DRMAgentException("Unsupported DRM content format: " + this.format, DRMError.NOT_SUPPORTED);
               }
            }

            switch(this.format) {
            case HTTP_LIVE_STREAMING:
            case SMOOTH_STREAMING:
               // isLive may create the native player and cache the live flag.
               if(this.isLive()) {
                  throw new DRMAgentException("\'Download & Play\' is not supported for live streams", DRMError.NOT_SUPPORTED);
               }
               break;
            case PIFF:
            case CFF:
               break;
            default:
               throw new DRMAgentException("\'Download & Play\' is only supported for HTTP_LIVE_STREAMING, SMOOTH_STREAMING and progressively downloaded PIFF/CFF content", DRMError.NOT_SUPPORTED);
            }

            if(!DRMUtilities.isHttpUri(this.contentUri)) {
               throw new DRMAgentException("\'Download & Play\' is not supported for local streams", DRMError.NOT_SUPPORTED);
            } else {
               // A handle is held from here on; the finally block gives it back however the setup
               // ends.
               this.initializeContent(false);

               try {
                  DRMContent.DownloadAndPlayRequest request = new DRMContent.DownloadAndPlayRequest();
                  request.mAudioQualityLevel = downloadAndPlayRequest.mAudioQualityLevel;
                  ArrayList audioTracks = new ArrayList();
                  // Audio tracks resolve as follows: an empty list takes the currently selected
                  // track, a lone DEFAULT_AUDIO_TRACK takes the first listed track, a lone
                  // SINGLE_AUDIO_TRACK is kept as it is, and any other list is copied whole.
                  if(downloadAndPlayRequest.mAudioTracks.isEmpty()) {
                     audioTracks.add(this.getAudioTrack());
                  } else if(downloadAndPlayRequest.mAudioTracks.size() == 1 && ((DRMContent.AudioTrack)downloadAndPlayRequest.mAudioTracks.get(0)).equals(DRMContent.DEFAULT_AUDIO_TRACK)) {
                     audioTracks.add((DRMContent.AudioTrack)this.getAudioTracks().get(0));
                  } else if(downloadAndPlayRequest.mAudioTracks.size() == 1 && ((DRMContent.AudioTrack)downloadAndPlayRequest.mAudioTracks.get(0)).equals(DRMContent.SINGLE_AUDIO_TRACK)) {
                     audioTracks.add(downloadAndPlayRequest.mAudioTracks.get(0));
                  } else {
                     audioTracks.addAll(downloadAndPlayRequest.mAudioTracks);
                  }

                  request.mAudioTracks = audioTracks;
                  request.mVideoQualityLevel = downloadAndPlayRequest.mVideoQualityLevel;
                  request.mSubtitleTracks = downloadAndPlayRequest.mSubtitleTracks;
                  // Only Smooth Streaming and HLS get a fixed video quality level; PIFF and CFF
                  // skip this block.
                  if(this.getDRMContentFormat() == DRMContentFormat.SMOOTH_STREAMING || this.getDRMContentFormat() == DRMContentFormat.HTTP_LIVE_STREAMING) {
                     List videoQualityLevels = this.getVideoQualityLevels();
                     DRMContent.VideoQualityLevel vql = null;
                     // A null or SINGLE_VIDEO_QUALITY_LEVEL request picks the first available
                     // level. The audio-only level is accepted only for Smooth Streaming, and any
                     // other level must be one of the content's levels.
                     if(request.mVideoQualityLevel != null && !VideoQualityLevelHelper.isSameVideoQualityLevel(request.mVideoQualityLevel, DRMContent.SINGLE_VIDEO_QUALITY_LEVEL)) {
                        if(VideoQualityLevelHelper.isSameVideoQualityLevel(request.mVideoQualityLevel, DRMContent.AUDIO_ONLY_VIDEO_QUALITY_LEVEL)) {
                           if(this.format == DRMContentFormat.HTTP_LIVE_STREAMING) {
                              throw new DRMAgentException("Can not request the audio-only track for HTTP Live Streaming", DRMError.INVALID_PARAMETER);
                           }

                           vql = request.mVideoQualityLevel;
                        } else {
                           Iterator levelIterator = videoQualityLevels.iterator();
                           boolean found = false;

                           while(levelIterator.hasNext()) {
                              if(VideoQualityLevelHelper.isSameVideoQualityLevel((DRMContent.VideoQualityLevel)levelIterator.next(), request.mVideoQualityLevel)) {
                                 found = true;
                                 break;
                              }
                           }

                           if(!found) {
                              throw new DRMAgentException("Requested video quality level is not a valid quality level for the content", DRMError.INVALID_PARAMETER);
                           }

                           vql = request.mVideoQualityLevel;
                        }
                     } else {
                        videoQualityLevels = this.getVideoQualityLevels();
                        if(videoQualityLevels.isEmpty()) {
                           vql = null;
                        } else {
                           vql = (DRMContent.VideoQualityLevel)videoQualityLevels.get(0);
                        }

                        if(vql == null) {
                           DRMUtilities.logDebug("DRMContent", "No default videoQualityLevel found.");
                        } else {
                           DRMUtilities.logDebug("DRMContent", "Using the default videoQualityLevel %d.", new Object[]{Integer.valueOf(vql.mBitRate)});
                        }
                     }

                     request.mVideoQualityLevel = vql;
                     // When data is already cached, the request must match it: the same video
                     // level unless audio-only was chosen, and the same audio and subtitle tracks.
                     if(this.hasCachedData()) {
                        DRMCacheInfo cacheInfo = this.getDRMCacheInfo();
                        DRMContent.VideoQualityLevel location = cacheInfo.getCachedVideoQualityLevel();
                        DRMUtilities.logDebug("DRMContent", "Cached data found: video quality level: %s audio tracks: %s subtitle tracks: %s", new Object[]{location, cacheInfo.getCachedAudioTracks(), cacheInfo.getCachedSubtitleTracks()});
                        if(!VideoQualityLevelHelper.isSameVideoQualityLevel(location, vql) && !VideoQualityLevelHelper.isSameVideoQualityLevel(vql, DRMContent.AUDIO_ONLY_VIDEO_QUALITY_LEVEL)) {
                           throw new DRMAgentException("The requested video quality level " + vql.mBitRate + " does not match the cached data video quality level " + location.mBitRate + ". Please remove the cached files and restart the download", DRMError.CONTENT_DOWNLOAD_PLAY_BITRATE_MISMATCH);
                        }

                        // Each cached track is removed once a requested track matches it; anything
                        // left is a track the request lacks. Example: cached [en, fr] against
                        // requested [en, de] passes the size check, removes en, leaves fr, and
                        // throws the audio track mismatch.
                        List cachedAudioTracks = new ArrayList(cacheInfo.getCachedAudioTracks());
                        if(cachedAudioTracks.size() != request.mAudioTracks.size()) {
                           DRMUtilities.logError("DRMContent", "Error while validating downloaded versus requested audio tracks - there is a mismatch in number of tracks: " + cachedAudioTracks.size() + " vs " + request.mAudioTracks.size());
                           throw new DRMAgentException("Mismatch in the number of audio tracks: " + cachedAudioTracks.size() + " vs " + request.mAudioTracks.size(), DRMError.CONTENT_DOWNLOAD_PLAY_TRACKS_SIZE_MISMATCH);
                        }

                        Iterator cachedAudioIterator = cachedAudioTracks.iterator();

                        while(cachedAudioIterator.hasNext()) {
                           DRMContent.AudioTrack cachedTrack = (DRMContent.AudioTrack)cachedAudioIterator.next();
                           Iterator requested = request.mAudioTracks.iterator();

                           while(requested.hasNext()) {
                              DRMContent.AudioTrack track = (DRMContent.AudioTrack)requested.next();
                              if(AudioTrackHelper.isSame(track, cachedTrack)) {
                                 cachedAudioIterator.remove();
                                 break;
                              }
                           }
                        }

                        if(!cachedAudioTracks.isEmpty()) {
                           DRMUtilities.logError("DRMContent", "Error while validating downloaded versus requested audio tracks");
                           DRMUtilities.logError("DRMContent", "  Cached Audio Tracks:      " + cacheInfo.getCachedAudioTracks());
                           DRMUtilities.logError("DRMContent", "  Requested Audio Tracks:   " + request.mAudioTracks);
                           DRMUtilities.logError("DRMContent", "  Difference:               " + cachedAudioTracks);
                           throw new DRMAgentException("Previously cached audio tracks does not match currently requested list of audio tracks: " + cachedAudioTracks, DRMError.CONTENT_DOWNLOAD_PLAY_AUDIO_TRACK_NAME_MISMATCH);
                        }

                        List cachedSubtitleTracks = new ArrayList(cacheInfo.getCachedSubtitleTracks());
                        if(cachedSubtitleTracks.size() != request.mSubtitleTracks.size()) {
                           DRMUtilities.logError("DRMContent", "Error while validating downloaded versus requested subtitle tracks - there is a mismatch in number of tracks: " + cachedSubtitleTracks.size() + " vs " + request.mSubtitleTracks.size());
                           throw new DRMAgentException("Mismatch in the number of subtitle tracks: " + cachedSubtitleTracks.size() + " vs " + request.mSubtitleTracks.size(), DRMError.CONTENT_DOWNLOAD_PLAY_TRACKS_SIZE_MISMATCH);
                        }

                        Iterator cachedSubtitleIterator = cachedSubtitleTracks.iterator();

                        while(cachedSubtitleIterator.hasNext()) {
                           DRMContent.SubtitleTrack cachedTrack = (DRMContent.SubtitleTrack)cachedSubtitleIterator.next();
                           Iterator requested = request.mSubtitleTracks.iterator();

                           while(requested.hasNext()) {
                              DRMContent.SubtitleTrack track = (DRMContent.SubtitleTrack)requested.next();
                              if(SubtitleTrackHelper.isSame(track, cachedTrack)) {
                                 cachedSubtitleIterator.remove();
                                 break;
                              }
                           }
                        }

                        if(!cachedSubtitleTracks.isEmpty()) {
                           DRMUtilities.logError("DRMContent", "Error while validating downloaded versus requested subtitle tracks");
                           DRMUtilities.logError("DRMContent", "  Cached Subtitle Tracks:      " + cacheInfo.getCachedSubtitleTracks());
                           DRMUtilities.logError("DRMContent", "  Requested Subtitle Tracks:   " + request.mSubtitleTracks);
                           DRMUtilities.logError("DRMContent", "  Difference:                  " + cachedSubtitleTracks);
                           throw new DRMAgentException("Previously cached subtitle tracks does not match currently requested list of subtitle tracks: " + cachedSubtitleTracks, DRMError.CONTENT_DOWNLOAD_PLAY_SUBTITLE_TRACK_MISMATCH);
                        }
                     }

                     if(vql == null) {
                        DRMUtilities.logError("DRMContent", "Could not enable Download & Play: no video quality level found.");
                        throw new DRMAgentException("Could not enable Download & Play: no video quality level found.", DRMError.MEDIA_NO_STREAMS_AVAILABLE);
                     }

                     DRMUtilities.logDebug("DRMContent", "Enabling Download & Play with video quality level %d.", new Object[]{Integer.valueOf(vql.mBitRate)});
                     // The native player is limited to just this level, and setVideoQualityLevels
                     // applies its own checks to it.
                     this.setVideoQualityLevels(Collections.singletonList(vql));
                  }

                  try {
                     // The flag is set before the native player is created or configured.
                     this.downloadAndPlay = true;
                     this.ensureNativePlayer();
                     this.nativePlayer.setAudioTracks(request.mAudioTracks);
                     this.nativePlayer.setSubtitleTracks(request.mSubtitleTracks);
                     this.nativePlayer.enableLiveMode();
                     // The download is started only while DRMUtilities.offlineMode is false; the
                     // debug output labels the two modes Online and Offline.
                     if(!DRMUtilities.offlineMode) {
                        this.downloadAndPlayId = ((DownloadManagerImpl)this.agent.getDownloadManager()).prepareDownload(request, this, new DRMContentImpl.DownloadCallback());
                     }

                     // The caller's request is stored, not the resolved copy. In offline mode no
                     // identifier is produced, so null is returned.
                     this.downloadAndPlayRequest = downloadAndPlayRequest;
                  } catch (DRMAgentException e) {
                     throw e;
                  } catch (Exception e) {
                     throw new DRMAgentException("Error setting up content " + e.getMessage(), e);
                  }

                  return this.downloadAndPlayId;
               } finally {
                  this.releaseHandle();
               }

            }
         }
      }
   }

   @Override
   public final MediaPlayer retrieveMediaPlayer(Context appContext) {
      if (!PlayerType.isCompatibleWithDrm(this.playerType)) {
         throw new DRMAgentException("Not using media player: " + this.playerType, DRMError.INVALID_STATE);
      }

      acquireLock();

      try {
         this.initializeContent(false);
         // contentLock is already held here, so the lock order is contentLock then
         // mediaPlayerLock, as in releaseMediaPlayer.
         this.mediaPlayerLock.lock();

         try {
            if (this.mediaPlayer != null) {
               return this.mediaPlayer;
            }

            this.acquireLicenseIfNeeded(null);
            this.mediaPlayer = (DelegatingMediaPlayer)MediaPlayerFactory.createMediaPlayer(appContext, this.openContent(true), this);
            return this.mediaPlayer;
         } catch (DRMAgentException e) {
            releaseHandle();
            throw e;
         } catch (Exception e) {
            releaseHandle();
            // Any other failure becomes MEDIA_PLAYER_PREPARATION_ERROR; the cause appears only in
            // the message.
            throw new DRMAgentException("Error while initializing media player: " + e.getMessage(), DRMError.MEDIA_PLAYER_PREPARATION_ERROR);
         } finally {
            this.mediaPlayerLock.unlock();
         }
      } finally {
         contentLock.unlock();
      }
   }

   @Override
   public final MediaPlayer retrieveMediaPlayer(Context appContext, DRMLicenseAcquisitionHandler licenseAcquisitionHandler) throws Exception {
      if (!PlayerType.isCompatibleWithDrm(this.playerType)) {
         throw new DRMAgentException("Not using media player", DRMError.INVALID_STATE);
      }

      acquireLock();

      try {
         this.initializeContent(false);
         this.mediaPlayerLock.lock();

         try {
            if (this.mediaPlayer != null) {
               return this.mediaPlayer;
            }

            this.acquireLicenseIfNeeded(licenseAcquisitionHandler);
            this.mediaPlayer = (DelegatingMediaPlayer)MediaPlayerFactory.createMediaPlayer(appContext, this.openContent(true), this);
            return this.mediaPlayer;
         } catch (DRMAgentException e) {
            this.releaseHandle();
            throw e;
         } catch (Exception e) {
            this.releaseHandle();
            throw new DRMAgentException("Error while initializing media player: " + e.getMessage(), DRMError.MEDIA_PLAYER_PREPARATION_ERROR);
         } finally {
            this.mediaPlayerLock.unlock();
         }
      } finally {
         contentLock.unlock();
      }
   }

   @Override
   public final URI open() {
      if (PlayerType.isCompatibleWithDrm(this.playerType)) {
         throw new DRMAgentException("Native player is in use, please use the DRMAgent#retrieveMediaPlayer(...) method instead", DRMError.INVALID_STATE);
      }

      switch (this.contentState) {
         case OPEN:
         case OPEN_AND_DOWNLOADING:
            return resolveContentUri();
         default:
            this.initializeContent(true);
            try {
               acquireLicenseIfNeeded(null);
               URI uri = openContent(true);
               return uri;
            } catch (DRMAgentException e) {
               releaseHandle();
               throw e;
            } catch (Exception e) {
               releaseHandle();
               throw new DRMAgentException("Error while initializing media player: " + e.getMessage(), DRMError.MEDIA_PLAYER_PREPARATION_ERROR);
            }
      }
   }

   /**
    * Shared by initialize, open and retrieveMediaPlayer. It validates the state natively, starts a
    * pending online download, prepares either the native player proxy or the native content
    * session, and sets the content state. With startPlayback false it returns null right after the
    * state change.
    */
   private URI openContent(boolean startPlayback) {
      DRMUtilities.logDebug("DRMContent", "Opening content");
      if(DRMUtilities.isDetailLogging()) {
         DRMAgentNativeBridge.printVersionInfo(null);
         DRMUtilities.logDebug("DRMContent", " URI:                              %s", new Object[]{this.contentUri.toString()});
         DRMUtilities.logDebug("DRMContent", " Format:                           %s", new Object[]{this.format.toString()});
         DRMUtilities.logDebug("DRMContent", " DRM Scheme:                       %s", new Object[]{this.scheme.toString()});
         DRMUtilities.logDebug("DRMContent", " Enabled Player:                   %s", new Object[]{this.playerType});
         DRMUtilities.logDebug("DRMContent", " Video Quality Level(s)");
         DRMUtilities.logDebug("DRMContent", "     Available:                    %s", new Object[]{this.getVideoQualityLevels()});
         DRMUtilities.logDebug("DRMContent", "     Selected:                     %s", new Object[]{this.getSelectedVideoQualityLevels()});
         DRMUtilities.logDebug("DRMContent", " Audio Track(s):                   %s", new Object[]{this.getAudioTracks()});
         DRMUtilities.logDebug("DRMContent", " Subtitle Track(s):                %s", new Object[]{this.getSubtitleTracks()});
         DRMUtilities.logDebug("DRMContent", " Download & Play:                  %s/%s", new Object[]{this.downloadAndPlay?"Yes":"No", DRMUtilities.offlineMode?"Offline":"Online"});
         if(this.downloadAndPlay) {
            DRMUtilities.logDebug("DRMContent", "     Video Quality Level:        %s", new Object[]{this.downloadAndPlayRequest.mVideoQualityLevel});
            DRMUtilities.logDebug("DRMContent", "     Audio Track(s):             %s", new Object[]{this.downloadAndPlayRequest.mAudioTracks});
            DRMUtilities.logDebug("DRMContent", "     Audio Quality Level:        %s", new Object[]{this.downloadAndPlayRequest.mAudioQualityLevel});
            DRMUtilities.logDebug("DRMContent", "     Subtitle Track(s):          %s", new Object[]{this.downloadAndPlayRequest.mSubtitleTracks});
         }

         DRMAgentNativeBridge.printMiscellaneousInfo();
      }

      acquireLock();

      try {
         this.nativeValidateState(this.agent.getNativeHandle(), this.format.ordinal(), this.contentUri.toString(), this.playerType.ordinal(), this.isLive(), this.isProtected());
         // The download prepared in enableDownloadAndPlay starts here; in offline mode it is never
         // started.
         if(this.downloadAndPlay && !DRMUtilities.offlineMode) {
            ((DownloadManagerImpl)this.agent.getDownloadManager()).startDownload(this.downloadAndPlayId);
         }

         if(PlayerType.isCompatibleWithDrm(this.playerType)) {
            this.ensureNativePlayer();
            // The proxy is enabled only for players that use native DRM. When playback starts, the
            // proxy is also started, and the URI handed out is its root URL, or the plain content
            // URI when the player does not use native DRM.
            this.nativePlayer.setProxyEnabled(PlayerType.usesNativeDrm(this.playerType));
            if(startPlayback) {
               this.nativePlayer.startProxy();
               this.nativePlayerUri = PlayerType.usesNativeDrm(this.playerType)?this.nativePlayer.getProxyRootUrl().toURI():this.contentUri;
            }
         } else if(startPlayback) {
            // Other players pass every header, the format and scheme ordinals, the URI, the
            // session ID and the download flag to the native layer, so sessionId must be set. A
            // non-success code is mapped to a DRMError; three errors get their own messages, and
            // the rest include the native last error.
            int error = this.nativeSetContent(this.agent.getNativeHandle(), this.getNativeHandle(), this.headers.toArray(new DRMHeaderInfo[this.headers.size()]), this.format.ordinal(), this.scheme.ordinal(), this.contentUri.toString(), this.sessionId.toString(), this.downloadAndPlay);
            DRMError drmError = NativeErrorCode.toDrmError(error);
            if(drmError != DRMError.SUCCESS) {
               if(drmError == DRMError.PLAYER_VERIFICATION_FAILED) {
                  throw new DRMAgentException("Player verification failed", drmError);
               }

               if(drmError == DRMError.NOT_SUPPORTED) {
                  throw new DRMAgentException("Feature not supported", drmError);
               }

               if(drmError == DRMError.RAD_PARSE_ERROR) {
                  throw new DRMAgentException("Error parsing RAD", drmError);
               }

               int nativeError = DRMAgentNativeBridge.getLastError();
               throw new DRMAgentException("Error while initializing player: " + error + "(" + nativeError + ")", drmError);
            }
         }

         // Download-and-play content becomes OPEN_AND_DOWNLOADING when playback starts and
         // DOWNLOADING otherwise; all other content becomes OPEN.
         this.contentState = this.downloadAndPlay?(startPlayback?DRMContentState.OPEN_AND_DOWNLOADING:DRMContentState.DOWNLOADING):DRMContentState.OPEN;
         if(!startPlayback) {
            return null;
         }

         // A monthly playback is recorded, with the version, the player type and the agent's
         // parameters, only for PLAYREADY content when isAnalyticsEnabled() returns false and an
         // analytics object exists.
         if(this.scheme == DRMScheme.PLAYREADY && !this.agent.isAnalyticsEnabled() && this.agent.getAnalytics() != null) {
            HashMap properties = new HashMap();
            properties.put("DAAND_version", BuildInfo.VERSION);
            properties.put("Player_type", DRMUtilities.getMediaPlayerType().toString());
            properties.putAll(this.agent.getAnalyticsParameters());
            this.agent.getAnalytics().recordMonthlyPlayback(properties);
         }

         return this.resolveContentUri();
      } catch (NativeLayerException e) {
         throw new DRMAgentException("Error occurred while opening content", e.getDRMError());
      } catch (DRMAgentException e) {
         throw e;
      } catch (Exception e) {
         throw new DRMAgentException("Error while opening content: " + e.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, e);
      } finally {
         contentLock.unlock();
      }
   }

   /**
    * Creates the native player once per content, under the content lock, after clearing this
    * session's URL mappings. Each format uses its own helper: HLS also gets the prefetch count,
    * the local-playback flag and the playlist, Smooth Streaming gets the stream session, and
    * PIFF/CFF get the MP4 manifest. Other formats throw NOT_SUPPORTED, and toURL throws when the
    * content URI cannot become a URL.
    */
   private void ensureNativePlayer() throws Exception {
      acquireLock();

      try {
         if(this.nativePlayer != null) {
            return;
         }

         UrlMapper.clearEntries(this.sessionId);
         switch(this.format) {
         case HTTP_LIVE_STREAMING:
            this.nativePlayer = HLSNativePlayerHelper.create(this, this.headers, this.contentUri.toURL(), this.sessionId, this.bufferSize, this.prefetchCount, this.localPlayback, this.cacheManager, PlayerType.usesNativeDrm(this.playerType));
            break;
         case SMOOTH_STREAMING:
            this.nativePlayer = SmoothPlayerHelper.create(this, this.headers, this.contentUri.toURL(), this.sessionId, this.bufferSize, this.streamSession, PlayerType.usesNativeDrm(this.playerType));
            break;
         case PIFF:
         case CFF:
            this.nativePlayer = MP4NativePlayerHelper.create(this, this.headers, this.contentUri.toURL(), this.sessionId, this.bufferSize, this.mp4Manifest, PlayerType.usesNativeDrm(this.playerType));
            break;
         case MPEG_DASH:
            this.nativePlayer = DashNativePlayerHelper.create(this, this.headers, this.contentUri.toURL(), this.sessionId, this.bufferSize, PlayerType.usesNativeDrm(this.playerType));
            break;
         case MP4:
            this.nativePlayer = MP4PassthroughPlayerHelper.create(this, this.headers, this.contentUri.toURL(), this.sessionId, this.bufferSize);
            break;
         default:
            throw new DRMAgentException("Unsupported DRM content format when using native player: " + this.format, DRMError.NOT_SUPPORTED);
         }

      } finally {
         contentLock.unlock();
      }
   }

   @Override
   public final URI open(DRMLicenseAcquisitionHandler licenseAcquisitionHandler) {
      if(PlayerType.isCompatibleWithDrm(this.playerType)) {
         throw new DRMAgentException("Native player is in use, please use the DRMAgent#retrieveMediaPlayer(...) method instead", DRMError.NOT_SUPPORTED);
      } else {
         URI uri;
         switch(this.contentState) {
         case OPEN:
         case OPEN_AND_DOWNLOADING:
            uri = this.resolveContentUri();
            break;
         default:
            this.initializeContent(true);

            try {
               this.acquireLicenseIfNeeded(licenseAcquisitionHandler);
               uri = this.openContent(true);
            } catch (DRMAgentException e) {
               this.releaseHandle();
               throw e;
            } catch (Exception e) {
               this.releaseHandle();
               throw new DRMAgentException("Error while initializing media player: " + e.getMessage(), DRMError.MEDIA_PLAYER_PREPARATION_ERROR);
            }
         }

         return uri;
      }
   }

   /**
    * Does nothing for clear content, or when rights are VALID or RIGHTS_ON_DEMAND. Otherwise it
    * acquires a license synchronously, using the given handler or else the agent's configured one,
    * and then requires VALID; RIGHTS_ON_DEMAND after acquisition still throws. Each getDRMRights
    * call here asks the native layer again and updates cachedRights.
    */
   private void acquireLicenseIfNeeded(DRMLicenseAcquisitionHandler licenseAcquisitionHandler) {
      if(this.isProtected() && this.getDRMRights().getDRMRightsType() != DRMRights.DRMRightsType.VALID && this.getDRMRights().getDRMRightsType() != DRMRights.DRMRightsType.RIGHTS_ON_DEMAND) {
         DRMAgent agent = DRMAgent.DRMAgentFactory.getInstance();
         DRMLicenseAcquisitionHandler licenseHandler = licenseAcquisitionHandler;
         if(licenseAcquisitionHandler == null) {
            licenseHandler = agent.getDRMAgentConfiguration().getDRMLicenseAcquisitionHandler();
         }

         if(licenseHandler == null) {
            throw new DRMAgentException("No rights exists and there is no DRMLicenseAcquisitioHandler available", DRMError.INVALID_STATE);
         } else {
            AcquireLicenseRequest request = new AcquireLicenseRequest(this, licenseHandler);
            request.setUseAsync(false);
            // Custom data given through setCustomData is sent with the request.
            if(this.customData != null) {
               request.setCustomData(this.customData);
            }

            agent.acquireLicense(request);
            if(this.getDRMRights().getDRMRightsType() != DRMRights.DRMRightsType.VALID) {
               throw new DRMAgentException("No rights exists, even after license acquisition", DRMError.INVALID_STATE);
            }
         }
      }
   }

   @Override
   public final void deleteRights() {
      this.initializeContent(true);

      try {
         if(this.licenseStore != null) {
            this.licenseStore.removeRights(this.getMetaData(DRMMetaData.CONTENT_ID));
         } else {
            Iterator headerIterator = this.headers.iterator();

            while(headerIterator.hasNext()) {
               DRMHeaderInfo info = (DRMHeaderInfo)headerIterator.next();
               this.nativeDeleteRights(this.agent.getNativeHandle(), info.getNativeHandlePointer());
            }
         }

         this.cachedRights = null;
      } finally {
         this.releaseHandle();
      }

   }

   @Override
   public final void setHDMIControl(HDMIControl hdmi) {
      this.agent.setHDMIControl(hdmi);
   }

   @Override
   public final DRMContent.AudioTrack getAudioTrack() {
      this.initializeContent(false);

      DRMContent.AudioTrack track;
      try {
         switch (format) {
            case HTTP_LIVE_STREAMING:
            case SMOOTH_STREAMING:
            case PIFF:
            case CFF:
            case MPEG_DASH:
               ensureNativePlayer();
               track = nativePlayer.getSelectedAudioTrack();
               break;
            default:
               track = DRMContent.DEFAULT_AUDIO_TRACK;
               break;
         }
      } catch (DRMAgentException e) {
         throw e;
      } catch (Exception e) {
         DRMUtilities.logError("DRMContent", "Error while setting up audio track: " + e.getMessage(), e);
         throw new DRMAgentException("Error while setting up audio track: " + e.getMessage(), e);
      } finally {
         this.releaseHandle();
      }

      return track;
   }

   public final void selectAudioTrack(DRMContent.AudioTrack name) {
      // Selects the track at its first listed quality level, through the default handling in
      // selectAudio.
      this.selectAudio(name, DRMContent.DEFAULT_AUDIO_QUALITY_LEVEL);
   }

   public final void selectAudio(DRMContent.AudioTrack name, DRMContent.AudioQualityLevel audioQualityLevel) {
      // SINGLE_AUDIO_TRACK cannot be selected. DEFAULT_AUDIO_QUALITY_LEVEL, compared by reference,
      // is replaced by the track's first quality level when it has any. Formats outside the switch
      // ignore the selection.
      DRMUtilities.requireNonNull("audioTrack", name);
      DRMUtilities.requireNonNull("audioQualityLevel", audioQualityLevel);
      if (name.equals(DRMContent.SINGLE_AUDIO_TRACK)) {
         throw new DRMAgentException("Can not use DRMContent#SINGLE_AUDIO_TRACK", DRMError.INVALID_PARAMETER);
      } else {
         this.initializeContent(false);

         try {
            if (audioQualityLevel == DRMContent.DEFAULT_AUDIO_QUALITY_LEVEL && name.getAudioQualityLevels().size() > 0) {
               audioQualityLevel = (DRMContent.AudioQualityLevel)name.getAudioQualityLevels().get(0);
            }

            switch (format) {
               case HTTP_LIVE_STREAMING:
               case SMOOTH_STREAMING:
               case PIFF:
               case CFF:
               case MPEG_DASH:
                  ensureNativePlayer();
                  nativePlayer.selectAudio(name, audioQualityLevel);
            }
         } catch (DRMAgentException e) {
            throw e;
         } catch (Exception e) {
            DRMUtilities.logError("DRMContent", "Error while setting up audio track: " + e.getMessage(), e);
            throw new DRMAgentException("Error while setting up audio track: " + e.getMessage(), e);
         } finally {
            this.releaseHandle();
         }
      }
   }

   @Override
   public final List<DRMContent.AudioTrack> getAudioTracks() {
      this.initializeContent(false);

      try {
         switch (format) {
            case HTTP_LIVE_STREAMING:
            case SMOOTH_STREAMING:
            case PIFF:
            case CFF:
            case MPEG_DASH:
               ensureNativePlayer();
               return new ArrayList<DRMContent.AudioTrack>(nativePlayer.getAudioTracks());
            default:
               return Arrays.asList(new DRMContent.AudioTrack[]{DRMContent.SINGLE_AUDIO_TRACK});
         }
      } catch (DRMAgentException e) {
         throw e;
      } catch (Exception e) {
         DRMUtilities.logError("DRMContent", "Error while retrieving audio tracks: " + e.getMessage(), e);
         throw new DRMAgentException("Error while retrieving audio tracks: " + e.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, e);
      } finally {
         this.releaseHandle();
      }
   }

   @Override
   public final DRMContent.AudioQualityLevel getAudioQualityLevel() {
      this.initializeContent(false);

      DRMContent.AudioQualityLevel level;
      try {
         switch (format) {
            case HTTP_LIVE_STREAMING:
            case SMOOTH_STREAMING:
            case PIFF:
            case CFF:
            case MPEG_DASH:
               ensureNativePlayer();
               level = nativePlayer.getSelectedAudioQualityLevel();
               break;
            default:
               level = DRMContent.DEFAULT_AUDIO_QUALITY_LEVEL;
               break;
         }
      } catch (DRMAgentException e) {
         throw e;
      } catch (Exception e) {
         DRMUtilities.logError("DRMContent", "Error while retrieving audio quality level: " + e.getMessage(), e);
         throw new DRMAgentException("Error while retrieving audio quality level: " + e.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, e);
      } finally {
         this.releaseHandle();
      }

      return level;
   }

   /**
    * Waits up to 30 seconds (30000 ms) for the shared content lock and throws INVALID_STATE on
    * timeout or interruption. Each successful call must be paired with contentLock.unlock() in a
    * finally block.
    */
   private static void acquireLock() {
      try {
         if(!contentLock.tryLock(30000L, TimeUnit.MILLISECONDS)) {
            throw new DRMAgentException("Could not acquire lock after 30 seconds of waiting", DRMError.INVALID_STATE);
         }
      } catch (InterruptedException e) {
         DRMUtilities.logError("DRMContent", "Error while getting lock!", e);
         throw new DRMAgentException("Error while acquiring lock, interrupted", DRMError.INVALID_STATE);
      }
   }

   @Override
   public final DRMContent.SubtitleTrack getSubtitleTrack() {
      this.initializeContent(false);

      DRMContent.SubtitleTrack track;
      try {
         switch(this.format) {
         case HTTP_LIVE_STREAMING:
         case SMOOTH_STREAMING:
         case PIFF:
         case CFF:
         case MPEG_DASH:
         case MP4:
            this.ensureSideloadedSubtitles();
            if(this.sideloadedSubtitleManager.hasSideloadedSubtitleTracks()) {
               track = this.sideloadedSubtitleManager.getSelectedTrack();
            } else {
               this.ensureNativePlayer();
               track = this.nativePlayer.getSelectedSubtitleTrack();
            }
            break;
         default:
            track = DRMContent.NO_SUBTITLE_TRACK;
         }
      } catch (DRMAgentException e) {
         throw e;
      } catch (Exception e) {
         DRMUtilities.logError("DRMContent", "Error while getting selected subtitle track: " + e.getMessage(), e);
         throw new DRMAgentException("Error while getting selected subtitle track: " + e.getMessage(), e);
      } finally {
         this.releaseHandle();
      }

      return track;
   }

   @Override
   public final List<DRMContent.SubtitleTrack> getSubtitleTracks() {
      this.initializeContent(false);

      try {
         switch(this.format) {
         case HTTP_LIVE_STREAMING:
         case SMOOTH_STREAMING:
         case PIFF:
         case CFF:
         case MPEG_DASH:
         case MP4:
            this.ensureSubtitleController();
            if(this.subtitleController.hasActiveTracks()) {
               return new ArrayList(this.subtitleController.getActiveTracks());
            }

            this.ensureNativePlayer();
            return new ArrayList(this.nativePlayer.getSubtitleTracks());
         default:
            return Collections.emptyList();
         }
      } catch (DRMAgentException e) {
         throw e;
      } catch (Exception e) {
         DRMUtilities.logError("DRMContent", "Error while getting subtitle tracks: " + e.getMessage(), e);
         throw new DRMAgentException("Error while getting subtitle tracks: " + e.getMessage(), e);
      } finally {
         this.releaseHandle();
      }
   }

   @Override
   public final void setSubtitleTrack(DRMContent.SubtitleTrack name) {
      this.initializeContent(false);

      try {
         switch(this.format) {
         case HTTP_LIVE_STREAMING:
         case SMOOTH_STREAMING:
         case PIFF:
         case CFF:
         case MPEG_DASH:
         case MP4:
            this.ensureSideloadedSubtitles();
            if(this.sideloadedSubtitleManager.hasSideloadedSubtitleTracks()) {
               this.sideloadedSubtitleManager.selectTrack(name);
            } else {
               this.ensureNativePlayer();
               this.nativePlayer.selectSubtitle(name);
               // On NXP_LIFEVIBES, seeking to the current position while playing makes the new
               // subtitle selection take effect. It is skipped while no media player exists.
               if(this.playerType == PlayerType.NXP_LIFEVIBES && this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
                  this.mediaPlayer.seekTo(this.mediaPlayer.getCurrentPosition());
               }
            }

            // NO_SUBTITLE_TRACK is compared by reference. For any other track the controller is
            // reset and restarted with a source that reports the current track and the media
            // player's position and delivers subtitles to the media player, so these callbacks
            // need mediaPlayer to be set. The source is built once and reused.
            if(name != DRMContent.NO_SUBTITLE_TRACK) {
               this.ensureSubtitleController();
               this.subtitleController.reset();
               if(this.subtitleEventListener == null) {
                  this.subtitleEventListener = new SubtitleManager.PlaybackSource() {
                     public final DRMContent.SubtitleTrack getCurrentTrack() {
                        return DRMContentImpl.this.getSubtitleTrack();
                     }

                     public final long getPosition() {
                        return DRMContentImpl.this.mediaPlayer.getCurrentPosition();
                     }

                     public final void onSubtitle(Subtitle subtitle) {
                        DRMContentImpl.this.mediaPlayer.subtitleAvailable(subtitle);
                     }
                  };
               }

               this.subtitleController.setSource(this.subtitleEventListener);
               this.subtitleController.start();
            } else if(this.subtitleController != null) {
               this.subtitleController.stop();
            }
         default:
         }
      } catch (Exception e) {
         DRMUtilities.logError("DRMContent", "Error while setting up subtitle track: " + e.getMessage(), e);
         throw new DRMAgentException("Error while setting up subtitle track: " + e.getMessage(), e);
      } finally {
         this.releaseHandle();
      }

   }

   @Override
   public final void enableCloseCaptions() {
      // Only sets the flag, which isCloseCaptionsEnabled reports; nothing here clears it.
      this.closeCaptionsEnabled = true;
   }

   private void ensureSubtitleController() {
      if(this.subtitleController == null) {
         this.subtitleController = new SubtitleManager();
      }

   }

   /**
    * The sideloaded manager wraps the shared subtitle controller, so both are created on first
    * need.
    */
   private void ensureSideloadedSubtitles() {
      if(this.sideloadedSubtitleManager == null) {
         this.ensureSubtitleController();
         this.sideloadedSubtitleManager = new SideloadedSubtitleManagerImpl(this.subtitleController);
      }

   }

   @Override
   public final SideloadedSubtitleManager getSideloadedSubtitleManager() {
      // Refused for NEXPLAYER, the default player type set by the constructors.
      if(this.playerType == PlayerType.NEXPLAYER) {
         throw new DRMAgentException("Lanlaza player in use, not possible to retrieve SideloadedSubtitleManager", DRMError.NOT_SUPPORTED);
      } else {
         this.ensureSideloadedSubtitles();
         return this.sideloadedSubtitleManager;
      }
   }

   public final void setQosReporter(SharedLock qosReporter) {
      this.qosReporter = qosReporter;
   }

   @Override
   public final String toString() {
      return "DRMContentImpl{mDRMContentFormat=" + this.format + ", mDRMScheme=" + this.scheme + ", mUri=" + this.contentUri + ", mUUID=" + this.sessionId + "} " + super.toString();
   }

   @Override
   public final boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof DRMContentImpl)) return false;

      DRMContentImpl that = (DRMContentImpl) o;

      if (this.format != that.format) return false;
      if (this.scheme != that.scheme) return false;
      if (this.sessionId != null ? !this.sessionId.equals(that.sessionId) : that.sessionId != null) return false;
      return this.contentUri != null ? this.contentUri.equals(that.contentUri) : that.contentUri == null;

   }

   @Override
   public final int hashCode() {
      int result = this.format != null ? this.format.hashCode() : 0;
      result = 31 * result + (this.scheme != null ? this.scheme.hashCode() : 0);
      result = 31 * result + (this.contentUri != null ? this.contentUri.hashCode() : 0);
      result = 31 * result + (this.sessionId != null ? this.sessionId.hashCode() : 0);
      return result;
   }

   /**
    * Binds a native handle to every unbound header and counts one more open handle; each call must
    * be matched by releaseHandle. With checkRights true, clear content is rejected; otherwise
    * clear content takes no lock and no handle. Bound headers are left as they are, so repeated
    * calls only raise the counter. Each successful call on protected content sets the state to
    * INITIALIZED, whatever it was before.
    */
   private void initializeContent(boolean checkRights) {
      if(this.scheme == DRMScheme.CLEARTEXT) {
         if(checkRights) {
            throw new DRMAgentException("Content is not DRM protected, operation is not supported", DRMError.INVALID_STATE);
         }
      } else {
         this.acquireLock();

         try {
            if(this.headers.size() > 0) {
               Iterator headerIterator = this.headers.iterator();

               while(headerIterator.hasNext()) {
                  DRMHeaderInfo info = (DRMHeaderInfo)headerIterator.next();
                  if(info.isBound()) {
                     Object[] logArgs = new Object[]{Long.valueOf(info.getNativeHandlePointer())};
                  } else {
                     switch(this.format) {
                     // PLAYREADY_ASF headers are initialized from the header file or content path
                     // instead of header bytes, and are not appended again because they are
                     // already in the list.
                     case PLAYREADY_ASF:
                        this.addHeader(info, false);
                        break;
                     default: {
                        // Headers that share a key identifier reuse one native handle instead of
                        // initializing a second one. releaseHeaders() relies on this: it unbinds
                        // every header sharing a handle once it has freed that handle.
                        long nativeHandle = findHandle(this.headers, info.keyId);
                        if(nativeHandle == 0L) {
                           byte[] headerData = info.headerData;
                           int handleCount = handleCounter.incrementAndGet();
                           Object[] logArgs = new Object[]{Integer.valueOf(handleCount)};
                           nativeHandle = this.nativeInitializeFromBytes(this.agent.getNativeHandle(), headerData);
                        }

                        this.bindHandle(info, nativeHandle);
                     }
                     }
                  }
               }
            } else {
               // With no headers at all, one is created from the file path and appended, so the
               // list must be modifiable here.
               this.addHeader(new DRMHeaderInfo(), true);
            }

            ++this.openHandles;
            DRMUtilities.logDebug("DRMContent", "Content initialized");
            this.contentState = DRMContentState.INITIALIZED;
         } finally {
            contentLock.unlock();
         }

      }
   }

   // Returns the handle of a header already bound for the same key identifier, or 0 if there is none
   private static long findHandle(List<DRMHeaderInfo> headers, String keyId) {
      // A null key identifier never matches, so such headers always get a handle of their own.
      if(keyId != null) {
         for(DRMHeaderInfo other : headers) {
            if(other.keyId != null && other.keyId.equals(keyId) && other.isBound()) {
               DRMUtilities.logDebug("DRMContent", "Found bound handle for %s - 0x%x", keyId, Long.valueOf(other.getNativeHandlePointer()));
               return other.getNativeHandlePointer();
            }
         }
      }

      return 0L;
   }

   /**
    * Initializes a native handle from a file path: the header file when one was given, otherwise
    * the path part of the content URI. The header is appended to the list only when checkSession
    * is true.
    */
   private void addHeader(DRMHeaderInfo info, boolean checkSession) {
      String headerPath = this.contentUri.getPath();
      if(this.headerFile != null) {
         headerPath = this.headerFile.getPath();
      }

      Object[] logArgs = new Object[]{headerPath};
      int handleCount = handleCounter.incrementAndGet();
      logArgs = new Object[]{Integer.valueOf(handleCount)};
      long nativeHandle = this.nativeInitialize(this.agent.getNativeHandle(), headerPath);
      this.bindHandle(info, nativeHandle);
      if(checkSession) {
         this.headers.add(info);
      }

   }

   private void bindHandle(DRMHeaderInfo info, long nativeHandle) throws DRMAgentException {
      // Both 0 and -1 count as failed initialization; the native last error decides the message.
      if(nativeHandle == 0L || nativeHandle == -1L) {
         DRMUtilities.logError("DRMContent", "Could not initialize content (error " + nativeHandle + ")");
         int nativeError = DRMAgentNativeBridge.getLastError();
         switch(nativeError) {
         // Error -13 with a scheme set throws the not-protected message; every other error throws
         // with the raw native code.
         case -13:
            if(this.scheme != null) {
               throw new DRMAgentException("Cannot initialize the content because the input file is not DRM protected");
            }
            break;
         default:
            throw new DRMAgentException("Could not open content: " + nativeError);
         }
      }

      // After binding, the content ID read from the new handle becomes the key identifier if none
      // was preset, and findHandle matches on it. A preset identifier that differs is logged and
      // kept.
      info.bind(nativeHandle);
      String keyId = this.nativeGetMetaData(this.agent.getNativeHandle(), nativeHandle, DRMMetaData.CONTENT_ID.ordinal() + 1);
      if(info.keyId == null) {
         DRMUtilities.logDebug("DRMContent", "Setting up key identifier from recently loaded header: %s", new Object[]{keyId});
         info.keyId = keyId;
      } else {
         DRMUtilities.logDebug("DRMContent", "Key identifier is already set, evaluating for differences");
         if(!info.keyId.equals(keyId)) {
            DRMUtilities.logError("DRMContent", "Key identifier in header does not match key identifier retrieved: %s != %s", new Object[]{info.keyId, keyId});
         }
      }

      Object[] logArgs = new Object[]{Long.valueOf(info.getNativeHandlePointer())};
   }

   @Override
   public final DRMContentListener getDRMContentListener() {
      return this.drmContentListener;
   }

   @Override
   public final void setDRMContentListener(DRMContentListener listener) {
      this.drmContentListener = listener;
   }

   @Override
   public final void setVideoQualityLevels(List<DRMContent.VideoQualityLevel> videoQualityLevels) {
      List unique = VideoQualityLevelHelper.removeDuplicatesIfExist(videoQualityLevels);
      List available = this.getVideoQualityLevels();
      DRMUtilities.requireNonNull("videoQualityLevels", unique);
      if(unique.size() > available.size()) {
         throw new DRMAgentException("Detected more video quality levels than available in the content (" + available.size() + " vs " + unique.size() + ")", DRMError.INVALID_PARAMETER);
      } else {
         Iterator levelIterator;
         DRMContent.VideoQualityLevel availableType;
         DRMContent.VideoQualityLevel currentVQLtype;
         boolean belongsToSet;
         switch(this.format) {
         case SMOOTH_STREAMING:
            // A lone audio-only level is allowed only for Smooth Streaming; any other list falls
            // through to the checks that forbid audio-only levels and require every level to be
            // available.
            if(unique.size() == 1 && ((DRMContent.VideoQualityLevel)unique.get(0)).equals(DRMContent.AUDIO_ONLY_VIDEO_QUALITY_LEVEL)) {
               break;
            }
         default:
            levelIterator = unique.iterator();

            while(levelIterator.hasNext()) {
               DRMContent.VideoQualityLevel level = (DRMContent.VideoQualityLevel)levelIterator.next();
               if(VideoQualityLevelHelper.isSameVideoQualityLevel(level, DRMContent.AUDIO_ONLY_VIDEO_QUALITY_LEVEL)) {
                  throw new DRMAgentException("Detected audio-only quality level mixed with video quality levels", DRMError.INVALID_PARAMETER);
               }
            }

            levelIterator = unique.iterator();

            while(levelIterator.hasNext()) {
               currentVQLtype = (DRMContent.VideoQualityLevel)levelIterator.next();
               belongsToSet = false;
               Iterator availableIterator = available.iterator();

               while(availableIterator.hasNext()) {
                  availableType = (DRMContent.VideoQualityLevel)availableIterator.next();
                  if(VideoQualityLevelHelper.isSameVideoQualityLevel(currentVQLtype, availableType)) {
                     belongsToSet = true;
                     break;
                  }
               }

               if(!belongsToSet) {
                  throw new DRMAgentException("Detected non-existent video quality level in list: " + currentVQLtype.mBitRate, DRMError.INVALID_PARAMETER);
               }
            }
         }

         // Levels cannot change once the content is open.
         switch(this.contentState) {
         case OPEN:
         case OPEN_AND_DOWNLOADING:
            throw new DRMAgentException("DRM content is already open and video quality levels can not be set", DRMError.INVALID_STATE);
         default:
            this.initializeContent(false);

            try {
               switch(this.format) {
               case HTTP_LIVE_STREAMING:
                  // HLS rejects an audio-only or empty selection. Formats outside the switch
                  // return without applying anything, after the finally block gives back the
                  // handle.
                  if(DRMUtilities.isAudioOnlyOrEmpty(unique)) {
                     throw new DRMAgentException("Audio only is not supported by HTTP Live Streaming", DRMError.NOT_SUPPORTED);
                  }
                  break;
               case SMOOTH_STREAMING:
               case PIFF:
               case CFF:
               case MPEG_DASH:
                  break;
               default:
                  return;
               }

               this.ensureNativePlayer();
               this.nativePlayer.setVideoQualityLevels(unique);
            } catch (DRMAgentException e) {
               throw e;
            } catch (Exception e) {
               DRMUtilities.logError("DRMContent", "Error while setting up video quality level: " + e.getMessage(), e);
               throw new DRMAgentException("Error while setting up video quality level: " + e.getMessage(), e);
            } finally {
               this.releaseHandle();
            }

         }
      }
   }

   @Override
   public final void applyVideoQualityLevelSelector(String selector, String value) {
      try {
         switch (format) {
            case SMOOTH_STREAMING:
               ensureNativePlayer();
               if (VideoQualityLevelHelper.extractAvailableSelectors(this).isEmpty()) {
                  throw new DRMAgentException("Not a valid selector: " + selector, DRMError.INVALID_PARAMETER);
               }
               if (VideoQualityLevelHelper.extractAvailableSelectorValues(this, selector).isEmpty()) {
                  throw new DRMAgentException("Not a valid selector value: " + value, DRMError.INVALID_PARAMETER);
               }
               nativePlayer.setOption(selector, value);
            default:
         }
      } catch (DRMAgentException e) {
         throw e;
      } catch (Exception e) {
         DRMUtilities.logError("DRMContent", "Error while applying video quality level selector: " + e.getMessage(), e);
         throw new DRMAgentException("Error while applying video quality level selector: " + e.getMessage());
      }
   }

   @Override
   public final List<DRMContent.VideoQualityLevel> getVideoQualityLevels() {
      List videoQualityLevelArrayList;
      if(this.videoQualityLevelsCache != null) {
         videoQualityLevelArrayList = new ArrayList(this.videoQualityLevelsCache);
      } else {
         this.initializeContent(false);

         try {
            switch(this.format) {
            case HTTP_LIVE_STREAMING:
            case SMOOTH_STREAMING:
            case PIFF:
            case CFF:
            case MPEG_DASH:
               this.ensureNativePlayer();
               this.videoQualityLevelsCache = VideoQualityLevelHelper.removeDuplicatesIfExist(this.nativePlayer.getVideoQualityLevels());
               videoQualityLevelArrayList = new ArrayList(this.videoQualityLevelsCache);
               break;
            default:
               videoQualityLevelArrayList = Collections.emptyList();
               break;
            }
         } catch (DRMAgentException e) {
            throw e;
         } catch (Exception e) {
            DRMUtilities.logError("DRMContent", "Error while retrieving video quality levels: " + e.getMessage(), e);
            throw new DRMAgentException("Error while retrieving video quality levels: " + e.getMessage(), e);
         } finally {
            this.releaseHandle();
         }
      }

      return videoQualityLevelArrayList;
   }

   @Override
   public final List<DRMContent.VideoQualityLevel> getSelectedVideoQualityLevels() {
      this.initializeContent(false);

      try {
         switch(this.format) {
         case HTTP_LIVE_STREAMING:
         case SMOOTH_STREAMING:
         case PIFF:
         case CFF:
         case MPEG_DASH:
            this.ensureNativePlayer();
            return new ArrayList(this.nativePlayer.getCachedVideoQualityLevels());
         default:
            return Collections.emptyList();
         }
      } catch (DRMAgentException e) {
         throw e;
      } catch (Exception e) {
         DRMUtilities.logError("DRMContent", "Error while retrieving video quality levels: " + e.getMessage(), e);
         throw new DRMAgentException("Error while retrieving video quality levels: " + e.getMessage(), e);
      } finally {
         this.releaseHandle();
      }
   }

   @Override
   public final void embedLicenses() {
      // http and https URIs are rejected; any other scheme is treated as a local file path.
      if(this.contentUri.getScheme().equals("http") || this.contentUri.getScheme().equals("https")) {
         throw new DRMAgentException("Licenses can only be embedded in files located on a local filesystem", DRMError.INVALID_STATE);
      } else {
         switch(this.format) {
         case PIFF:
         case CFF:
         case PLAYREADY_ENVELOPE:
            try {
               switch(this.contentState) {
               case OPEN:
               case OPEN_AND_DOWNLOADING:
               case DOWNLOADING:
                  throw new DRMAgentException("Licenses can only be embedded in files that are not being used for playback or downloading", DRMError.INVALID_STATE);
               default:
                  this.release();
                  int nativeLicenseError = this.nativeEmbedLicenses(this.agent.getNativeHandle(), this.contentUri.getPath());
                  if (nativeLicenseError != 0) {
                     int nativeError = DRMAgentNativeBridge.getLastError();
                     throw new DRMAgentException("Error occurred while embedding licenses: " + nativeLicenseError + "(" + nativeError + ")", DRMError.IO_ERROR);
                  }

                  switch (format) {
                     case PIFF:
                     case CFF:
                        // The active context count is passed unless the media player type is
                        // EXOPLAYER, in which case 0 is passed.
                        mp4Manifest = MP4NativeBridge.createManifest(contentUri, format, DRMUtilities.strictMode, DRMUtilities.getMediaPlayerType() != PlayerType.EXOPLAYER ? MP4NativeBridge.activeContextCount : 0);
                        headers = mp4Manifest.getDRMHeaderInfos();
                        break;
                     default:
                        break;
                  }

                  this.initializeContent(false);
                  this.releaseHandle();
                  return;
               }
            } catch (DRMAgentException e) {
               throw e;
            } catch (Exception e) {
               DRMUtilities.logError("DRMContent", "Error while embedding license: " + e.getMessage(), e);
               throw new DRMAgentException("Error while embedding license: " + e.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, e);
            }
         default:
            throw new DRMAgentException("Licenses can only be embedded in PIFF/CFF or PlayReady Envelope files", DRMError.INVALID_STATE);
         }
      }
   }

   /**
    * Reports the switch to QoS with the current playback position and the wall-clock time, then
    * posts the callback to the main thread if a content listener is set. The runnable reads the
    * listener field again when it runs.
    */
   public final void notifyBitrateSwitch(final int oldBitrate, final int newBitrate) {
      int pos = this.getPlaybackPosition();
      QosBitrateEvent qosBitrateEvent = new QosBitrateEvent(this.sessionId, this.contentUri, new QOSInfo.BitrateSwitch(oldBitrate, newBitrate, pos, System.currentTimeMillis()));
      this.qosReporter.report(qosBitrateEvent);
      if(this.drmContentListener != null) {
         this.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
               DRMContentImpl.this.drmContentListener.bitrateSwitch(oldBitrate, newBitrate);
            }
         });
      }

   }

   /**
    * Returns 0 when the media player lock is not free within 5 seconds, when no player exists or
    * it is not playing, or when reading fails. It takes only mediaPlayerLock, so it does not wait
    * on the shared content lock.
    */
   final int getPlaybackPosition() {
      int position = 0;
      boolean washeld = false;

      try {
         washeld = this.mediaPlayerLock.tryLock(5000L, TimeUnit.MILLISECONDS);
         if(!washeld) {
            return 0;
         }

         if(this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            position = this.mediaPlayer.getCurrentPosition();
         }
      } catch (Exception e) {
         DRMUtilities.logError("DRMContent", "Error while retrieving current position: " + e.getMessage(), e);
      } finally {
         // Unlocks only when tryLock succeeded; unlocking a ReentrantLock the thread does not hold
         // throws IllegalMonitorStateException.
         if(washeld) {
            this.mediaPlayerLock.unlock();
         }

      }

      return position;
   }

   /**
    * Writes the playback position and the time into the caller's fragment before wrapping it in a
    * CDN fragment download event.
    */
   public final void reportFragmentDownload(QOSInfo.MediaFragment fragment) {
      QosEvent reporter = new QosEvent(this.sessionId, this.contentUri);
      QOSInfo.MediaFragmentDownload fragmentDownload = new QOSInfo.MediaFragmentDownload();
      fragment.mPosition = this.getPlaybackPosition();
      fragment.mTimestamp = System.currentTimeMillis();
      reporter.fragmentDownload = fragmentDownload;
      fragmentDownload.mDownloadClientType = QOSInfo.DownloadClientType.CDN;
      fragmentDownload.mMediaFragment = fragment;
      this.qosReporter.report(reporter);
   }

   @Override
   public final boolean hasMultipleVideoQualityLevels() {
      List levels = this.getVideoQualityLevels();
      return levels != null && !levels.isEmpty();
   }

   @Override
   public final boolean isHeaderless() {
      this.initializeContent(true);

      boolean headerless;
      try {
         switch(this.format) {
         case CFF:
            headerless = this.mp4Manifest.isHeaderless();
            break;
         default:
            headerless = false;
         }
      } finally {
         this.releaseHandle();
      }

      return headerless;
   }

   @Override
   public final boolean isMultiKey() {
      this.initializeContent(true);

      boolean multiKey;
      try {
         multiKey = this.headers.size() > 1;
      } finally {
         this.releaseHandle();
      }

      return multiKey;
   }

   @Override
   public final boolean isLive() {
      boolean live = false;
      if(this.liveStatus != null) {
         live = this.liveStatus.booleanValue();
      } else {
         switch(this.format) {
         case PIFF:
         case CFF:
         case PLAYREADY_ASF:
            break;
         default:
            this.initializeContent(false);

            try {
               this.ensureNativePlayer();
               this.liveStatus = Boolean.valueOf(this.nativePlayer.isLiveContent());
               live = this.liveStatus.booleanValue();
            } catch (DRMAgentException e) {
               throw e;
            } catch (Exception e) {
               throw new DRMAgentException("Error occurred while evaluating content", e);
            } finally {
               this.releaseHandle();
            }
            break;
         }
      }

      return live;
   }

   @Override
   public final boolean isProtected() {
      return this.getDRMScheme() != DRMScheme.CLEARTEXT;
   }

   public final void addLifecycleListener(DRMContentImpl.LifecycleListener listener) {
      // Listeners are kept in a HashSet, so adding the same listener twice keeps one entry and
      // notification order is unspecified.
      Preconditions2.checkArgument(listener != null);
      this.lifecycleListeners.add(listener);
   }

   /**
    * Gives back one handle taken by retrieveMediaPlayer, under both locks in the usual order; the
    * player reference is dropped only when no handles remain.
    */
   public final void releaseMediaPlayer() {
      acquireLock();

      try {
         this.mediaPlayerLock.lock();

         try {
            this.releaseHandle();
            if(this.openHandles == 0) {
               this.mediaPlayer = null;
            }
         } finally {
            this.mediaPlayerLock.unlock();
         }
      } finally {
         contentLock.unlock();
      }

   }

   /**
    * Calls onResume on each listener while holding only mediaPlayerLock.
    */
   public final void notifyListenersResumed() {
      this.mediaPlayerLock.lock();

      try {
         Iterator listenerIterator = this.lifecycleListeners.iterator();

         while(listenerIterator.hasNext()) {
            DRMContentImpl.LifecycleListener listener = (DRMContentImpl.LifecycleListener)listenerIterator.next();
            listener.onResume();
         }
      } finally {
         this.mediaPlayerLock.unlock();
      }

   }

   public final DRMAgentImpl getAgent() {
      return this.agent;
   }

   /**
    * Native entry points. Each takes the agent handle from agent.getNativeHandle(); content
    * handles come from bound headers.
    */
   private native byte[] nativeGenerateLicenseChallenge(long agentHandle, long contentHandle, String customData, int requestType);

   private native long nativeInitialize(long agentHandle, String path);

   private native long nativeInitializeFromBytes(long agentHandle, byte[] headerData);

   private native int nativeUninitialize(long agentHandle, long contentHandle);

   private native int nativeDeleteRights(long agentHandle, long contentHandle);

   private native int nativeGetConstraint(long agentHandle, long contentHandle, int permission, DRMContentImpl.DRMConstraint constraint);

   private native String nativeGetMetaData(long agentHandle, long contentHandle, int metaDataType);

   private native int nativeSetContent(long agentHandle, long contentHandle, DRMHeaderInfo[] headers, int format, int scheme, String uri, String sessionId, boolean downloadAndPlay);

   private native int nativeEmbedLicenses(long agentHandle, String path);

   private native void nativeValidateState(long agentHandle, int format, String uri, int playerType, boolean live, boolean protectedContent);

   private native int nativeVerifyDownloadFeature(long agentHandle, int format);

   @Override
   public final void setDownloadEventListener(DownloadManager.DownloadEventListener listener) {
      this.downloadEventListener = listener;
   }

   @Override
   public final DownloadManager.DownloadEventListener getDownloadEventListener() {
      return this.downloadEventListener;
   }

   /**
    * Receives download-manager events for this content's download-and-play session. Each event is
    * posted to the main thread, where an exception from a listener is logged at debug level
    * instead of propagating.
    */
   private final class DownloadCallback implements DownloadListener {
      private DownloadCallback() {
      }

      @Override
      public final void onStarted(final int version, final int durationInSeconds, final int videoQualityLevel) {
         DRMContentImpl.this.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
               try {
                  if(DRMContentImpl.this.downloadEventListener != null) {
                     DRMContentImpl.this.downloadEventListener.started(DRMContentImpl.this, version, durationInSeconds, videoQualityLevel);
                  }
               } catch (Exception e) {
                  DRMUtilities.logDebug("DRMContent", "Error while propagating event: " + e.getMessage());
               }

            }
         });
      }

      @Override
      public final void onSegmentDownloaded(final int success, final int version, final int segmentsStopped, final int durationStopped) {
         DRMContentImpl.this.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
               try {
                  if(DRMContentImpl.this.downloadEventListener != null) {
                     DRMContentImpl.this.downloadEventListener.segmentDownloaded(DRMContentImpl.this, success, version, segmentsStopped, durationStopped);
                  }
               } catch (Exception e) {
                  DRMUtilities.logDebug("DRMContent", "Error while propagating event: " + e.getMessage());
               }

            }
         });
      }

      @Override
      public final void onError(final DRMError error) {
         // Errors also go to QoS through DRMUtilities.lock rather than this content's qosReporter,
         // with the playback position read at once instead of on the main thread.
         int pos = DRMContentImpl.this.getPlaybackPosition();
         QosErrorEvent qosErrorEvent = new QosErrorEvent(DRMContentImpl.this.getSessionID(), DRMContentImpl.this.contentUri, new QOSInfo.Error(error, pos, System.currentTimeMillis()));
         DRMUtilities.lock.report(qosErrorEvent);
         DRMContentImpl.this.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
               try {
                  if(DRMContentImpl.this.drmContentListener != null) {
                     DRMContentImpl.this.drmContentListener.error(error);
                  }

                  if(DRMContentImpl.this.downloadEventListener != null) {
                     DRMContentImpl.this.downloadEventListener.error(DRMContentImpl.this, error);
                  }
               } catch (Exception e) {
                  DRMUtilities.logDebug("DRMContent", "Error while propagating event: " + e.getMessage());
               }

            }
         });
      }

      @Override
      public final void onProgress(final int completedSegments, final int totalSegments) {
         // Any progress event moves content that is only downloading, not playing, to CLOSED; the
         // listener's complete callback receives the segment counts.
         if(DRMContentImpl.this.contentState == DRMContentState.DOWNLOADING) {
            DRMContentImpl.this.contentState = DRMContentState.CLOSED;
         }

         DRMContentImpl.this.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
               try {
                  if(DRMContentImpl.this.downloadEventListener != null) {
                     DRMContentImpl.this.downloadEventListener.complete(DRMContentImpl.this, completedSegments, totalSegments);
                  }
               } catch (Exception e) {
                  DRMUtilities.logDebug("DRMContent", "Error while propagating event: " + e.getMessage());
               }

            }
         });
      }

      @Override
      public final void onStopped(final int success, final int version, final int segmentsStopped) {
         // A stop likewise moves download-only content to CLOSED.
         if(DRMContentImpl.this.contentState == DRMContentState.DOWNLOADING) {
            DRMContentImpl.this.contentState = DRMContentState.CLOSED;
         }

         DRMContentImpl.this.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
               try {
                  if(DRMContentImpl.this.downloadEventListener != null) {
                     DRMContentImpl.this.downloadEventListener.stopped(DRMContentImpl.this, success, version, segmentsStopped);
                  }
               } catch (Exception e) {
                  DRMUtilities.logDebug("DRMContent", "Error while propagating event: " + e.getMessage());
               }

            }
         });
      }
   }

   /**
    * Callbacks for objects tied to this content: release calls onRelease under the content lock,
    * and notifyListenersResumed calls onResume.
    */
   public interface LifecycleListener {
      void onResume();

      void onRelease();
   }

   /**
    * Out-parameter filled by nativeGetConstraint; -1 in a numeric field means the native call left
    * it unset.
    */
   private static class DRMConstraint {
      private int nativeRightsStatus;
      private DRMRights.DRMRightsType rightsStatus;
      private long count;
      private long startDate;
      private long endDate;
      private long interval;
      private long timer;
      private long timedCount;
      private long accumDuration;

      DRMConstraint() {
         this.nativeRightsStatus = -1;
         this.rightsStatus = DRMRights.DRMRightsType.UNKNOWN;
         this.count = -1L;
         this.startDate = -1L;
         this.endDate = -1L;
         this.interval = -1L;
         this.timer = -1L;
         this.timedCount = -1L;
         this.accumDuration = -1L;
      }

      /**
       * Native status codes 1 to 6 map to NO_RIGHTS, VALID, RIGHTS_IN_FUTURE, EXPIRED,
       * UNTRUSTED_TIME and RIGHTS_ON_DEMAND; any other value, including the -1 default, gives
       * UNKNOWN.
       */
      private void setRightsStatus() {
         switch(this.nativeRightsStatus) {
         case 1:
            this.rightsStatus = DRMRights.DRMRightsType.NO_RIGHTS;
            break;
         case 2:
            this.rightsStatus = DRMRights.DRMRightsType.VALID;
            break;
         case 3:
            this.rightsStatus = DRMRights.DRMRightsType.RIGHTS_IN_FUTURE;
            break;
         case 4:
            this.rightsStatus = DRMRights.DRMRightsType.EXPIRED;
            break;
         case 5:
            this.rightsStatus = DRMRights.DRMRightsType.UNTRUSTED_TIME;
            break;
         case 6:
            this.rightsStatus = DRMRights.DRMRightsType.RIGHTS_ON_DEMAND;
            break;
         default:
            this.rightsStatus = DRMRights.DRMRightsType.UNKNOWN;
         }

      }
   }
}
