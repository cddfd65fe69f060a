/*
 * Requests live playback for one content item, sending its soa id, the device coordinates, the
 * access token and the network type.
 */
package com.ixletor.rogers.raptv.application.service.request;

import android.location.Location;

import com.ixletor.rogers.raptv.application.service.model.LivePlayResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.RequestParam;
import com.ixletor.rogers.raptv.application.service.openvideo.params.NetworkTypeParam;
import com.ixletor.rogers.raptv.model.BaseContent;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public final class LivePlayRequest extends ContentRequest<LivePlayResponse> {

  private final Location location;

  private final String accessToken;

  public LivePlayRequest(final BaseContent content, final Location location, final String accessToken) {
    super("LivePlay.action", content, LivePlayResponse.class);

    // Location and token are both required; if either is missing, the constructor throws
    // IllegalArgumentException.
    if (location == null) {
      throw new IllegalArgumentException("Location parameter is mandatory field and can't be null");
    }
    this.location = location;

    if (StringUtils.isEmpty(accessToken)) {
      throw new IllegalArgumentException("Access token is mandatory parameter and can't be empty");
    }
    this.accessToken = accessToken;
  }

  @Override
  public List<RequestParam> getCustomParams() {
    // Locale.US keeps a period as the decimal separator whatever the device locale. With six
    // places, a longitude of -79.3832 is sent as -79.383200.
    final String lng = String.format(Locale.US, "%.6f", this.location.getLongitude());
    final String lat = String.format(Locale.US, "%.6f", this.location.getLatitude());
    return Arrays.asList(new RequestParam("liveId", getContent().getSoaId()), new RequestParam("longitude", lng),
        new RequestParam("latitude", lat), new RequestParam("userAccessToken", this.accessToken), new NetworkTypeParam());
  }

}
