/*
 * Requests the detail list for one channel, sending its id as the only custom parameter.
 */
package com.ixletor.rogers.raptv.application.service.request;

import com.ixletor.rogers.raptv.application.service.openvideo.RequestParam;
import com.ixletor.rogers.raptv.modelactions.RTContentList;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class ChannelDetailRequest extends OpenVideoRequest<RTContentList> {

  private final String channelId;

  public ChannelDetailRequest(final String channelId) {
    super("vod/ChannelDetail.action", RTContentList.class);
    // Rejects null or empty ids at construction, so every request that is built carries a
    // channelId.
    if (StringUtils.isEmpty(channelId)) {
      throw new IllegalArgumentException("channelId parameter is mandatory and can't be empty");
    }
    this.channelId = channelId;
  }

  @Override
  public List<RequestParam> getCustomParams() {
    return Arrays.asList(new RequestParam("channelId", channelId));
  }

}
