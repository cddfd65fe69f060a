/*
 * Requests detail for one title at TITLE_DETAIL priority, sending only its title id.
 */
package com.ixletor.rogers.raptv.application.service.request;

import com.ixletor.rogers.raptv.NetworkTaskPriority;
import com.ixletor.rogers.raptv.application.service.openvideo.RequestParam;
import com.ixletor.rogers.raptv.model.BaseContent;

import java.util.Arrays;
import java.util.List;

public final class TitleDetailRequest extends BaseListRequest {

  private final BaseContent content;

  public TitleDetailRequest(final BaseContent content) {
    super("vod/TitleDetail.action", NetworkTaskPriority.TITLE_DETAIL);
    if (content == null) {
      throw new IllegalArgumentException("content parameter is mandatory and can't be null");
    }
    this.content = content;
  }

  @Override
  public List<RequestParam> getCustomParams() {
    // Replaces the base paging parameters, so setPageIndex has no effect on what is sent.
    return Arrays.asList(new RequestParam("titleId", content.getTitleId()));
  }

}
