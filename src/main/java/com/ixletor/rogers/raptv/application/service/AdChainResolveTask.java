/*
 * Resolves a list of VideoAds into cue points. For each ad, run fetches the VAST XML at its URL,
 * parses it with VastParser, lets resolveWrappers follow any wrapper chain, and pairs the
 * resulting node with the ad's offset. The callback then gets the whole list once, in input order.
 */
package com.ixletor.rogers.raptv.application.service;

import com.ixletor.rogers.raptv.NetworkTaskPriority;
import com.ixletor.rogers.raptv.application.service.model.ContentNode;
import com.ixletor.rogers.raptv.application.service.model.NodeCuePoint;
import com.ixletor.rogers.raptv.application.service.model.VideoAd;
import com.ixletor.rogers.raptv.http.HttpRequest2;
import com.ixletor.rogers.raptv.http.StringResponseParser;
import com.ixletor.rogers.raptv.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

final class AdChainResolveTask implements Runnable {

	private final List<VideoAd> ads;
	private final AdsLoadedCallback callback;

	AdChainResolveTask(final List<VideoAd> ads, final AdsLoadedCallback callback) {
		this.ads = ads;
		this.callback = callback;
	}

	@Override
	public final void run() {
		final VastParser vastParser;
		final List<NodeCuePoint> cuePoints;

		vastParser = new VastParser();
		cuePoints = new ArrayList<>();
		for (VideoAd videoAd : ads) {
			try {
				final String vastXml;
				final ContentNode adTree;

				vastXml = fetchVastXml(videoAd.getUrl());
				adTree = vastParser.parseVast(vastXml);
				cuePoints.add(new NodeCuePoint(resolveWrappers(adTree, 0), videoAd.getOffsetSeconds()));
			} catch (Exception e) {
				// A failure for one ad, such as a null body from an empty URL or an error while
				// resolving wrappers, drops only that ad, so the list can be shorter than ads.
				AppLogger.error();
			}
		}
		// With a null callback the results are discarded.
		if (callback != null) {
			callback.onAdsLoaded(cuePoints);
		}
	}

	// Follows wrapper ads to the VAST documents they point to, a limited number of levels deep, and
	// returns the head of the chain: the last ad fetched, whose next nodes are the wrappers.
	private static ContentNode resolveWrappers(final ContentNode tree, final int totalItems) {
		ContentNode adTree;
		int i;

		i = totalItems;
		adTree = tree;
		while (adTree != null && adTree.isVisited()) {
			final String vastUrl;

			vastUrl = adTree.getPath();
			if (StringUtils.isEmpty(vastUrl)) {
				break;
			}
			final VastParser vastParser;
			final String vastXml;
			final ContentNode ad;

			vastParser = new VastParser();
			vastXml = fetchVastXml(vastUrl);
			ad = vastParser.parseVast(vastXml);
			ad.setNext(adTree);
			adTree.setParent(ad);
			adTree = ad;
			// The check comes after the fetch, so starting from 0 documents are fetched at i = 0
			// through 5, which is at most six beyond the first.
			if (i > 4) {
				break;
			}
			++i;
		}
		return adTree;
	}

	private static String fetchVastXml(final String url) {
		final String vastXml;

		// An empty or null URL gives null, and StringReader then throws inside parseVast.
		if (!StringUtils.isEmpty(url)) {
			final HttpRequest2 httpRequest;

			httpRequest = new HttpRequest2(url);
			httpRequest.setConnectTimeout(TimeUnit.SECONDS);
			httpRequest.setReadTimeout(TimeUnit.SECONDS);
			httpRequest.setPriority(NetworkTaskPriority.PLAY_AD);
			vastXml = httpRequest.execute(new StringResponseParser());
		} else {
			vastXml = null;
		}
		return vastXml;
	}

}
