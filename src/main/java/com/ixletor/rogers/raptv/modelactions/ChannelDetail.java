/*
 * Content list for a channel. It holds the channel's parsed items plus its name and its small and
 * brand image URLs, all set by the deserializer after construction and read through plain getters.
 * The list accessors only delegate to RTContentList, so reads keep its fallback to items.
 */
package com.ixletor.rogers.raptv.modelactions;

import com.ixletor.rogers.raptv.model.BaseContent;
import com.ixletor.rogers.raptv.obfuscation.Exposed;

import java.util.List;

@Exposed
public class ChannelDetail extends RTContentList {

    String channelSmallImageUrl;
    String channelBrandImageUrl;
    String name;

    /**
     * The contents are stored as contentList; name and the URLs stay null until they are set.
     */
    public ChannelDetail(final List<BaseContent> contents) {
        this.setContentList(contents);
    }


    @Override
    public List<BaseContent> getContentList() {
        return super.getContentList();
    }

    @Override
    public void setContentList(final List<BaseContent> contentList) {
        super.setContentList(contentList);
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setChannelSmallImageUrl(final String channelSmallImageUrl) {
        this.channelSmallImageUrl = channelSmallImageUrl;
    }

    public void setChannelBrandImageUrl(final String channelBrandImageUrl) {
        this.channelBrandImageUrl = channelBrandImageUrl;
    }

    public String getName() {
        return name;
    }

    public String getChannelSmallImageUrl() {
        return channelSmallImageUrl;
    }

    public String getChannelBrandImageUrl() {
        return channelBrandImageUrl;
    }
}
