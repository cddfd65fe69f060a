/*
 * Sends a verification token to the registration resend endpoint, whose relative path is appended
 * to the configured base URL. The token is the only custom parameter.
 */
package com.ixletor.rogers.raptv.application.service.request;

import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.RequestParam;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Resends the registration verification e-mail
 */
public final class ResendVerificationRequest extends OpenVideoRequest<OpenVideoResponse>
{
  private final String verificationToken;

  public ResendVerificationRequest(String verificationToken)
  {
    super("user/email/registration/resend", OpenVideoResponse.class);

    // The token is checked here because RequestParamsProvider would otherwise drop an empty token
    // silently and send the call without it.
    if (StringUtils.isEmpty(verificationToken))
    {
      throw new IllegalArgumentException(
        "verificationToken parameter is mandatory and can't be empty");
    } //if
    this.verificationToken = verificationToken;
  } //ResendVerificationRequest()

  @Override
  public final List<RequestParam> getCustomParams()
  {
    return Arrays.asList(new RequestParam("verificationToken", verificationToken));
  } //getCustomParams()
}
