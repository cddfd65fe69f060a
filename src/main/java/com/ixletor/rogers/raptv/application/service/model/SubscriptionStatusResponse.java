/*
 * Carries a subscription status flag and a message, which Gson reads from "subscriptionStatus" and
 * "subscriptionMessage".
 */
package com.ixletor.rogers.raptv.application.service.model;

import com.google.gson.annotations.SerializedName;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.obfuscation.Exposed;

@Exposed
public class SubscriptionStatusResponse extends OpenVideoResponse {

    /**
     * A boxed Boolean makes getStatus return null when the key is absent, which differs from
     * false; unboxing that null throws.
     */
    @SerializedName("subscriptionStatus")
    private Boolean mStatus;

    @SerializedName("subscriptionMessage")
    private String mSubscriptionMessage;

    public Boolean getStatus() {
        return mStatus;
    }

    public void setStatus(Boolean status) {
        this.mStatus = status;
    }

    public String getSubscriptionMessage() {
        return mSubscriptionMessage;
    }

    public void setSubscriptionMessage(String subscriptionMessage) {
        this.mSubscriptionMessage = subscriptionMessage;
    }
}
