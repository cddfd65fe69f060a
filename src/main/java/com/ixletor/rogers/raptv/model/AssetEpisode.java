/*
 * An episode asset built on BaseContent that adds nullable season and episode numbers. The title
 * serves as the title name, and a null desc is shown as an empty description.
 */
package com.ixletor.rogers.raptv.model;

import com.ixletor.rogers.raptv.obfuscation.Exposed;

@Exposed
public class AssetEpisode extends BaseContent {

	private static final long serialVersionUID = 1L;
	/**
	 * Boxed, so either number may be null. Unboxing a null into an int throws.
	 */
	protected Integer season;
	protected Integer episode;

	@Override
	public String getAssetName() {
		return super.getAssetName();
	}

	public Integer getSeason() {
		return this.season;
	}

	public void setSeason(Integer season) {
		this.season = season;
	}

	public Integer getEpisode() {
		return this.episode;
	}

	public void setEpisode(Integer episode) {
		this.episode = episode;
	}

	@Override
	public String getChannelSmallImageUrl() {
		return super.getChannelSmallImageUrl();
	}

	@Override
	public String getDescription() {
		return super.getDesc() != null ? super.getDesc() : "";
	}

	@Override
	public String getTitleName() {
		return super.getTitle();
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
