package com.ixletor.rogers.raptv.application.service.request;

import com.ixletor.rogers.raptv.http.ResponseChecker;

import org.apache.http.HttpResponse;

/**
 * Error checker for the play request that treats no response as an error
 */
final class NoRedirectHandler extends ResponseChecker
{
  final PlayVideoRequest playRequest;
  
  NoRedirectHandler(PlayVideoRequest playRequest)
  {
    this.playRequest = playRequest;
  }//NoRedirectHandler()

  @Override
  public final boolean isError(HttpResponse response)
  {
    // Always returns false, so no HTTP response is treated as an error by this checker.
    return false;
  }
}
