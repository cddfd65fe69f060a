/*
 * Content item tagged as a movie or a TV show through TitleType, which shows its title as display
 * name and desc as description.
 */
package com.ixletor.rogers.raptv.model;

import com.ixletor.rogers.raptv.obfuscation.Exposed;

@Exposed
public class TitleItem extends BaseContent {

    private static final long serialVersionUID = 1L;
    private TitleType mTypeItem;
    /**
     * This is a separate field from BaseContent's channelBrandUrl, so setBrandedUrl and
     * getChannelBrandUrl read and write different values.
     */
    private String mChannelBrandUrl;

    public TitleType getTitleType() {
        return mTypeItem;
    }

    public void setTitleType(TitleType typeItem) {
        mTypeItem = typeItem;
    }

    public String getBrandedUrl() {
        return mChannelBrandUrl;
    }

    public void setBrandedUrl(String channelBrandUrl) {
        this.mChannelBrandUrl = channelBrandUrl;
    }

    @Override
    public String getDescription() {
        return super.getDesc();
    }

    @Override
    public String getTitleName() {
        return super.getTitle();
    }

    public enum TitleType {
        TITLE_MOVIE, TITLE_TV_SHOW
    }

}
