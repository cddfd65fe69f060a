/*
 * Asks the server for the user's subscription status, sending the network type, the access token
 * and, only when it has a value, the carrier name. The parameter lists built here match those of
 * LiveSubscriptionRequest; only the endpoint and the response type differ.
 */
package com.ixletor.rogers.raptv.application.service.request;

import com.ixletor.rogers.raptv.application.service.model.SubscriptionStatusResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.RequestParam;
import com.ixletor.rogers.raptv.application.service.openvideo.params.NetworkTypeParam;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 *  Checks the subscription status
 */
public final class SubscriptionStatusRequest extends OpenVideoRequest<SubscriptionStatusResponse>
{
  private final String carrierName;
  private final String accessToken;

  /**
   *  Creates new subscription status request 
   *  
   * @param carrierName		carrier name, left out of the request when empty
   * @param accessToken		user access token
   */
  public SubscriptionStatusRequest(String carrierName, String accessToken)
  {
    super("user/SubscriptionCheck.action", SubscriptionStatusResponse.class);

    // The carrier name is stored without a check; null and empty both lead to the two-parameter
    // list below.
    this.carrierName = carrierName;
    
    // This runs after the superclass has validated the URL and response class, and it fails fast
    // rather than letting RequestParamsProvider silently drop an empty token.
    if (StringUtils.isEmpty(accessToken))
    {
      throw new IllegalArgumentException(
        "Access token is mandatory parameter and can't be empty");
    } //if
    this.accessToken = accessToken;
  } //SubscriptionStatusRequest()

  @Override
  public final List<RequestParam> getCustomParams()
  {
    // Both branches put the network type first and the token second, and only a non-empty carrier
    // name adds a third entry, so a null carrier gives two parameters and any non-empty one gives
    // three.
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
