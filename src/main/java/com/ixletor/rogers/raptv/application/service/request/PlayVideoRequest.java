/*
 * Asks for playback of one content item, sending its SOA id, the caller's location and the access
 * token. The request runs at PLAY_VIDEO priority instead of the default one and installs
 * NoRedirectHandler as the error checker. Replies go through PlayVideoResponseParser rather than
 * the Gson parser. Both enqueue and execute pick up these overrides, because they build their call
 * through createCall and createResponseParser.
 */
package com.ixletor.rogers.raptv.application.service.request;

import android.location.Location;

import com.ixletor.rogers.raptv.NetworkTaskPriority;
import com.ixletor.rogers.raptv.application.service.model.PlayResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.RequestParam;
import com.ixletor.rogers.raptv.application.service.openvideo.params.NetworkTypeParam;
import com.ixletor.rogers.raptv.http.HttpRequest2;
import com.ixletor.rogers.raptv.http.ResponseParser;
import com.ixletor.rogers.raptv.model.BaseContent;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 *  Requests playback of a piece of content
 */
public final class PlayVideoRequest extends ContentRequest<PlayResponse>
{
  private final Location location; 
  private final String accessToken;

  /**
   *  Creates new play video request 
   */
  public PlayVideoRequest(BaseContent content, Location location, String accessToken)
  {
    super("play/PlayVideo2.action", content, PlayResponse.class, NetworkTaskPriority.PLAY_VIDEO);

    // ContentRequest checks content before this line runs, so a null content is reported ahead of
    // a null location.
    if (location == null)
    {
      throw new IllegalArgumentException(
        "Location parameter is mandatory field and can't be null");
    } //if
    this.location = location;
    
    if (StringUtils.isEmpty(accessToken))
    {
      throw new IllegalArgumentException(
        "Access token is mandatory parameter and can't be empty");
    } //if
    this.accessToken = accessToken;
  } //PlayVideoRequest()

  @Override
  protected final HttpRequest2 createCall()
  {
    // The base call already carries the URL, client factory, redirect handler, priority, headers
    // and params provider; only the error checker is added here.
    HttpRequest2 call = super.createCall();
    
    //Play video treats no response as an error
    call.setErrorChecker(new NoRedirectHandler(this));
    
    return call;
  } //createCall()

  @Override
  public final List<RequestParam> getCustomParams()
  {
    // Locale.US keeps a dot as the decimal separator whatever the device locale is, and six places
    // are kept, so a longitude of -79.3832 becomes "-79.383200".
    String longitude = String.format(Locale.US, "%.6f", location.getLongitude());
    String latitude = String.format(Locale.US, "%.6f", location.getLatitude());
    
    return Arrays.asList(
      new RequestParam("contentId", getContent().getSoaId()),
      new RequestParam("longitude", longitude),
      new RequestParam("latitude", latitude),
      new RequestParam("userAccessToken", accessToken),
      new NetworkTypeParam()
      );
  } //getCustomParams()

  @Override
  protected final ResponseParser<PlayResponse> createResponseParser()
  {
    // This is called once per enqueue and once per execute attempt, including the retry, so each
    // call gets its own parser.
    return new PlayVideoResponseParser(this);
  }//createResponseParser()
}
