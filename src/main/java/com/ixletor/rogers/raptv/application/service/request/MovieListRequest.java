/*
 * Requests the paged movie list, optionally filtered by genre, without banner links because no
 * Context is passed.
 */
package com.ixletor.rogers.raptv.application.service.request;

import android.content.Context;

import com.ixletor.rogers.raptv.application.service.openvideo.RequestParam;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class MovieListRequest extends BaseListRequest {

  private final String genreId;  

  public MovieListRequest() {
    super("vod/MovieList.action", (Context) null);
    this.genreId = null;  
  }

  public MovieListRequest(final String genreId) {
    super("vod/MovieList.action", (Context) null);
    this.genreId = genreId;
  }

  @Override
  public List<RequestParam> getCustomParams() {
    // Copies the fixed-size base list so that genreId can be added; a null or empty genreId sends
    // only the paging parameters.
    final List<RequestParam> params = new ArrayList<RequestParam>(super.getCustomParams());
    if (!StringUtils.isEmpty(this.genreId)) {
      params.add(new RequestParam("genreId", this.genreId));
    }
    return params;
  }

  @Override
  protected boolean useDefaultHeaders() {
    return true;
  }
}
