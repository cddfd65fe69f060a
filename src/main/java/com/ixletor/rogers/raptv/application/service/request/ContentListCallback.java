/*
 * Sits between a first-page list request and the caller's listener so banner links can be added
 * before delivery. On success it builds an RCLinkManager for the device's feed URL, stores it on
 * the request and starts an update. The LinkUpdateHandler it hands over delivers the list later.
 * Errors and a reclaimed Context bypass the link step.
 */
package com.ixletor.rogers.raptv.application.service.request;

import android.content.Context;

import com.ixletor.rogers.raptv.common.AppContext;
import com.ixletor.rogers.raptv.configuration.AppConfiguration;
import com.ixletor.rogers.raptv.configuration.ZeusIntegration;
import com.ixletor.rogers.raptv.http.RequestFailure;
import com.ixletor.rogers.raptv.http.ResponseListener;
import com.ixletor.rogers.raptv.modelactions.RTContentList;
import com.prilano.zeus.RCLinkManager;

final class ContentListCallback implements ResponseListener {

  final BaseListRequest                     request;

  final ResponseListener listener;

  final ZeusIntegration             zeusIntegration;

  ContentListCallback(final BaseListRequest request, final ResponseListener listener,
      final ZeusIntegration integration) {
    this.request = request;
    this.listener = listener;
    this.zeusIntegration = integration;
  }

  @Override
  public final void onSuccess(final Object result) {
    // The listener type is raw, so the result is cast; it is the list parsed for the
    // BaseListRequest.
    final RTContentList contentList = (RTContentList) result;
    // With no caller listener there is nobody to deliver to, so neither the links nor the list are
    // handled.
    if (this.listener != null) {
      final Context context = this.request.contextRef.get();
      if (context != null) {
        final String feedUrl;
        if (AppContext.isTablet()) {
          // The feed URL is read from the current configuration, while link options come from the
          // integration captured when enqueue ran.
          feedUrl = AppConfiguration.getInstance().getDefaultConfiguration().getRogersZeusIntegration().getTabletFeedUrl();
        } else {
          feedUrl = AppConfiguration.getInstance().getDefaultConfiguration().getRogersZeusIntegration().getPhoneFeedUrl();
        }
        // Each response gets its own link manager, whose update handler holds this response's list
        // and listener.
        this.request.linkManager = new RCLinkManager(context, feedUrl, this.zeusIntegration.getLinkOptions(), null,
            new LinkUpdateHandler(contentList, this.listener, this.request, new String[] { "nhl" }));

        // The listener is not called here; the handler or its timeout calls it once the update
        // settles.
        this.request.linkManager.updateLinks();
      } else {
        // The Context was reclaimed, so links cannot be fetched and the list is delivered without
        // banners.
        this.listener.onSuccess(contentList);
      }
    }
  }

  @Override
  public final void onError(final RequestFailure failure) {
    if (this.listener != null) {
      this.listener.onError(failure);
    }
  }
}
