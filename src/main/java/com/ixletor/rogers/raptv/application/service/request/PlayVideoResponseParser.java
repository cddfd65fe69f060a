/*
 * Turns a play response into a PlayResponse. StringResponseParser first decodes the bytes to text,
 * and PlayResponseParser then parses that text. An exception in either step is logged and replaced
 * by an empty PlayResponse marked unsuccessful, so parse hands back a response object instead of
 * propagating the error.
 */
package com.ixletor.rogers.raptv.application.service.request;

import com.ixletor.rogers.raptv.debug.AppLogger;
import com.ixletor.rogers.raptv.application.service.PlayResponseParser;
import com.ixletor.rogers.raptv.application.service.model.PlayResponse;
import com.ixletor.rogers.raptv.http.HttpMessage;
import com.ixletor.rogers.raptv.http.ResponseParser;
import com.ixletor.rogers.raptv.http.StringResponseParser;

final class PlayVideoResponseParser implements ResponseParser
{
  final PlayVideoRequest playRequest;
  
  PlayVideoResponseParser(PlayVideoRequest playRequest)
  {
    this.playRequest = playRequest;
  }//PlayVideoResponseParser()

  @Override
  public final Object parse(HttpMessage response, byte[] data)
  {
    return parsePlayResponse(response, data);
  }
  
  private static PlayResponse parsePlayResponse(HttpMessage response, byte[] data)
  {
    PlayResponse parsedResponse = null;
    
    try
    {
      String body = new StringResponseParser().decodeBody(response, data);
      parsedResponse = new PlayResponseParser().parsePlayResponse(body);
    } //try
    catch (Exception e)
    {
      AppLogger.error();
      // Callers receive a failed response object rather than null, so they can test success
      // directly.
      parsedResponse = new PlayResponse();
      parsedResponse.setSuccess(false);
    } //catch
    
    return parsedResponse;
  } //parsePlayResponse()
}
