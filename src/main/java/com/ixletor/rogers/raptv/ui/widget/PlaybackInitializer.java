/*
 * Drives the steps before playback: start() gets a location, sign-in is ensured, an entitlement is
 * reused or requested, then a live or on-demand play request is sent and the response's ads are
 * filtered and loaded into playback info. Callback objects feed results back into the
 * package-private methods here, and each user-facing step is posted to the handler as a Runnable
 * that reads the volatile cancelled flag when it runs. An expired login token leads to a sign-in
 * check that re-enters requestEntitlement.
 */
package com.ixletor.rogers.raptv.ui.widget;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.ixletor.rogers.raptv.application.login.SignInManager;
import com.ixletor.rogers.raptv.application.reporting.EventReporter;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.application.service.AdLoader;
import com.ixletor.rogers.raptv.application.service.model.EntitlementResponse;
import com.ixletor.rogers.raptv.application.service.model.PlayResponse;
import com.ixletor.rogers.raptv.application.service.model.PlaybackInfo;
import com.ixletor.rogers.raptv.application.service.model.VideoAd;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoErrorType;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.application.service.openvideo.RequestExecutor;
import com.ixletor.rogers.raptv.application.service.request.EntitlementRequest;
import com.ixletor.rogers.raptv.application.service.request.LivePlayRequest;
import com.ixletor.rogers.raptv.application.service.request.PlayVideoRequest;
import com.ixletor.rogers.raptv.configuration.ConfigurationManager;
import com.ixletor.rogers.raptv.content.ContentType;
import com.ixletor.rogers.raptv.location.LocationCallback;
import com.ixletor.rogers.raptv.location.LocationProvider;
import com.ixletor.rogers.raptv.debug.AppLogger;
import com.ixletor.rogers.raptv.model.BaseContent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class for helping start playback
 */
public final class PlaybackInitializer {

  /**
   * URL path prefixes of the ad units that are accepted.
   */
  private final String[] adPathPrefixes = {
      "/6872/shaw.rod",
      "/7326/rogers.mobile/raptv.raptv"
  };

  /**
   * Runs the entitlement and play requests; each callback is given the location, so retries reuse
   * it.
   */
  private final RequestExecutor openVideoClient;
  private final AdLoader playbackClient;
  /**
   * Built lazily from adPathPrefixes on the first isAdAllowed call and reused for the rest of this
   * instance.
   */
  private List<String> allowedAdHosts;
  /**
   * Cleared by cancel(); the notify methods copy it into a local before the null check, so a
   * concurrent cancel cannot null it between the check and its use.
   */
  private PlaybackListener listener;
  private final EntitlementResponse entitlementResponse;
  final BaseContent content;
  final Context context;
  final Handler handler;
  /**
   * Volatile so a write from cancel() is seen by posted tasks and callbacks on whichever thread
   * reads it.
   */
  volatile boolean cancelled;
  /**
   * Created once in start(), and removed from LocationProvider when a location is found, when
   * locating fails, or when cancel() runs.
   */
  private LocationCallback locationListener;

  public PlaybackInitializer(BaseContent content, Context context,
                             Handler handler, PlaybackListener listener,
                             EntitlementResponse entitlementResponse) {

    this.content = content;
    this.context = context;
    this.handler = handler;
    this.listener = listener;
    this.entitlementResponse = entitlementResponse;
    this.openVideoClient = new RequestExecutor();
    this.playbackClient = new AdLoader();
  }

  /**
   * Filters the ads of the play response and passes the playback info on,
   * loading the accepted ads first when there are any.
   */
  void handlePlayResponse(PlayResponse response) {

    if (!cancelled) {

      List<VideoAd> videoAds = response.getVideoAds();
      List<VideoAd> filteredAds;

      // A null ad list skips ad loading; an empty list still goes through AdLoader.loadAds, with
      // nothing to load.
      if (videoAds == null) {
        filteredAds = null;
      } else {
        filteredAds = new ArrayList<VideoAd>();

        for (VideoAd ad : videoAds) {

          if (isAdAllowed(ad)) {
            filteredAds.add(ad);
            new StringBuilder("PlaybackInitializer.filterVideoAds -- [").append(ad.getUrl())
                .append("] has been selected.");
            AppLogger.debug();
            continue;
          }

          new StringBuilder("PlaybackInitializer.filterVideoAds -- [").append(ad.getUrl())
              .append("] has been discarded.");
          AppLogger.warn();
        }
      }

      if (filteredAds != null) {
        AdLoader.loadAds(filteredAds, new PlayResponseCallback(this, response));
      } else {
        PlaybackInfo info = new PlaybackInfo();
        info.setHeartbeat(response.getHeartbeat());
        notifyPlayback(info);
      }
    }
  }

  /**
   * Routes a failed entitlement by error type; the listener is told of the entitlement first in
   * every case.
   */
  void handleEntitlementError(OpenVideoResult error, Location location) {

    notifyEntitlement((EntitlementResponse) error.getResponse());

    OpenVideoErrorType type = OpenVideoErrorType.findByCode(error.getErrorCode());

    if (type != null) {
      switch (type) {
        case FALLBACK_3G:
          if (!cancelled) {
            handler.post(new LocationSettingsDialogTask(this, error));
          }
          return;
        case ENTITLEMENT_OPTIONAL_SUBSCRIPTION:
        case ENTITLEMENT_ROGERS_UPSELL: {
          // Both subscription cases are reported to EventReporter; optional subscriptions then
          // depend on a configuration flag, while upsells always show SubscriptionDialogTask.
          boolean optional = type == OpenVideoErrorType.ENTITLEMENT_OPTIONAL_SUBSCRIPTION;

          EventReporter.reportError(error.getErrorMessage(), error.getErrorCode(),
              error.getErrorMessage(), content, PageViewEvent.ASSET_DETAILS);

          if (optional) {

            // With the decline option off, a message dialog is shown; with it on, there is no
            // dialog and requestContent(location) runs at once.
            if (!ConfigurationManager.getInstance()
                .getBoolean("optional_subscription_decline_option")) {

              String message = error.getErrorMessage();
              handler.post(new MessageDialogTask(this, location, message));
              return;
            }

            requestContent(location);
            return;
          }

          String message = error.getErrorMessage();
          handler.post(new SubscriptionDialogTask(this, location, message));
          return;
        }
        // An expired token reports the error and starts the sign-in check, which retries
        // requestEntitlement on success.
        case LOGIN_EXPIRED_USER_TOKEN:
          onOpenVideoFailure(error, location);
          return;
        default:
          break;
      }
    }

    handler.post(new ErrorDialogTask(this, error));
  }

  /**
   * Posts CancelNotifier only while a listener remains; after cancel() the listener is null, so
   * nothing is posted.
   */
  void notifyCancelled() {

    final PlaybackListener l = listener;

    if (l != null) {

      handler.post(new CancelNotifier(this, l));
    }
  }

  /**
   * The live subscription went through: the user confirms before the content is requested.
   */
  void onSubscriptionActivated(Location location) {

    handler.post(new LiveSubscriptionDialogTask(this, location));
  }

  void postLocationTask(Location location) {

    handler.post(new LocationTask(this, location));
  }

  /**
   * Registers the location callback before refreshing, so a later update is not missed; a location
   * returned at once is handled right away, and an IllegalStateException from the refresh counts
   * as no location.
   */
  public final void start() {


    if (locationListener == null) {
      locationListener = new PlaybackLocationCallback(this);
    }

    LocationProvider.getInstance().addCallback(locationListener);

    try {

      Location location =
          LocationProvider.getInstance().refreshLocation(context);

      // On a null return nothing happens here; only the registered callback can continue the flow.
      if (location != null) {

        onLocationFound(location);
      }
    } catch (IllegalStateException e) {

      // No location could be fetched
      onLocationFailed();
    }
  }

  /**
   * Reports the error when there is one (it is null when the user is simply not signed in), then
   * posts the sign-in check that can resume with requestEntitlement.
   */
  private void onOpenVideoFailure(OpenVideoResult error, Location location) {

    if (error != null) {

      EventReporter.reportError(null, error.getErrorCode(),
          error.getErrorMessage(),
          content, PageViewEvent.ASSET_DETAILS);
    }

    handler.post(new LocationPermissionCheck(this, location));
  }

  /**
   * Uses the given entitlement if it succeeded, otherwise requests one.
   */
  void requestEntitlement(final Location location) {

    if (cancelled) {

      return;
    }

    // A successful entitlement from the caller is reused without a request; a missing or failed
    // one leads to a fresh request.
    if (entitlementResponse != null && entitlementResponse.isSuccess()) {

      completeWithEntitlement(entitlementResponse, location);
      return;
    }

    // The request carries the network operator name and the current access token along with the
    // content.
    String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
        .getNetworkOperatorName();

    String token = SignInManager.getInstance().getAccessToken();

    EntitlementRequest entitlementRequest = new EntitlementRequest(content, operator, token);

    openVideoClient.execute(entitlementRequest,
        new EntitlementOpenVideoCallback(this, location));
  }

  void completeWithEntitlement(EntitlementResponse response,
                               Location location) {

    notifyEntitlement(response);
    requestContent(location);
  }

  /**
   * Unregisters the location callback first so later updates cannot restart the flow, then either
   * starts the sign-in check or requests the entitlement.
   */
  final void onLocationFound(Location location) {

    LocationProvider.getInstance().removeCallback(locationListener);

    if (!SignInManager.isSignedIn()) {

      onOpenVideoFailure(null, location);
    } else {

      requestEntitlement(location);
    }
  }

  final void onLocationFailed() {

    LocationProvider.getInstance().removeCallback(locationListener);

    handler.post(new LocationUnavailableDialogTask(this));
  }

  final void requestContent(Location location) {

    if (!cancelled) {

      String token = SignInManager.getInstance().getAccessToken();

      // Live assets and live show containers use LivePlayRequest with its own callback; every
      // other content type uses PlayVideoRequest.
      if (content.getContentType().equals(ContentType.ASSET_LIVE) ||
          content.getContentType().equals(ContentType.CONTAINER_LIVE_SHOW)) {
        LivePlayRequest livePlayRequest = new LivePlayRequest(content, location, token);
        openVideoClient.execute(livePlayRequest, new LivePlayOpenVideoCallback(this, location));

      } else {
        PlayVideoRequest openVideoRequest = new PlayVideoRequest(content, location, token);
        openVideoClient.execute(openVideoRequest, new PlayOpenVideoCallback(this, location));
      }
    }
  }

  /**
   * Checks whether the "iu" parameter of the given ad URL starts with one of
   * the accepted ad path prefixes.
   *
   * @param ad
   *     the ad details
   * @return true if the ad is accepted, otherwise false
   */
  private boolean isAdAllowed(VideoAd ad) {

    if (allowedAdHosts == null) {

      allowedAdHosts = new ArrayList<String>();

      for (String prefix : adPathPrefixes) {
        allowedAdHosts.add(prefix);
      }
    }

    final List<String> candidates = allowedAdHosts;

    if (candidates == null) {
      return true;
    }

    String url = ad.getUrl();

    if (url == null) {
      return false;
    }

    final String query = "iu";

    String param = null;

    // Matches iu as a whole query parameter, preceded by ? or & and followed by & or the end of
    // the URL, so a key such as xiu does not match; group 2 holds the value.
    String key =
        "(\\?|&)"
            + query + "=([^&]*)(&|$)";
    Pattern p = Pattern.compile(key);
    Matcher m = p.matcher(url);

    if (m.find()) {

      param = m.group(2);
    }

    if (param == null || param.trim().isEmpty()) {
      return false;
    }

    for (String candidate : candidates) {

      // Example: for a URL ending in ?sz=1&iu=/AB/Cd&x=2, group 2 is /AB/Cd, which is lowercased
      // to /ab/cd and accepted only if it starts with one of the prefixes; a missing or blank
      // value has already been rejected.
      if (param.toLowerCase().startsWith(candidate)) {

        return true;
      }
    }

    return false;
  }

  /**
   * Posts PlaybackInfoNotifier with the listener current at call time; the task reads the
   * cancelled flag again when it runs.
   */
  void notifyPlayback(PlaybackInfo info) {

    final PlaybackListener l = listener;

    if (l != null) {

      handler.post(new PlaybackInfoNotifier(this, l, info));
    }
  }

  private void notifyEntitlement(EntitlementResponse response) {

    final PlaybackListener l = listener;

    if (l != null) {

      handler.post(new EntitlementNotifier(this, l, response));
    }
  }

  /**
   * Cancels all background tasks and suppresses UI operations.
   */
  public final void cancel() {

    // Set before the listener is cleared, so tasks already posted see the flag and do nothing.
    cancelled = true;
    listener = null;

    if (locationListener != null) {

      LocationProvider.getInstance().removeCallback(locationListener);
    }
  }

  /**
   * An expired login token goes to the sign-in check; any other code, unknown ones included, posts
   * AssetDetailsDialogTask.
   */
  void handleRequestError(OpenVideoResult error, Location location) {

    OpenVideoErrorType type = OpenVideoErrorType.findByCode(error.getErrorCode());

    if (type != null && type == OpenVideoErrorType.LOGIN_EXPIRED_USER_TOKEN) {
      onOpenVideoFailure(error, location);
    } else {
      handler.post(new AssetDetailsDialogTask(this, error));
    }
  }

  /**
   * Same routing as handleRequestError, but other errors post OpenVideoErrorDialogTask, which
   * picks its dialog by error type.
   */
  void handlePlayError(OpenVideoResult error, Location location) {

    if (OpenVideoErrorType.findByCode(error.getErrorCode())
        == OpenVideoErrorType.LOGIN_EXPIRED_USER_TOKEN) {
      onOpenVideoFailure(error, location);
    } else {
      handler.post(new OpenVideoErrorDialogTask(this, error));
    }
  }
}
