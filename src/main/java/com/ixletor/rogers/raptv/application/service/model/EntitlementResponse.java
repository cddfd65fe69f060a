/*
 * Carries the asset id returned by an entitlement call, which Gson reads from the JSON key
 * "assetId", alongside the common OpenVideoResponse fields.
 */
package com.ixletor.rogers.raptv.application.service.model;

import com.google.gson.annotations.SerializedName;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.obfuscation.Exposed;

@Exposed
public class EntitlementResponse extends OpenVideoResponse {

    @SerializedName("assetId")
    private String mAssetId;

    public String getAssetId() {
        return mAssetId;
    }

    public void setAssetId(String assetId) {
        this.mAssetId = assetId;
    }
}
