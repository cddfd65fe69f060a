package com.ixletor.rogers.raptv.application.service.request;

import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.RequestParam;
import com.ixletor.rogers.raptv.application.service.openvideo.params.NetworkTypeParam;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Subscribes to or unsubscribes from live content
 */
public final class LiveSubscriptionRequest extends OpenVideoRequest<OpenVideoResponse>
{
  private final String carrierName;
  private final String accessToken;

  /**
   *  
   * @param carrierName carrier name, left out of the request when empty
   * @param accessToken user access token
   * @param isSubscription If set to true, a subscribe request will be sent
   */
  public LiveSubscriptionRequest(String carrierName, String accessToken, 
    boolean isSubscription)
  {
    // The flag only picks the endpoint; the parameters are the same either way.
    super(isSubscription ? "LiveSubscribe.action" : "LiveUnsubscribe.action", 
      OpenVideoResponse.class);

    // carrierName may be null or empty; getCustomParams leaves it out then.
    this.carrierName = carrierName;
    
    if (StringUtils.isEmpty(accessToken))
    {
      throw new IllegalArgumentException(
        "Access token is mandatory parameter and can't be empty");
    } //if
    this.accessToken = accessToken;
  } //LiveSubscriptionRequest()

  @Override
  public final List<RequestParam> getCustomParams()
  {
    // The network type and access token are always sent; the carrier name is sent only when it is
    // non-empty.
    if (!StringUtils.isEmpty(carrierName))
    {
      return Arrays.asList(
        new NetworkTypeParam(),
        new RequestParam("userAccessToken", accessToken), 
        new RequestParam("carrierName", carrierName));
    }
    else
    {
      return Arrays.asList(
        new NetworkTypeParam(),
        new RequestParam("userAccessToken", accessToken));
    }
  } //getCustomParams()
}
