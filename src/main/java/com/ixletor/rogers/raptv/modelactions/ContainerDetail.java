/*
 * Detail page for a show or movie container: its title type, title item, highlighted item, related
 * content rows and custom data. Fields map to JSON keys through SerializedName when the Gson
 * context fills the object, as happens for error responses; otherwise the deserializer sets them
 * one by one. The brand and soa getters read only from the first custom data entry.
 */
package com.ixletor.rogers.raptv.modelactions;

import com.google.gson.annotations.SerializedName;
import com.ixletor.rogers.raptv.content.RelatedContent;
import com.ixletor.rogers.raptv.model.BaseContent;
import com.ixletor.rogers.raptv.model.TitleItem;
import com.ixletor.rogers.raptv.obfuscation.Exposed;

import java.util.List;

@Exposed
public class ContainerDetail extends RTContentList {

    @SerializedName("titleType")
    private String mTitleType;

    @SerializedName("titleItem")
    private TitleItem mTitleItem;

    @SerializedName("highlightedItem")
    private BaseContent mHighlightedItem;

    @SerializedName("contentPayload")
    private List<RelatedContent> mRelatedContent;

    @SerializedName("customdata")
    private List<CustomData> mCustomData;

    public void setTitleType(final String titleType) {
        mTitleType = titleType;
    }

    public String getTitleType() {
        return mTitleType;
    }

    /**
     * Writes the same field as setTitleItem, so the two setters are interchangeable.
     */
    public void setBaseContentItem(final TitleItem baseContentItem) {
        this.mTitleItem = baseContentItem;
    }

    public BaseContent getHighlightedItem() {
        return mHighlightedItem;
    }

    public void setHighlightedItem(final BaseContent highlightedItem) {
        mHighlightedItem = highlightedItem;
    }

    public List<RelatedContent> getRelatedContent() {
        return mRelatedContent;
    }

    public void setRelatedContent(final List<RelatedContent> relatedContent) {
        mRelatedContent = relatedContent;
    }

    public TitleItem getTitleItem() {
        return mTitleItem;
    }

    public void setTitleItem(TitleItem titleItem) {
        mTitleItem = titleItem;
    }

    public List<CustomData> getCustomData() {
        return mCustomData;
    }

    public void setCustomData(List<CustomData> customData) {
        mCustomData = customData;
    }

    /**
     * Returns null when custom data is null or empty. With entries, only the first one counts: two
     * entries with brand ids a and b give a. getBrandName and getSoaId follow the same rule.
     */
    public String getBrandId() {
        String brandId = null;
        if (null != mCustomData && mCustomData.size() > 0) {
            brandId = mCustomData.get(0).getBrandId();
        }
        return brandId;
    }

    public String getBrandName() {
        String brandName = null;
        if (null != mCustomData && mCustomData.size() > 0) {
            brandName = mCustomData.get(0).getBrandName();
        }
        return brandName;
    }

    public String getSoaId() {
        String soaId = null;
        if (null != mCustomData && mCustomData.size() > 0) {
            soaId = mCustomData.get(0).getSoaId();
        }
        return soaId;
    }

    /**
     * One customdata entry; the Gson context fills its three fields from the soaId, brandId and
     * brandName keys.
     */
    @Exposed
    public static final class CustomData {

        @SerializedName("soaId")
        private String mSoaId;

        @SerializedName("brandId")
        private String mBrandId;

        @SerializedName("brandName")
        private String mBrandName;

        public String getBrandId() {
            return mBrandId;
        }

        public void setBrandId(String brandId) {
            mBrandId = brandId;
        }

        public String getBrandName() {
            return mBrandName;
        }

        public void setBrandName(String brandName) {
            mBrandName = brandName;
        }

        public String getSoaId() {
            return mSoaId;
        }

        public void setSoaId(String soaId) {
            mSoaId = soaId;
        }
    }
}
