/*
 * A live asset whose title name is the show name, not the title. Its description can be null.
 */
package com.ixletor.rogers.raptv.model;

import com.ixletor.rogers.raptv.obfuscation.Exposed;

@Exposed
public class AssetLive extends BaseContent {

	private static final long serialVersionUID = 1L;

	@Override
	public String getDescription() {
		return super.getDesc();
	}

	@Override
	public String getTitleName() {
		return super.getShowName();
	}

}
