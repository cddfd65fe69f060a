/*
 * Maps the start-up reply: an update URL with a force flag, popup and wait timeouts, a banner URL
 * and a "customdata" array of CustomData entries. Six convenience getters each read one field from
 * the first CustomData, so callers need not walk the list themselves. toString prints the scalar
 * fields and the list, and the list prints each entry through CustomData.toString.
 */
package com.ixletor.rogers.raptv.application.service.model;

import com.google.gson.annotations.SerializedName;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.obfuscation.Exposed;

import java.util.List;

@Exposed
public class StartActionResponse extends OpenVideoResponse {

    @SerializedName("updateUrl")
    private String mUpdateUrl;

    /**
     * A missing "updateForce" key leaves the Java default false, so a missing key and an explicit
     * false look the same.
     */
    @SerializedName("updateForce")
    private boolean mUpdateForce;

    /**
     * Both timeouts are kept as strings, so callers parse them and must handle null or non-numeric
     * text.
     */
    @SerializedName("popupTimeoutSecond")
    private String mPopupTimeoutSecond;

    @SerializedName("waitTimeoutSecond")
    private String mWaitTimeoutSecond;

    @SerializedName("bannerUrl")
    private String mBannerUrl;

    /**
     * The JSON key is all lower case, "customdata"; the getter and setter pass the list through
     * without copying.
     */
    @SerializedName("customdata")
    private List<CustomData> mCustomDatas;

    public String getUpdateUrl() {
        return mUpdateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.mUpdateUrl = updateUrl;
    }

    public boolean isUpdateForce() {
        return mUpdateForce;
    }

    public void setUpdateForce(boolean updateForce) {
        this.mUpdateForce = updateForce;
    }

    public String getPopupTimeoutSecond() {
        return mPopupTimeoutSecond;
    }

    public void setPopupTimeoutSecond(String popupTimeoutSecond) {
        this.mPopupTimeoutSecond = popupTimeoutSecond;
    }

    public String getWaitTimeoutSecond() {
        return mWaitTimeoutSecond;
    }

    public void setWaitTimeoutSecond(String waitTimeoutSecond) {
        this.mWaitTimeoutSecond = waitTimeoutSecond;
    }

    public String getBannerUrl() {
        return mBannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.mBannerUrl = bannerUrl;
    }

    /**
     * Returns null when the list is null or empty; otherwise it returns the value from element 0
     * only, even if later entries differ. The five getters below follow the same rule for their
     * own fields.
     */
    public String getOmnitureId() {
        return mCustomDatas != null && mCustomDatas.size() > 0 ?
                mCustomDatas.get(0).getOmnitureId() : null;
    }

    public String getRegisterUrl() {
        return mCustomDatas != null && mCustomDatas.size() > 0 ?
                mCustomDatas.get(0).getRegisterUrl() : null;
    }

    public String getRogersChatTechnicalSupport() {
        return mCustomDatas != null && mCustomDatas.size() > 0 ?
                mCustomDatas.get(0).getRogersChatTechnicalSupport() : null;
    }

    public String getForgotPasswordUrl() {
        return mCustomDatas != null && mCustomDatas.size() > 0 ?
                mCustomDatas.get(0).getForgotPasswordUrl() : null;
    }

    public String getRogersChatCustomerCare() {
        return mCustomDatas != null && mCustomDatas.size() > 0 ?
                mCustomDatas.get(0).getRogersChatCustomerCare() : null;
    }

    public String getImageResizeUrl() {
        return mCustomDatas != null && mCustomDatas.size() > 0 ?
                mCustomDatas.get(0).getImageResizeUrl() : null;
    }

    public List<CustomData> getCustomDatas() {
        return mCustomDatas;
    }

    /**
     * Stores the caller's reference, so later changes to that list show through every
     * first-element getter.
     */
    public void setCustomDatas(List<CustomData> customDatas) {
        this.mCustomDatas = customDatas;
    }

    @Override
    public String toString() {
        // Concatenation writes null fields as the text null and renders the list through its own
        // toString.
        return "StartActionResponse{" +
                "updateUrl='" + mUpdateUrl + '\'' +
                ", updateForce=" + mUpdateForce +
                ", popupTimeoutSecond='" + mPopupTimeoutSecond + '\'' +
                ", waitTimeoutSecond='" + mWaitTimeoutSecond + '\'' +
                ", bannerUrl='" + mBannerUrl + '\'' +
                ", customDatas=" + mCustomDatas +
                '}';
    }

    /**
     * Each entry holds link and id strings, and its public no-arg constructor lets Gson create
     * entries from the "customdata" array.
     */
    @SuppressWarnings("PMD.ClassWithOnlyPrivateConstructorsShouldBeFinal")
    @Exposed
    public static final class CustomData {

        @SerializedName("omnitureId")
        private String mOmnitureId;

        @SerializedName("registerUrl")
        private String mRegisterUrl;

        @SerializedName("rogersChatTechnicalSupport")
        private String mRogersChatTechnicalSupport;

        @SerializedName("forgotPasswordUrl")
        private String mForgotPasswordUrl;

        @SerializedName("rogersChatCustomerCare")
        private String mRogersChatCustomerCare;

        /**
         * The JSON key "imageResizerService" differs from both the field name and the getter name,
         * so the payload key cannot be inferred from either.
         */
        @SerializedName("imageResizerService")
        private String mImageResizeUrl;

        public CustomData() {
        }

        public final String getOmnitureId() {
            return mOmnitureId;
        }

        public final void setOmnitureId(String omnitureId) {
            this.mOmnitureId = omnitureId;
        }

        public final String getRegisterUrl() {
            return mRegisterUrl;
        }

        public final void setRegisterUrl(String registerUrl) {
            this.mRegisterUrl = registerUrl;
        }

        public final String getRogersChatTechnicalSupport() {
            return mRogersChatTechnicalSupport;
        }

        public final void setRogersChatTechnicalSupport(String rogersChatTechnicalSupport) {
            this.mRogersChatTechnicalSupport = rogersChatTechnicalSupport;
        }

        public final String getForgotPasswordUrl() {
            return mForgotPasswordUrl;
        }

        public final void setForgotPasswordUrl(String forgotPasswordUrl) {
            this.mForgotPasswordUrl = forgotPasswordUrl;
        }

        public final String getRogersChatCustomerCare() {
            return mRogersChatCustomerCare;
        }

        public final void setRogersChatCustomerCare(final String rogersChatCustomerCare) {
            this.mRogersChatCustomerCare = rogersChatCustomerCare;
        }

        public final String getImageResizeUrl() {
            return mImageResizeUrl;
        }

        public final void setImageResizeUrl(final String imageResizeUrl) {
            this.mImageResizeUrl = imageResizeUrl;
        }

        @Override
        public final String toString() {
            // Lists five of the six fields; the image resize URL is not printed.
            return "CustomData{" +
                    "omnitureId='" + mOmnitureId + '\'' +
                    ", registerUrl='" + mRegisterUrl + '\'' +
                    ", rogersChatTechnicalSupport='" + mRogersChatTechnicalSupport + '\'' +
                    ", forgotPasswordUrl='" + mForgotPasswordUrl + '\'' +
                    ", rogersChatCustomerCare='" + mRogersChatCustomerCare + '\'' +
                    '}';
        }
    }
}
