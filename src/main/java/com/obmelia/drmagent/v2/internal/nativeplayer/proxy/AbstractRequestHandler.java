package com.obmelia.drmagent.v2.internal.nativeplayer.proxy;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.formats.hls.PlaylistMapper;
import com.obmelia.drmagent.v2.internal.nativeplayer.AbstractNativePlayer;
import com.obmelia.drmagent.v2.internal.nativeplayer.UrlMapper;

/**
 * Handles native proxy requests and translates their values.
 *
 */
public abstract class AbstractRequestHandler
  implements ContentResponseSource
{

  public static String TAG = "AbstractRequestHandler";

  /**
   * The native player for which we are servicing requests.
   */
  private AbstractNativePlayer _nativePlayerHelper;

  /**
   * Variable that corresponds to the last bitrate that has been requested by the native proxy (i.e. player).
   */
  private int _lastRequestedBitrate = 0;


  /**
   * Creates a new instance of {@link AbstractRequestHandler}.
   *
   * @param nativePlayerHelper
   */
  public AbstractRequestHandler(AbstractNativePlayer nativePlayerHelper)
  {
    _nativePlayerHelper = nativePlayerHelper;
  }


  /**
   * Returns null when the URL has no mapping, and dumps the mapper to help trace the miss.
   */
  public String resolveURL(String absoluteURL)
  {
    String returnValue = null;
    UrlMapper.MappedEntry juple = UrlMapper.getMappedEntry(absoluteURL);
    if (juple != null)
    {
      returnValue = juple.url;
    }
    else
    {
      DRMUtilities.logWarning(TAG, "Could not resolve URL for %s", absoluteURL);
      UrlMapper.dump();
    }

    return returnValue;
  }


  @Override
  public ContentResponse getContentResponse(UrlMapper.MappedEntry juple)
  {
    try
    {
      if (DRMUtilities.isDetailEnabled())
      {
        DRMUtilities.logDebug(TAG, "Mapped entry: %s", juple.entryType);
        DRMUtilities.logDebug(TAG, "Entry details: %s", juple);
      }
      ContentResponse response = new ContentResponse();
      response.contentType = juple.contentType;
      // For range-based entries, the range length is stored in the response's duration field and
      // the start in startOffset.
      if (juple.hasByteRange())
      {
        // range based
        response.duration = juple.byteRangeLen;
        response.startOffset = juple.byteRangeStart;
      }

      // Entry types other than media segments and playlists fall through, so the response goes
      // back with only its type and range set and hasData left false.
      switch (juple.entryType)
      {
        case MEDIA_SEGMENT:
          handleMediaSegment(juple, response);
          break;

        case PLAYLIST:
        case ROOT_PLAYLIST:
          handlePlaylistRequest(juple, response);
          break;
      }

      return response;
    }
    catch (DRMAgentException e)
    {
      DRMUtilities.logError(TAG, "DRM exception while retrieving payload: " + e.getMessage(), e);
      throw e;
    }
    catch (Throwable e)
    {
      DRMUtilities.logError(TAG, "Error retrieving payload: " + e.getMessage(), e);
      // The original throwable is not attached here, so only its message survives in the new
      // exception.
      throw new DRMAgentException(e.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR);
    }
  }


  /**
   * Fills the response for a media segment request.
   *
   * @param entry the mapped entry
   * @param response the response to fill
   */
  protected abstract void handleMediaSegment(UrlMapper.MappedEntry entry, ContentResponse response);


  protected void handlePlaylistRequest(UrlMapper.MappedEntry juple, ContentResponse response) throws Exception
  {

    // Signal the presence of a new playlist
    signalPlaylistRequest(juple);

    long startTime = System.currentTimeMillis();
    // A non-zero actualBandwidth takes precedence over the declared bandwidth; for example,
    // declared 800000 with actual 0 gives 800000.
    int bandwidth = juple.actualBandwidth == 0 ? juple.bandwidth : juple.actualBandwidth;

    // The first playlist always counts as a switch, since the last bitrate starts at 0 and is
    // reported as "up".
    if (_lastRequestedBitrate != bandwidth)
    {
      DRMUtilities.logDebug(TAG, "Bitrate switch detected: %d -> %d (%s)", _lastRequestedBitrate, bandwidth, bandwidth > _lastRequestedBitrate ? "up" : "down");
      // Notify player that bitrate has changed
      _nativePlayerHelper.setDisplaySize(_lastRequestedBitrate, bandwidth);
      _lastRequestedBitrate = bandwidth;
    }

    // The playlist is rebuilt when it is not cacheable or has no content, so an empty cached entry
    // is never served.
    if (!juple.cacheable || (juple.content == null || juple.content.length <= 0))
    {
      prepareVariantPlaylist(juple, juple.target);
    }
    response.data = juple.content;
    // Null content gives a length of 0, while hasData is still set to true.
    response.contentLength = response.data == null ? 0 : response.data.length;
    response.hasData = true;
    response.bandwidth = getPlaylistThroughput();

    if (DRMUtilities.isDetailEnabled())
    {
      final long elapsedTime = System.currentTimeMillis() - startTime;
      final String TAG = AbstractRequestHandler.TAG;
      DRMUtilities.logDebug(TAG, "Playlist fulfilled in %d(ms)", elapsedTime);
      DRMUtilities.logDebug(TAG, "Playlist caching: %s", juple.cacheable ? "yes" : "no");
      // When content is null this line throws, and the failure surfaces as a DRMAgentException
      // from getContentResponse.
      DRMUtilities.logDebug(TAG, "%s", new String(juple.content));
    }
  }


  /**
   * Signal playlist loading to native player.
   *
   * @param juple the mapped entry
   * @throws Exception
   */
  protected void signalPlaylistRequest(final UrlMapper.MappedEntry juple) throws Exception
  {
    if (_nativePlayerHelper != null)
    {
      _nativePlayerHelper.onPlaylistMapped(juple);
    }
  }


  /**
   * Return the current throughput used by this handler/player to retrieve playlists/segments.
   *
   * @return 0 if there is no native player.
   */
  protected int getPlaylistThroughput()
  {
    // The value reported as throughput is the player's getMaxVariantDepth(), or 0 when there is no
    // player.
    return _nativePlayerHelper != null ? _nativePlayerHelper.getMaxVariantDepth() : 0;
  }


  private final void prepareVariantPlaylist(final UrlMapper.MappedEntry juple, String target) throws Exception
  {
    int bandwidth = juple.actualBandwidth == 0 ? juple.bandwidth : juple.actualBandwidth;
    final String TAG = AbstractRequestHandler.TAG;
    DRMUtilities.logDebug(TAG, "Preparing playlist for: %s (%s/%d), retrieving again", target, juple.url, bandwidth);
    // First prepare a variant request
    PlaylistMapper request = _nativePlayerHelper.createRequest(juple.uuid);
    _nativePlayerHelper.prepareRequest(juple, request);
    // The cacheable flag is read before updateKeyExtensions runs, so it reflects the request as
    // prepared by prepareRequest.
    boolean cacheable = request.isCacheable();
    _nativePlayerHelper.updateKeyExtensions(juple.uuid, request);
    juple.content = request.getData();
    juple.cacheable = cacheable;
  }

}
