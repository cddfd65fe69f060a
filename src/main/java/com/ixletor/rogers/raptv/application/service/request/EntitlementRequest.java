/*
 * Requests entitlements for one content item at ENTITLEMENTS priority. It sends the item's soa id,
 * network type, access token and carrier, and parses the reply with EntitlementParser instead of
 * the default parser.
 */
package com.ixletor.rogers.raptv.application.service.request;

import com.ixletor.rogers.raptv.NetworkTaskPriority;
import com.ixletor.rogers.raptv.application.service.model.EntitlementResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.RequestParam;
import com.ixletor.rogers.raptv.application.service.openvideo.params.NetworkTypeParam;
import com.ixletor.rogers.raptv.http.ResponseParser;
import com.ixletor.rogers.raptv.model.BaseContent;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class EntitlementRequest extends ContentRequest<EntitlementResponse> {

  private final String accessToken;

  private final String carrierName;

  public EntitlementRequest(final BaseContent item, final String carrierName, final String accessToken) {
    super("play/Entitlement.action", item, EntitlementResponse.class, NetworkTaskPriority.ENTITLEMENTS);

    // A missing carrier is not an error: null or empty becomes the literal none.
    this.carrierName = StringUtils.isEmpty(carrierName) ? "none" : carrierName;

    // Only the token is mandatory; an empty token throws after the carrier default has already
    // been set.
    if (StringUtils.isEmpty(accessToken)) {
      throw new IllegalArgumentException("Access token is mandatory parameter and can't be empty");
    }
    this.accessToken = accessToken;
  }

  @Override
  public List<RequestParam> getCustomParams() {
    return Arrays.asList(new RequestParam("assetIds", getContent().getSoaId()), new NetworkTypeParam(),
        new RequestParam("userAccessToken", this.accessToken), new RequestParam("carrierName", this.carrierName));
  }

  @Override
  protected ResponseParser<EntitlementResponse> createResponseParser() {
    // Each call creates a new parser, which handles both object and array bodies.
    return new EntitlementParser(this);
  }
}
