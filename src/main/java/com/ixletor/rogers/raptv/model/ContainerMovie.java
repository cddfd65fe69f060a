/*
 * Movie content item that adds a release year, with the asset name (or the title when that is
 * empty) as display name and desc as description.
 */
package com.ixletor.rogers.raptv.model;

import com.ixletor.rogers.raptv.obfuscation.Exposed;

import org.apache.commons.lang3.StringEscapeUtils;

@Exposed
public class ContainerMovie extends BaseContent {
    private static final long serialVersionUID = 1L;
    protected String year;

    public String getYear() {
        // Unlike the base text fields this is not cached; it is unescaped anew on every call, and
        // a null year returns null.
        return StringEscapeUtils.unescapeHtml4(year);
    }

    public void setYear(String year) {
        this.year = year;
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
