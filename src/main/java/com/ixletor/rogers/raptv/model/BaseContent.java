/*
 * Holds the metadata shared by every content item, with the JSON keys "live" and "contentPayload"
 * mapped by Gson annotations onto isLive and relatedContent. Text fields keep their raw form.
 * Their getters return an HTML-unescaped copy, computed on first use and cached in a matching
 * mUnescape field, and setters refresh that cache at once. Image and id getters fall back across
 * several fields, and equals, hashCode and toString work over the raw fields. Subclasses supply
 * getDescription and getTitleName, which decide which text stands for each kind of item.
 */
package com.ixletor.rogers.raptv.model;

import com.google.gson.annotations.SerializedName;
import com.ixletor.rogers.raptv.configuration.AppConfiguration;
import com.ixletor.rogers.raptv.content.ContentType;
import com.ixletor.rogers.raptv.content.RelatedContent;
import com.ixletor.rogers.raptv.obfuscation.Exposed;
import com.ixletor.rogers.raptv.util.StringHelper;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * The base object of all RAP content. It holds the common RAP metadata for all raptv content.
 */
@Exposed
public abstract class BaseContent implements Serializable {

    protected static final long serialVersionUID = 1L;
    /**
     * Read only inside getSoaId, where it is passed after soaId to firstNonEmpty.
     */
    protected String id = null;
    protected String title;
    protected String channelId;
    protected String smallImageUrl;
    protected String largeImageUrl;
    private String channelBrandUrl;
    protected String type;
    protected String soaType;
    protected String channelName;
    protected String channelSmallImageUrl;
    protected String assetName;
    protected String soaId;
    protected String titleId;
    protected String contextPath;
    @SerializedName("live")
    protected boolean isLive;

    protected String desc;

    protected String showName;

    @SerializedName("contentPayload")
    protected List<RelatedContent> relatedContent;

    /**
     * Cached unescaped copy of showName, where null means not yet computed, so the next
     * getShowName fills it. The other mUnescape fields below follow the same rule for their own
     * raw field.
     */
    private String mUnescapeShowName;

    private String mUnescapeChannelName;

    private String mUnescapeAssetName;

    private String mUnescapeDesc;

    private String mUnescapeTitle;

    /**
     * Apart from gameStartTime, which setGameStartTime writes, no method of this class assigns the
     * fields from count to airDateFormated. They are read by getters, and all but airDateFormated
     * also feed equals, hashCode and toString.
     */
    private String count;
    private String ageRating;
    private String runningTimeFormatted;
    private String publishedDateFormatted;
    private String expiryDateFormatted;
    private String genres;
    private String gameStartTime;
    private String pricingCatId;
    private String airDateFormated;

    /**
     * Not part of equals, hashCode or toString, so two items that differ only in contentType
     * compare equal.
     */
    protected ContentType contentType;

    /**
     * Callers never get null here: a null or empty start time yields the literal "Time: N/A", and
     * a value such as "7:00 PM" is returned as is.
     */
    public String getGameStartTime() {
        return this.gameStartTime != null && this.gameStartTime.length() != 0 ? this.gameStartTime
                : "Time: N/A";
    }

    protected void setGameStartTime(String startTime) {
        this.gameStartTime = startTime;
    }

    public String getShowName() {
        // Covers the case where showName was assigned without setShowName, for example by
        // reflection. A null showName unescapes to null, so the check repeats on every call.
        if (mUnescapeShowName == null) {
            mUnescapeShowName = StringEscapeUtils.unescapeHtml3(showName);
        }
        return mUnescapeShowName;
    }

    /**
     * Subclasses can write the protected field directly, but only this setter keeps
     * mUnescapeShowName in step. A direct write after the first get leaves the old unescaped text
     * in place.
     */
    protected void setShowName(String showName) {
        this.showName = showName;
        this.mUnescapeShowName = StringEscapeUtils.unescapeHtml3(showName);
    }

    /**
     * related Content retrieved from API
     */
    protected List<RelatedContent> getRelatedContent() {
        return relatedContent;
    }

    protected void setRelatedContent(List<RelatedContent> relatedContent) {
        this.relatedContent = relatedContent;
    }

    public String getTitle() {
        // Uses the HTML 4 entity set, so "Tom &amp; Jerry" is returned as "Tom & Jerry".
        if (mUnescapeTitle == null) {
            mUnescapeTitle = StringEscapeUtils.unescapeHtml4(title);
        }
        return mUnescapeTitle;
    }

    public void setTitle(String title) {
        this.title = title;
        // Same cache refresh as setShowName, so getTitle never returns text from an earlier title.
        mUnescapeTitle = StringEscapeUtils.unescapeHtml4(title);
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getSmallImageUrl() {
        // Passes smallImageUrl, then largeImageUrl, then channelSmallImageUrl to
        // StringHelper.firstNonEmpty in that order. getLargeImageUrl passes the same three with
        // the first two swapped.
        return StringHelper.firstNonEmpty(smallImageUrl, largeImageUrl, channelSmallImageUrl);
    }

    public void setSmallImageUrl(String smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }

    public String getLargeImageUrl() {
        return StringHelper.firstNonEmpty(largeImageUrl, smallImageUrl, channelSmallImageUrl);
    }

    public void setLargeImageUrl(String largeImageUrl) {
        this.largeImageUrl = largeImageUrl;
    }

    protected String getType() {
        return type;
    }

    protected void setType(String type) {
        this.type = type;
    }

    public String getSoaType() {
        return soaType;
    }

    public void setSoaType(String soaType) {
        this.soaType = soaType;
    }

    public String getChannelName() {
        if (mUnescapeChannelName == null) {
            mUnescapeChannelName = StringEscapeUtils.unescapeHtml4(channelName);
        }
        return mUnescapeChannelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
        mUnescapeChannelName = StringEscapeUtils.unescapeHtml4(channelName);
    }

    public String getChannelSmallImageUrl() {
        return channelSmallImageUrl;
    }

    public void setChannelSmallImageUrl(String channelSmallImageUrl) {
        this.channelSmallImageUrl = channelSmallImageUrl;
    }

    /**
     * @return the contentType
     */
    public ContentType getContentType() {
        return contentType;
    }

    /**
     * @param contentType
     *            the contentType to set
     */
    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    /**
     * This is the source every subclass returns from getDescription.
     */
    protected String getDesc() {
        if (mUnescapeDesc == null) {
            mUnescapeDesc = StringEscapeUtils.unescapeHtml4(desc);
        }
        return mUnescapeDesc;
    }

    protected void setDesc(String desc) {
        this.desc = desc;
        mUnescapeDesc = StringEscapeUtils.unescapeHtml4(desc);
    }

    /**
     * ContainerChannel, ContainerLiveShow, ContainerMovie, ContainerShow and TitleItem all return
     * getDesc() here.
     */
    public abstract String getDescription();

    public String getAssetName() {
        // The cache holds only the unescaped asset name. The fallback to getTitle() in the return
        // is therefore chosen again on every call.
        if (mUnescapeAssetName == null) {
            mUnescapeAssetName = StringEscapeUtils.unescapeHtml4(assetName);
        }
        return StringHelper.firstNonEmpty(new String[] { mUnescapeAssetName, getTitle() });
    }

    protected void setAssetName(String assetName) {
        this.assetName = assetName;
        mUnescapeAssetName = StringEscapeUtils.unescapeHtml4(assetName);
    }

    /**
     * Channel and TitleItem return getTitle(), live show returns getShowName(), and movie and show
     * return getAssetName().
     */
    public abstract String getTitleName();

    public String getSoaId() {
        // equals, hashCode and toString all use this result rather than the soaId field. The id
        // field takes part in them only through this method.
        return StringHelper.firstNonEmpty(new String[] { soaId, id });
    }

    public void setSoaId(String soaId) {
        this.soaId = soaId;
    }

    public String getTitleId() {
        return titleId;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    public String getContextPath() {
        return contextPath;
    }

    protected void setContextPath(String contextPath) {
        this.contextPath = contextPath;
    }

    protected boolean isLive() {
        return isLive;
    }

    protected void setLive(boolean isLive) {
        this.isLive = isLive;
    }

    public String getChannelBrandUrl() {
        return channelBrandUrl;
    }

    public void setChannelBrandUrl(String brandUrl) {
        channelBrandUrl = brandUrl;
    }

    public boolean isImageResizeEnabled() {
        return true;
    }

    @Override
    public String toString() {
        AppConfiguration.getInstance();
        // The style is fetched from AppConfiguration on every call rather than fixed in this
        // class.
        ToStringStyle style = AppConfiguration.getToStringStyle();
        // Prints the raw, still-escaped field values rather than the unescaped getter results,
        // with soaId taken through getSoaId(). desc, showName, relatedContent, contentType, id and
        // airDateFormated are left out.
        return new ToStringBuilder(this, style).append("title", title).append("channelId", channelId)
                .append("smallImageUrl", smallImageUrl).append("largeImageUrl", largeImageUrl)
                .append("channelBrandUrl", channelBrandUrl).append("type", type).append("soaType", soaType)
                .append("channelName", channelName).append("channelSmallImageUrl", channelSmallImageUrl)
                .append("assetName", assetName).append("soaId", getSoaId()).append("titleId", titleId)
                .append("contextPath", contextPath).append("isLive", isLive).append("count", count)
                .append("publishedDateFormatted", publishedDateFormatted)
                .append("expiryDateFormatted", expiryDateFormatted).append("ageRating", ageRating)
                .append("runningTimeFormatted", runningTimeFormatted).append("genres", genres)
                .append("gameStartTime", gameStartTime).append("pricingCatId", pricingCatId).toString();
    }

    @Override
    public int hashCode() {
        int result = 41;
        int prime = 337;

        // HashCodeBuilder rejects even seeds, and 41 and 337 are both odd. The appended fields
        // match those compared in equals, in the same order, so equal objects hash equal.
        return new HashCodeBuilder(result, prime).append(title).append(channelId).append(smallImageUrl)
                .append(largeImageUrl).append(channelBrandUrl).append(type).append(soaType).append(channelName)
                .append(channelSmallImageUrl).append(assetName).append(getSoaId()).append(titleId).append(contextPath)
                .append(isLive).append(count).append(publishedDateFormatted).append(expiryDateFormatted)
                .append(ageRating).append(runningTimeFormatted).append(genres).append(gameStartTime)
                .append(pricingCatId).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Starts false, so a null argument or an object of another class falls through to false.
        boolean isEqual = false;
        if (obj != null) {
            if (obj == this) {
                isEqual = true;
            } else if (obj.getClass() == getClass()) {
                BaseContent baseContent = (BaseContent) obj;
                isEqual = new EqualsBuilder().append(title, baseContent.title).append(channelId, baseContent.channelId)
                        .append(smallImageUrl, baseContent.smallImageUrl)
                        .append(largeImageUrl, baseContent.largeImageUrl)
                        .append(channelBrandUrl, baseContent.channelBrandUrl).append(type, baseContent.type)
                        .append(soaType, baseContent.soaType).append(channelName, baseContent.channelName)
                        .append(channelSmallImageUrl, baseContent.channelSmallImageUrl)
                        .append(assetName, baseContent.assetName).append(getSoaId(), baseContent.getSoaId())
                        .append(titleId, baseContent.titleId).append(contextPath, baseContent.contextPath)
                        .append(isLive, baseContent.isLive).append(count, baseContent.count)
                        .append(publishedDateFormatted, baseContent.publishedDateFormatted)
                        .append(expiryDateFormatted, baseContent.expiryDateFormatted)
                        .append(ageRating, baseContent.ageRating)
                        .append(runningTimeFormatted, baseContent.runningTimeFormatted).append(genres, baseContent.genres)
                        .append(gameStartTime, baseContent.gameStartTime)
                        .append(pricingCatId, baseContent.pricingCatId).isEquals();
            }

        }
        return isEqual;
    }

    /**
     * @return the publishedDateFormatted
     */
    public String getPublishedDateFormatted() {
        return publishedDateFormatted;
    }

    /**
     * @return the expiryDateFormatted
     */
    public String getExpiryDateFormatted() {
        return expiryDateFormatted;
    }

    /**
     * @return the ageRating
     */
    public String getRating() {
        return ageRating;
    }

    /**
     * @return the runningTimeFormatted
     */
    public String getRunningTimeFormatted() {
        return runningTimeFormatted;
    }

    protected String getGenres() {
        return genres;
    }

    protected String getCount() {
        return count;
    }

    protected String getPricingCatId() {
        return pricingCatId;
    }

    public String getAirDateFormated() {
        return airDateFormated;
    }

}
