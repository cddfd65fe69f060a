/*
 * Runs a full text VOD search. It extends the list request's parameters with the search string and
 * a basicSearch flag, and extends its headers with a form-encoded UTF-8 content type.
 */
package com.ixletor.rogers.raptv.application.service.request;

import android.content.Context;

import com.ixletor.rogers.raptv.application.service.openvideo.RequestParam;

import java.util.ArrayList;
import java.util.List;

/**
 *  Full text search over VOD content
 */
public final class SearchVodRequest extends BaseListRequest
{
  private final String searchString;

  /**
   *  Creates new search VOD request 
   */
  public SearchVodRequest(String searchString)
  {
    super("search/FullTextSearchVOD.action", (Context)null);
    
    // The search string is not checked; if it is null or empty, RequestParamsProvider leaves the
    // searchString parameter out.
    this.searchString = searchString;
  } //SearchVodRequest()

  @Override
  public final List<RequestParam> getCustomParams()
  {
    // The parent list is copied before adding to it, since a list built with Arrays.asList, as in
    // OpenVideoRequest, is fixed-size and would reject add.
    List<RequestParam> params = new ArrayList<>(super.getCustomParams());
    params.add(new RequestParam("searchString", searchString));
    params.add(new RequestParam("basicSearch", true));
    
    return params;
  } //getCustomParams()

  @Override
  protected final List<RequestParam> getDefaultHeaders()
  {
    List<RequestParam> defaultHeaders = super.getDefaultHeaders();
    
    List<RequestParam> headers = new ArrayList<>();
    if (defaultHeaders != null)
      headers.addAll(defaultHeaders);
    // This header is appended after the inherited phone number and subscriber headers, so those
    // keep their order.
    headers.add(new RequestParam("Content-type", "application/x-www-form-urlencoded; charset=utf-8"));
    
    return headers;
  } //getDefaultHeaders()
}
