/*
 * Live-show content item whose display name is the unescaped show name and whose description is
 * desc. Every other override returns the BaseContent result unchanged, so getGameStartTime still
 * yields "Time: N/A" for a missing time and getLargeImageUrl still falls back across image fields.
 */
package com.ixletor.rogers.raptv.model;

import com.ixletor.rogers.raptv.obfuscation.Exposed;

@Exposed
public class ContainerLiveShow extends BaseContent {

    private static final long serialVersionUID = 1L;


    @Override
    public String getSoaId() {
        return super.getSoaId();
    }

    @Override
    public String getChannelName() {
        return super.getChannelName();
    }

    @Override
    public String getTitle() {
        return super.getTitle();
    }

    @Override
    public String getShowName() {
        return super.getShowName();
    }

    @Override
    public String getGameStartTime() {
        return super.getGameStartTime();
    }

    @Override
    public String getLargeImageUrl() {
        return super.getLargeImageUrl();
    }

    @Override
    public String getContextPath() {
        return super.getContextPath();
    }

    @Override
    public String getDescription() {
        return super.getDesc();
    }

    @Override
    public String getTitleName() {
        return super.getShowName();
    }

}
