/*
 * Builds paged content-list requests and, on the first page, can attach a banner step to the
 * response. getCustomParams turns the zero-based pageIndex into a pageNumber and a fixed pageSize.
 * enqueue either passes the caller's listener straight to the superclass or wraps it in a
 * ContentListCallback. That callback reads contextRef and stores linkManager. toBannerContent is
 * the shared helper that LinkUpdateHandler uses to turn a fetched link into a list item.
 */
package com.ixletor.rogers.raptv.application.service.request;

import android.content.Context;

import com.ixletor.rogers.raptv.NetworkTaskPriority;
import com.ixletor.rogers.raptv.application.service.openvideo.RequestParam;
import com.ixletor.rogers.raptv.common.AppContext;
import com.ixletor.rogers.raptv.configuration.AppConfiguration;
import com.ixletor.rogers.raptv.configuration.ZeusIntegration;
import com.ixletor.rogers.raptv.http.ResponseListener;
import com.ixletor.rogers.raptv.model.AppStubContent;
import com.ixletor.rogers.raptv.model.BaseContent;
import com.ixletor.rogers.raptv.modelactions.RTContentList;
import com.prilano.zeus.RCImage;
import com.prilano.zeus.RCLanguage;
import com.prilano.zeus.RCLink;
import com.prilano.zeus.RCLinkManager;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Base class for content list requests.
 */
public abstract class BaseListRequest extends OpenVideoRequest<RTContentList> {

  /**
   * Zero-based; enqueue only attempts banner links while this is 0.
   */
  private int            pageIndex   = 0;

  private boolean        zeusEnabled = false;

  /**
   * Read by ContentListCallback and held weakly, so a pending request does not keep the Context
   * alive; the priority constructor stores an empty reference.
   */
  final WeakReference<Context> contextRef;

  /**
   * Created anew for each successful first-page response.
   */
  RCLinkManager    linkManager;

  public BaseListRequest(final String path, final Context context) {
    super(path, RTContentList.class);
    this.contextRef = new WeakReference<Context>(context);
  }

  public BaseListRequest(final String path, final NetworkTaskPriority priority) {
    super(path, RTContentList.class, priority);
    this.contextRef = new WeakReference<Context>(null);
  }

  /**
   * Values starts with 0.
   */
  public final void setPageIndex(final int index) {
    this.pageIndex = index;
  }

  @Override
  public List<RequestParam> getCustomParams() {
    // pageNumber is one-based, so pageIndex 2 is sent as pageNumber 3, always with pageSize 30.
    // Arrays.asList gives a fixed-size list, so subclasses copy it before adding to it.
    return Arrays.asList(new RequestParam("pageNumber", this.pageIndex + 1), new RequestParam("pageSize", 30));
  }

  public final void setZeusEnabled(final boolean enabled) {
    this.zeusEnabled = enabled;
  }

  @Override
  public final void enqueue(final ResponseListener<RTContentList> listener) {
    final ZeusIntegration zeusIntegration = AppConfiguration.getInstance().getDefaultConfiguration()
        .getRogersZeusIntegration();
    // The plain path is taken unless all three hold: banners enabled, first page, and an
    // integration configured.
    if (!this.zeusEnabled || this.pageIndex != 0 || zeusIntegration == null) {
      super.enqueue(listener);
    } else {
      super.enqueue(new ContentListCallback(this, listener, zeusIntegration));
    }

  }

  protected static BaseContent toBannerContent(final RCLink link) {
    RCImage image = null;

    final List<RCImage> images = link.getBannerImages();
    // French image URLs are used only for CANADA_FRENCH; every other locale selects English.
    final RCLanguage language = (AppConfiguration.getInstance().getLocale() == Locale.CANADA_FRENCH) ? RCLanguage.French
        : RCLanguage.English;
    final String sizeTag = AppContext.isTablet() ? "large" : "medium";
    // Takes the first image whose tag matches the size: large on tablets, medium on phones.
    for (final RCImage i : images) {
      if (AppContext.isTablet()) {
        if (sizeTag.equals(i.getTag())) {
          image = i;
          break;
        }
      } else {
        if (sizeTag.equals(i.getTag())) {
          image = i;
          break;
        }
      }
    }

    String imageUrl = null;
    if (image != null) {
      imageUrl = image.getImageURL(language);
      // Falls back to the English URL when the chosen language has none.
      if (StringUtils.isEmpty(imageUrl)) {
        imageUrl = image.getImageURL(RCLanguage.English);
      }
      if (!StringUtils.isEmpty(imageUrl)) {
        final AppStubContent item = new AppStubContent(link);
        item.setLargeImageUrl(imageUrl);
        return item;
      }
    }

    // Null when no image has the wanted tag or neither language yields a URL; LinkUpdateHandler
    // skips null results.
    return null;
  }

}
