/*
 * Serves MP4 content to a native player through a local proxy. create builds a proxy only in push
 * mode, constructs the helper, attaches the content and runs initialize. onInitialize opens a
 * native split context for the manifest. onBeforeProxyStart fetches a variant playlist from the
 * native bridge and installs it as the root playlist. MP4ProxyRequestHandler answers segment
 * requests by handing the caller a native TS segment buffer. In live mode, HTTP caching is
 * switched on for the calling thread around each native retrieval and switched off again in a
 * finally block. The native context is released in onShutdown.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.mp4;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMHeaderInfo;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.cache.CacheManager2;
import com.obmelia.drmagent.v2.internal.hls.playlist.HlsPlaylist2;
import com.obmelia.drmagent.v2.internal.hls.playlist.PlaylistFilter;
import com.obmelia.drmagent.v2.internal.hls.playlist.PlaylistParser;
import com.obmelia.drmagent.v2.internal.nativeplayer.AbstractNativePlayer;
import com.obmelia.drmagent.v2.internal.nativeplayer.TSSegmentInfo;
import com.obmelia.drmagent.v2.internal.nativeplayer.UrlMapper;
import com.obmelia.drmagent.v2.internal.nativeplayer.proxy.AbstractRequestHandler;
import com.obmelia.drmagent.v2.internal.nativeplayer.proxy.ContentResponseSource;
import com.obmelia.drmagent.v2.internal.nativeplayer.proxy.ProxyClass;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingHelper;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class MP4NativePlayerHelper
  extends AbstractNativePlayer
{

  public static String TAG3 = "MP4NativePlayerHelper";

  /**
   * Reference to MP4 Manifest.
   */
  private final MP4Manifest manifest;

  /**
   * Serves media segment requests coming from the native proxy.
   */
  final class MP4ProxyRequestHandler
    extends AbstractRequestHandler
  {

    private String logTag = "PIFFProxyRequestHandler";


    public MP4ProxyRequestHandler(AbstractNativePlayer nativePlayerHelper)
    {
      super(nativePlayerHelper);
    }

    @Override
    protected void handleMediaSegment(UrlMapper.MappedEntry entry, ContentResponseSource.ContentResponse response)
    {
      try {
        URL fullUrl = new URL(entry.url);
        String path = fullUrl.getPath();
        String segmentFileName = path.substring(path.lastIndexOf("/") + 1);
        DRMUtilities.logDebug(logTag, "Retrieving segment reference for: %s (@ %d - %f)", segmentFileName, entry.mediaSequenceNumber, entry.startsAt);
        if (isLiveMode())
        {
          DRMUtilities.logDebug(logTag, "In download and play mode, will check if we need to wait for an ongoing download");
          String fullUrlRef = entry.url;
          // The cache key combines the player URL with "GET: " and the segment URL, so it can be
          // checked against a download that is already running.
          String entryKey = CacheManager2.buildKey(url.toString(), "GET: " + fullUrlRef, null);
          boolean downloading = CacheManager2.isDownloading(entryKey);
          if (downloading)
          {
            // Polls every 100 ms. Because retries-- is checked after each sleep, the loop runs at
            // most 51 times (about 5.1 s). After that it carries on even if the download is still
            // running.
            int retries = 50;
            long startWaitDate = System.currentTimeMillis();
            do
            {
              try
              {
                Thread.sleep(100);
              }
              catch (InterruptedException e)
              {
                DRMUtilities.logError(logTag, "Interrupted while waiting for cached entry" + e.getMessage(), e);
                // This rethrow is caught by the outer catch (Exception) and wrapped in a
                // DRMAgentException.
                throw e;
              }
              downloading = CacheManager2.isDownloading(entryKey);
            }
            while (downloading && (retries-- > 0));
            DRMUtilities.logDebug(logTag, "Waited %d milliseconds", (System.currentTimeMillis() - startWaitDate));
          }
        }
        if (isLiveMode())
        {
          DRMAgentNativeBridge.enableHTTPCachingForThread();
        }
        try
        {
          // Subtitle errors are only logged, so a subtitle problem never blocks delivery of the
          // segment.
          try
          {
            DRMContent.SubtitleTrack track = getSelectedSubtitleTrack();
            if (manifest.getClientManifest().hasTextStreams())
            {
              if (track != null)
              {
                // Subtitles are fetched only when the manifest has text streams and a track is
                // selected, keyed by the entry's media sequence number.
                MP4NativeBridge.retrieveSubtitles(manifest, content, track, entry.mediaSequenceNumber);
              }
            }
          }
          catch (Exception e)
          {
            DRMUtilities.logError(logTag, "Error while preparing subtitles: " + e.getMessage(), e);
          }

          TSSegmentInfo segmentInfo = MP4NativeBridge.retrieveTSSegment(manifest, getSelectedAudioTrack(), headerInfos, segmentFileName, headerInfos.size() > 0, true);
          DRMUtilities.logDebug(logTag, "Segment data retrieved: %d byte(s), reference: %d", segmentInfo._segmentSize, segmentInfo._dataReference);
          // The response takes over the native buffer: releaseBuffer is false and it receives the
          // reference and size. Both fields are then zeroed on segmentInfo so that only the
          // response carries them.
          response.releaseBuffer = false;
          response.dataReference = segmentInfo._dataReference;
          response.contentLength = segmentInfo._segmentSize;
          response.hasData = true;
          segmentInfo._dataReference = 0;
          segmentInfo._segmentSize = 0;

        }
        finally
        {
          // Mirrors the enable at the start of the method so the thread's caching state is
          // restored even when retrieval throws.
          if (isLiveMode())
          {
            DRMAgentNativeBridge.disableHTTPCachingForThread();
          }
        }
      }
      catch (DRMAgentException ex)
      {
        throw ex;
      }
      catch (Exception e)
      {
        throw new DRMAgentException("Error occurred while retrieving segment: " + e.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, e);
      }
    }

  };


  /**
   * Private: instances are built only through create.
   */
  private MP4NativePlayerHelper(List<DRMHeaderInfo> headerInfos, URL url, UUID uuid, ProxyClass proxy
    , MP4Manifest manifest) throws Exception
  {
    super(url, headerInfos, uuid, proxy, false);
    this.manifest = manifest;
  }


  /**
   * Requires at least one audio track with at least one quality level, because the first of each
   * is selected at startup.
   */
  @Override
  protected void onInitialize() throws Exception
  {
    enableActiveMapping();
    DRMUtilities.logDebug(TAG3, "Initializing with URL: " + url);
    MP4NativeBridge.createSplitContext(manifest, CacheManager2.inMemory, MP4NativeBridge.activeContextCount);
    selectAudio(manifest.getAudioTracks().get(0), manifest.getAudioTracks().get(0).getAudioQualityLevels().get(0));
  }


  /**
   * Builds the variant name from the manifest file name, the first audio track's name, the
   * selected track's first bitrate, the video stream name and the lowest video bitrate. For
   * example, "movie", "eng", 128000, "video" and 400000 give
   * "movie-eng%3D128000-video%3D400000.m3u8", where %3D is an encoded '='.
   */
  @Override
  protected void onBeforeProxyStart() throws Exception
  {
    if (isProxyEnabled())
    {
      DRMContent.VideoQualityLevel qualityLevel = SmoothStreamingHelper.selectLowestQualityLevel(manifest.getClientManifest());
      DRMContent.AudioTrack audioTrack = manifest.getAudioTracks().get(0);
      StringBuilder builder = new StringBuilder(manifest.getFileName());
      // Select the variant playlist
      final String variantPlaylistName = builder.append("-").append(audioTrack.mName).append("%3D").append(getSelectedAudioTrack().getAudioQualityLevels().get(0).mBitRate).append("-").append(manifest.getClientManifest().getVideoStream().getName()).append("%3D").append(qualityLevel.mBitRate).append(".m3u8").toString();
      if (isLiveMode())
      {
        DRMAgentNativeBridge.enableHTTPCachingForThread();
      }

      String variantPlaylist;
      try
      {
        variantPlaylist = MP4NativeBridge.retrieveVariantPlaylist(manifest, variantPlaylistName);
      }
      finally
      {
        // Called whether or not live mode enabled caching.
        DRMAgentNativeBridge.disableHTTPCachingForThread();
      }
      // The fetched text is wrapped with the player URL and passed to prepareRootPlaylist.
      HlsPlaylist2 playlist = new HlsPlaylist2(url, variantPlaylist);
      prepareRootPlaylist(playlist);
    }
  }


  /**
   * Always reports one fixed video quality level.
   */
  @Override
  protected List<DRMContent.VideoQualityLevel> loadVideoQualityLevels() throws Exception
  {
    return Arrays.asList(DRMContent.SINGLE_VIDEO_QUALITY_LEVEL);
  }


  @Override
  protected List<DRMContent.SubtitleTrack> loadSubtitleTracks() throws Exception
  {
    return manifest.getSubtitles();
  }


  @Override
  protected List<DRMContent.AudioTrack> loadAudioTracks() throws Exception
  {
    return manifest.getAudioTracks();
  }


  @Override
  protected void onAudioTrackSelected(DRMContent.AudioTrack audioTrack, DRMContent.AudioQualityLevel audioQualityLevel)
  {
    // changing of audio track doesn't support
  }


  /**
   * Only logs the split-context pointer; the native context stays open until onShutdown.
   */
  @Override
  protected void onStop()
  {
    DRMUtilities.logDebug(TAG3, "Stopping operations : " + manifest.getMP4SplitContextPtr());
  }


  @Override
  protected void onShutdown()
  {
    MP4NativeBridge.releaseContext(manifest);
  }


  /**
   * Fetches the variant playlist named by the URL's last path component and parses it with the
   * given filter. A null playlist raises DRMAgentException, and the method always returns null.
   */
  @Override
  public String mapPlaylist(UrlMapper.MappedEntry entry, PlaylistFilter filter) throws Exception
  {
    if (isLiveMode())
    {
      DRMAgentNativeBridge.enableHTTPCachingForThread();
    }

    try
    {
      URL fullUrl = new URL(entry.url);
      String path = fullUrl.getPath();
      String segmentFileName = path.substring(path.lastIndexOf("/") + 1);
      final String TAG = TAG3;

      String playlist = MP4NativeBridge.retrieveVariantPlaylist(manifest, segmentFileName);
      if (playlist == null)
      {
        throw new DRMAgentException("Error while retrieving variant playlist data");
      }
      DRMUtilities.logDebug(TAG, "Playlist generated: " + playlist);
      HlsPlaylist2 variantPlaylist = new HlsPlaylist2(fullUrl, playlist);
      variantPlaylist.parse(filter);
    }
    finally
    {
      DRMAgentNativeBridge.disableHTTPCachingForThread();
    }
    return null;
  }


  /**
   * Always true for this helper.
   */
  @Override
  public boolean isKeyRequired()
  {
    return true;
  }


  /**
   * Without push mode the proxy is null. The content is assigned before initialize() runs.
   */
  public static AbstractNativePlayer create(DRMContentImpl content, List<DRMHeaderInfo> headerInfos, URL url, UUID uuid, int port, MP4Manifest mp4Manifest, boolean pushMode) throws Exception
  {
    DRMUtilities.logDebug(TAG3, "Initializing");
    ProxyClass proxy;
    if (pushMode)
    {
      proxy = new ProxyClass(content.getAgent(), url, uuid, port, 1, content.isDownloadAndPlay());
    }
    else
    {
      proxy = null;
    }
    MP4NativePlayerHelper helper = new MP4NativePlayerHelper(headerInfos, url, uuid, proxy, mp4Manifest);
    helper.content = content;
    helper.initialize();
    DRMUtilities.logDebug(TAG3, "Initialized");
    return helper;
  }


  @Override
  public String toString()
  {
    final StringBuilder sb = new StringBuilder("PIFFNativePlayerHelper{");
    sb.append("_mp4Manifest=").append(manifest);
    sb.append("} ").append(super.toString());
    return sb.toString();
  }


  /**
   * Keeps a variant only when its CODECS attribute contains "avc", and only warns when "mp4a" is
   * missing. For example, CODECS "avc1.4d401f,mp4a.40.2" is kept, "mp4a.40.2" is dropped, and a
   * playlist with no CODECS returns null.
   */
  @Override
  protected PlaylistFilter createKeyInfo()
  {
    return new PlaylistParser()
    {
      @Override
      public HlsPlaylist2 filterPlaylist(HlsPlaylist2 playlist)
      {
        Map<String, HlsPlaylist2.Attribute> attributes = playlist.getAttributes();
        if (attributes.containsKey("CODECS"))
        {
          HlsPlaylist2.Attribute codecs = attributes.get("CODECS");
          // Only playlists carrying a video stream are kept
          if (codecs.value.contains("avc"))
          {
            if (!codecs.value.contains("mp4a"))
            {
              DRMUtilities.logWarning(TAG3, "Playlist does not contain any audio stream based on its attributes- will proceed but there will be no audio: %s", attributes);
            }
            return super.filterPlaylist(playlist);
          }
          DRMUtilities.logDebug(TAG3, "Dropping non-video stream playlist based on its attributes: %s", attributes);
        }
        return null;
      }
    };
  }


  /**
   * Routes proxy content requests to MP4ProxyRequestHandler.
   */
  @Override
  protected void initializeProxy()
  {
    proxy.setContentHandler(new MP4ProxyRequestHandler(this));
  }


}
