/*
 * Carries the new password returned by a password-change call, which Gson reads from the
 * "newPassword" key, alongside the common OpenVideoResponse fields.
 */
package com.ixletor.rogers.raptv.application.service.model;

import com.google.gson.annotations.SerializedName;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.obfuscation.Exposed;

@Exposed
public class PasswordChangeResponse extends OpenVideoResponse{
    @SerializedName("newPassword")
    private String mNewPassword;

    public String getNewPassword() {
        return mNewPassword;
    }

    public void setNewPassword(String newPassword) {
        this.mNewPassword = newPassword;
    }

}
