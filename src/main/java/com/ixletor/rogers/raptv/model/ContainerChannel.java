/*
 * Channel content item whose display name is its title and whose description is desc. The other
 * overrides only call the BaseContent versions and leave behaviour unchanged.
 */
package com.ixletor.rogers.raptv.model;

import com.ixletor.rogers.raptv.obfuscation.Exposed;

@Exposed
public class ContainerChannel extends BaseContent {

    private static final long serialVersionUID = 1L;

    @Override
    public String getChannelSmallImageUrl() {
        return super.getChannelSmallImageUrl();
    }

    @Override
    public String getChannelId() {
        return super.getChannelId();
    }

    @Override
    public String getSoaId() {
        return super.getSoaId();
    }

    @Override
    public String getDescription() {
        return super.getDesc();
    }

    @Override
    public String getTitleName() {
        return super.getTitle();
    }

}
