/*
 * Maps a login reply onto a user id, user name, access token and a list of extended attributes, on
 * top of the common OpenVideoResponse fields. isSuccess adds a user-id test to the base check.
 * getAccountType reads only the first extended attribute. toString renders through the style held
 * by AppConfiguration.
 */
package com.ixletor.rogers.raptv.application.service.model;

import com.google.gson.annotations.SerializedName;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.configuration.AppConfiguration;
import com.ixletor.rogers.raptv.obfuscation.Exposed;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@SuppressWarnings({"PMD.MethodReturnsInternalArray", "PMD.ArrayIsStoredDirectly"})
@Exposed
public class LoginResponse extends OpenVideoResponse {

    @SerializedName("userId")
    private String mUserId;

    @SerializedName("userName")
    private String mUserName;

    @SerializedName("userAccessToken")
    private String mUserAccessToken;

    // The setter and getter copy this list, so callers cannot change the stored list through
    // either one; Gson, however, assigns the field directly.
    @SerializedName("extendedAttributes")
    private List<ExtendedAttribute> mExtendedAttributes;

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getUserAccessToken() {
        return mUserAccessToken;
    }

    public void setUserAccessToken(String userAccessToken) {
        mUserAccessToken = userAccessToken;
    }

    public List<ExtendedAttribute> getExtendedAttributes() {
        return mExtendedAttributes != null ? new ArrayList<>(mExtendedAttributes) : null;
    }

    public void setExtendedAttributes(List<ExtendedAttribute> extendedAttributes) {
        mExtendedAttributes = extendedAttributes != null ? new ArrayList<>(extendedAttributes) : null;
    }

    // Returns null when the list is absent or empty; otherwise only element 0 counts, e.g.
    // accountType "A" then "B" gives "A".
    public String getAccountType() {
        return mExtendedAttributes != null && mExtendedAttributes.size() > 0 ?
                mExtendedAttributes.get(0).getAccountType() : null;
    }

    @Override
    public boolean isSuccess() {
        // A base success still fails here when userId is null, empty, or exactly the literal
        // "no-user-id-found".
        return super.isSuccess() && !StringUtils.isEmpty(mUserId) && !"no-user-id-found".equals(mUserId);
    }


    @Override
    public String toString() {
        ToStringStyle toStringStyle = AppConfiguration.getInstance().getToStringStyle();
        // Only the user name and user id are added after the superclass output.
        return new ToStringBuilder(this, toStringStyle)
                        .appendSuper(super.toString())
                        .append("userName", mUserName)
                        .append("userId", mUserId)
                        .toString();
    }

    @Exposed
    public static final class ExtendedAttribute {

        @SerializedName("accountType")
        private String mAccountType;

        public ExtendedAttribute() {
        }

        final String getAccountType() {
            return mAccountType;
        }

        private void setAccountType(String accountType) {
            this.mAccountType = accountType;
        }
    }
}
