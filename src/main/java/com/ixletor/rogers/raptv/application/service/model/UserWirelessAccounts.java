/*
 * Holds one wireless account's number and id, filled by Gson from an entry of the
 * "wirelessAccounts" array in UserProfileResponse.
 */
package com.ixletor.rogers.raptv.application.service.model;

import com.google.gson.annotations.SerializedName;
import com.ixletor.rogers.raptv.obfuscation.Exposed;

import java.io.Serializable;

@Exposed
public class UserWirelessAccounts implements Serializable {

    /**
     * A fixed version id keeps serialized instances readable after recompiling, as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("accountNumber")
    private String mAccountNumber;

    @SerializedName("accountId")
    private String mAccountId;

    public String getAccountNumber() {
        return mAccountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        mAccountNumber = accountNumber;
    }

    public String getAccountId() {
        return mAccountId;
    }

    public void setAccountId(String accountId) {
        mAccountId = accountId;
    }
}
