/*
 * Requests the user profile, with the access token as the only custom parameter.
 */
package com.ixletor.rogers.raptv.application.service.request;

import com.ixletor.rogers.raptv.application.service.model.UserProfileResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.RequestParam;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class UserProfileRequest extends OpenVideoRequest<UserProfileResponse> {

  private final String accessToken;

  public UserProfileRequest(final String accessToken) {
    super("user/UserProfile.action", UserProfileResponse.class);
    // Null or empty tokens throw at construction, so getCustomParams always has a token to send.
    if (StringUtils.isEmpty(accessToken)) {
      throw new IllegalArgumentException("accessToken parameter is mandatory and can't be empty");
    }
    this.accessToken = accessToken;
  }

  @Override
  public List<RequestParam> getCustomParams() {
    return Arrays.asList(new RequestParam("userAccessToken", accessToken));
  }

}
