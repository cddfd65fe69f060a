/*
 * Entry point for ad loading: it wraps the ads and callback in an AdChainResolveTask and passes it
 * to ThreadUtils.execute; results arrive only through the callback.
 */
package com.ixletor.rogers.raptv.application.service;

import com.ixletor.rogers.raptv.application.service.model.VideoAd;
import com.ixletor.rogers.raptv.concurrent.ThreadUtils;

import java.util.List;

public final class AdLoader {

	public static void loadAds(final List<VideoAd> ads, final AdsLoadedCallback callback) {
		ThreadUtils.execute(new AdChainResolveTask(ads, callback));
	}

}
