/*
 * Builds the login request from a user name and password, sending both plus a termsUpdate
 * parameter. It switches the request URL to HTTPS under the production configuration.
 */
package com.ixletor.rogers.raptv.application.service.request;

import com.ixletor.rogers.raptv.application.service.model.LoginResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.RequestParam;
import com.ixletor.rogers.raptv.configuration.AppConfiguration;
import com.ixletor.rogers.raptv.configuration.OpenVideoConfiguration;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class LoginRequest extends OpenVideoRequest<LoginResponse> {

  private final String  userName;

  private final String  password;

  private final Boolean termsUpdate;

  /**
   * Empty credentials are rejected.
   */
  public LoginRequest(final String userName, final String password) {
    super("user/Login.action", LoginResponse.class);
    if (StringUtils.isEmpty(userName)) {
      throw new IllegalArgumentException("userName parameter is mandatory field and can't be empty");
    }
    this.userName = userName;
    if (StringUtils.isEmpty(password)) {
      throw new IllegalArgumentException("password parameter is mandatory field and can't be empty");
    }
    this.password = password;
    // Both constructors leave termsUpdate null.
    this.termsUpdate = null;
  }

  /**
   * The byte argument is not used; this behaves exactly like the two-argument constructor.
   */
  public LoginRequest(final String userName, final String password, final byte ignored) {
    this(userName, password);
  }

  @Override
  public List<RequestParam> getCustomParams() {
    return Arrays.asList(new RequestParam("userName", this.userName), new RequestParam("password", this.password,
        (byte) 0), new RequestParam("termsUpdate", this.termsUpdate));
  }

  @Override
  public String getRequestUrl() {
    String url = super.getRequestUrl();
    // Only plain-HTTP URLs are changed; an empty URL, or one with any other scheme, is returned
    // unchanged.
    if (!StringUtils.isEmpty(url) && url.startsWith("http://")) {
      if (AppConfiguration.getInstance().getDefaultConfiguration() == OpenVideoConfiguration.PROD) {
        url = url.replace("http://", "https://");
      }
    }
    return url;
  }

}
