/*
 * A clip asset built on BaseContent. It adds a year string that is HTML-unescaped when read. It
 * maps the display getters onto BaseContent: a null description becomes an empty string, and the
 * title serves as the title name. The remaining overrides just return the superclass value.
 */
package com.ixletor.rogers.raptv.model;

import com.ixletor.rogers.raptv.obfuscation.Exposed;

import org.apache.commons.lang3.StringEscapeUtils;

@Exposed
public class AssetClip extends BaseContent {

	private static final long serialVersionUID = 1L;
	protected String year;

	public String getYear() {
		// unescapeHtml4 turns entities back into characters, for example "&amp;" into "&". A null
		// year stays null.
		return StringEscapeUtils.unescapeHtml4(this.year);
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
        // Calls super.getDesc directly, so the override below is bypassed. A null desc becomes ""
        // here.
        return super.getDesc() != null ? super.getDesc() : "";
    }

    @Override
    public String getTitleName() {
        return super.getTitle();
    }

    @Override
    public String getAssetName() {
        return super.getAssetName();
    }

    @Override
    public String getPublishedDateFormatted() {
        return super.getPublishedDateFormatted();
    }

    @Override
    public String getExpiryDateFormatted() {
        return super.getExpiryDateFormatted();
    }

    @Override
    public String getRating() {
        return super.getRating();
    }

    @Override
    public String getRunningTimeFormatted() {
        return super.getRunningTimeFormatted();
    }

    @Override
    public String getGenres() {
        return super.getGenres();
    }

    @Override
    public String getDesc() {
        return super.getDesc();
    }
}
