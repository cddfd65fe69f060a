/*
 * Requests featured content with banner links enabled, sending only the network type along with
 * the default headers.
 */
package com.ixletor.rogers.raptv.application.service.request;

import android.content.Context;

import com.ixletor.rogers.raptv.application.service.openvideo.RequestParam;
import com.ixletor.rogers.raptv.application.service.openvideo.params.NetworkTypeParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public final class FeaturedContentRequest extends BaseListRequest {

  private final boolean ifModifiedSince;

  public FeaturedContentRequest(final Context context) {
    super("vod/FeaturedContent.action", context);
    this.ifModifiedSince = false;
    setZeusEnabled(true);
  }

  @Override
  public List<RequestParam> getCustomParams() {
    // Replaces the base paging parameters, so no pageNumber or pageSize is sent.
    return Arrays.asList(new NetworkTypeParam());
  }

  @Override
  protected List<RequestParam> getDefaultHeaders() {
    final List<RequestParam> list;
    // When ifModifiedSince is true, a copy of the superclass headers gets an If-Modified-Since
    // header set to the current time; otherwise the superclass list is returned as it is.
    if (this.ifModifiedSince) {
      list = new ArrayList<RequestParam>(super.getDefaultHeaders());
      list.add(new RequestParam("If-Modified-Since", new Date()));
    } else {
      list = super.getDefaultHeaders();
    }
    return list;
  }

  @Override
  protected boolean useDefaultHeaders() {
    return true;
  }

}
