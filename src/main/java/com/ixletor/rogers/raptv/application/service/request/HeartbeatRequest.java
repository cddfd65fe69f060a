/*
 * Reports playback state for a running session at PLAY_VIDEO priority. It sends the access token,
 * the content soa id, the session id, a paused flag and the network type.
 */
package com.ixletor.rogers.raptv.application.service.request;

import com.ixletor.rogers.raptv.NetworkTaskPriority;
import com.ixletor.rogers.raptv.application.service.model.Heartbeat;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.RequestParam;
import com.ixletor.rogers.raptv.application.service.openvideo.params.NetworkTypeParam;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class HeartbeatRequest extends ContentRequest<OpenVideoResponse> {

  private final Heartbeat heartbeat;

  private final String accessToken;

  public HeartbeatRequest(final Heartbeat heartbeat, final String accessToken) {
    // The superclass call must come first, so a null heartbeat is tolerated inline here and the
    // explicit check below then throws.
    super("video/Heartbeat.action", heartbeat != null ? heartbeat.getContent() : null, OpenVideoResponse.class,
        NetworkTaskPriority.PLAY_VIDEO);
    if (heartbeat == null) {
      throw new IllegalArgumentException("heartbeat parameter is mandatory and can't be null");
    }
    this.heartbeat = heartbeat;

    if (StringUtils.isEmpty(accessToken)) {
      throw new IllegalArgumentException("accessToken parameter is mandatory and can't be empty");
    }
    this.accessToken = accessToken;
  }

  @Override
  public List<RequestParam> getCustomParams() {
    // getContent() is the heartbeat's content passed to the superclass, and paused takes its value
    // from heartbeat.isEnabled().
    return Arrays.asList(new RequestParam("userAccessToken", this.accessToken), new RequestParam("contentId",
        getContent().getSoaId()), new RequestParam("playerSessionId", this.heartbeat.getSessionId()), new RequestParam(
        "paused", this.heartbeat.isEnabled()), new NetworkTypeParam());
  }

}
