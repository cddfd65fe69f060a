/*
 * Builds the password change call. The constructor rejects an empty user name, old password or new
 * password, and getCustomParams turns the three values into request parameters.
 * RequestParamsProvider then merges these with the device parameters when the HTTP call is
 * created, and getRequestUrl appends the relative path to the configured base URL.
 */
package com.ixletor.rogers.raptv.application.service.request;

import com.ixletor.rogers.raptv.application.service.model.PasswordChangeResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.RequestParam;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 *  Changes password for the user
 */
public final class PasswordChangeRequest extends OpenVideoRequest<PasswordChangeResponse>
{
  private final String userName;
  private final String oldPassword;
  private final String newPassword;

  /**
   *  Creates new password change request 
   */
  public PasswordChangeRequest(String userName, String oldPassword, 
    String newPassword)
  {
    super("user/LoginChangePassword.action", PasswordChangeResponse.class);
    
    // These checks run in field order, after the superclass has validated the URL and response
    // class, so when several values are empty the exception names userName first.
    if (StringUtils.isEmpty(userName))
    {
      throw new IllegalArgumentException(
        "userName parameter is mandatory field and can't be empty");
    } //if
    this.userName = userName;
    
    if (StringUtils.isEmpty(oldPassword))
    {
      throw new IllegalArgumentException(
        "oldPassword parameter is mandatory field and can't be empty");
    } //if
    this.oldPassword = oldPassword;
    
    if (StringUtils.isEmpty(newPassword))
    {
      throw new IllegalArgumentException(
        "newPassword parameter is mandatory field and can't be empty");
    } //if
    this.newPassword = newPassword;
  } //PasswordChangeRequest()

  @Override
  public final List<RequestParam> getCustomParams()
  {
    // The constructor guarantees that all three values are non-empty, so RequestParamsProvider
    // never drops any of them from the request.
    return Arrays.asList(      
      new RequestParam("userName", userName),
      new RequestParam("oldPassword", oldPassword, (byte) 0),
      new RequestParam("newPassword", newPassword, (byte) 0)
      );
  } //getCustomParams()
}
