/*
 * Maps a user profile reply: identity and name fields, a birthday string, a postal code, an email,
 * and lists of cable and wireless accounts. toString renders most fields through the
 * AppConfiguration style and shortens the cable list. getBirthYear derives a year from the
 * birthday text.
 */
package com.ixletor.rogers.raptv.application.service.model;

import com.google.gson.annotations.SerializedName;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.configuration.AppConfiguration;
import com.ixletor.rogers.raptv.obfuscation.Exposed;
import com.ixletor.rogers.raptv.util.StringHelper;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@Exposed
public class UserProfileResponse extends OpenVideoResponse {

    @SerializedName("userId")
    private String mUserId;

    @SerializedName("userName")
    private String mUserName;

    @SerializedName("firstName")
    private String mFirstName;

    @SerializedName("lastName")
    private String mLastName;

    /**
     * The class keeps the birthday as plain text; getBirthYear depends on a ", " appearing before
     * the year.
     */
    @SerializedName("birthday")
    private String mBirthday;

    @SerializedName("postalCode")
    private String mPostalCode;

    @SerializedName("email")
    private String mEmail;

    /**
     * Both account lists are stored and returned without copying, and they stay null when the
     * payload omits them.
     */
    @SerializedName("cableAccounts")
    private List<UserCableAccounts> mCableAccounts;

    @SerializedName("wirelessAccounts")
    private List<UserWirelessAccounts> mWirelessAccounts;


    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public String getBirthday() {
        return mBirthday;
    }

    public void setBirthday(String birthday) {
        mBirthday = birthday;
    }

    public String getPostalCode() {
        return mPostalCode;
    }

    public void setPostalCode(String postalCode) {
        mPostalCode = postalCode;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public List<UserCableAccounts> getCableAccounts() {
        return mCableAccounts;
    }

    public void setCableAccounts(List<UserCableAccounts> cableAccounts) {
        this.mCableAccounts = cableAccounts;
    }

    public List<UserWirelessAccounts> getWirelessAccounts() {
        return mWirelessAccounts;
    }

    public void setWirelessAccounts(List<UserWirelessAccounts> wirelessAccounts) {
        this.mWirelessAccounts = wirelessAccounts;
    }

    @Override
    public String toString() {
        // The style is looked up on every call, so a change in AppConfiguration affects later
        // output.
        ToStringStyle toStringStyle = AppConfiguration.getInstance().getToStringStyle();
        // The cable list becomes text first ("null" when absent) and then goes to
        // StringHelper.truncateMiddle with a limit of 100; the wireless list is not appended.
        return new ToStringBuilder(this, toStringStyle)
                        .appendSuper(super.toString())
                        .append("userId", mUserId)
                        .append("userName", mUserName)
                        .append("firstName", mFirstName)
                        .append("lastName", mLastName)
                        .append("birthday", mBirthday)
                        .append("postalCode", mPostalCode)
                        .append("email", mEmail)
                        .append("cableAccounts", StringHelper.truncateMiddle(
                                String.valueOf(mCableAccounts), 100))
                        .toString();
    }

    /**
     * Returns up to four characters after the first ", " when the birthday has at least 9
     * characters, e.g. "March 4, 1985" has ", " at 7, giving substring(9, 13) = "1985".
     */
    public String getBirthYear() {

        final String yearString;

        // getting birth year
        if (mBirthday != null && mBirthday.length() >= 9) {
            // Without a ", " separator the birthday comes back unchanged.
            int pos = mBirthday.indexOf(", ");
            // Math.min keeps the end inside the string, e.g. "Jan 1, 99" has length 9 and ", " at
            // 5, so substring(7, 9) yields "99".
            yearString = pos < 0 ? mBirthday
                    : mBirthday.substring(pos + 2, Math.min(pos + 6, mBirthday.length()));
        } else {
            // Null values and strings shorter than 9 characters come back unchanged, e.g. "1985"
            // returns "1985".
            yearString = mBirthday;
        }

        return yearString;
    }
}
