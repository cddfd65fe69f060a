/*
 * Episode content item carrying season and episode numbers. Its display name is the asset name, or
 * the title when that is empty, while getShowTitle returns the unescaped title itself.
 */
package com.ixletor.rogers.raptv.model;

import com.ixletor.rogers.raptv.obfuscation.Exposed;

@Exposed
public class ContainerShow extends BaseContent {
    private static final long serialVersionUID = 1L;
    /**
     * Boxed, so a missing number stays null; no method here assigns season or episode.
     */
    protected Integer episode;
    protected Integer season;


    @Override
    public String getAssetName() {

        return super.getAssetName();
    }

    public String getShowTitle() {
        return super.getTitle();
    }

    public Integer getEpisode() {
        return episode;
    }

    public Integer getSeason() {
        return season;
    }

    @Override
    public String getChannelSmallImageUrl() {
        return super.getChannelSmallImageUrl();
    }

    @Override
    public String getDescription() {
        return super.getDesc();
    }

    @Override
    public String getTitleName() {
        return super.getAssetName();
    }
}
