/*
 * Subclasses supply the content binding, the video container and the entitlement handling, while
 * this class owns the lifecycle around them. onCreate builds the custom action bar and the
 * orientation listener. requestEntitlement starts a request whose ContentDetailsOpenVideoCallback
 * is bound to this activity, and showContent and onDestroy clear any pending callback's activity
 * and forget it. enterFullScreen enables the orientation listener, and exitFullScreen disables it
 * and releases the requested orientation.
 */
package com.ixletor.rogers.raptv.ui.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.login.SignInManager;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.application.service.model.EntitlementResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.RequestExecutor;
import com.ixletor.rogers.raptv.application.service.request.EntitlementRequest;
import com.ixletor.rogers.raptv.common.CommonActivity;
import com.ixletor.rogers.raptv.common.ScreenOrientationListener;
import com.ixletor.rogers.raptv.model.BaseContent;
import com.ixletor.rogers.raptv.ui.widget.ProgressOverlay;
import com.ixletor.rogers.raptv.ui.widget.VideoContainer;

/**
 * Base of the content details screens: the action bar with the back and title views, the loading
 * spinner, the entitlement request of a signed-in user, and the orientation handling of full-screen
 * video (while full screen, the screen follows the device's rotation).
 */
public abstract class BaseContentDetailsActivity extends CommonActivity {

  /**
   * Created with the activity itself and shown or hidden only through showLoading and hideLoading.
   */
  private final ProgressOverlay progressOverlay = new ProgressOverlay(this);

  /**
   * Non-null only while an entitlement request is pending; showEntitlement, showContent and
   * onDestroy reset it.
   */
  private ContentDetailsOpenVideoCallback entitlementLoader;

  private ScreenOrientationListener orientationListener;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ActionBar bar = getSupportActionBar();
    // setDisplayOptions replaces every display option, so only the custom view shows and the
    // default home and title do not.
    bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    bar.setCustomView(R.layout.content_details_action_bar_custom_title_view);
    bar.show();
    View customView = bar.getCustomView();
    customView.findViewById(R.id.home).setOnClickListener(new ContentDetailsBackListener(this));
    customView.findViewById(R.id.logo).setOnClickListener(new ContentDetailsBackButtonListener(this));

    // Created here but only enabled by enterFullScreen.
    orientationListener = new ContentDetailsProgressListener(this);
  }

  @Override
  protected void onDestroy() {
    // Disabled here as well as in exitFullScreen, so a destroy while in full screen also leaves it
    // off.
    orientationListener.disable();
    if (entitlementLoader != null) {
      entitlementLoader.clearActivity();
      entitlementLoader = null;
    }
    super.onDestroy();
  }

  @Override
  protected void onTitleChanged(CharSequence title, int color) {
    super.onTitleChanged(title, color);
    // Unlike onCreate, this checks both the action bar and its custom view, so a title change made
    // before they exist is ignored; the title is only copied to the custom title view.
    View customView = getSupportActionBar() != null ? getSupportActionBar().getCustomView() : null;
    if (customView != null) {
      ((TextView) customView.findViewById(R.id.title)).setText(title);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Android calls this only for changes the manifest declares the activity handles; the new
    // orientation goes to the subclass hook.
    onOrientationChanged(newConfig.orientation);
  }

  @Override
  protected PageViewEvent getPageViewEvent() {
    return PageViewEvent.ASSET_DETAILS;
  }

  /**
   * Shows the given content; a pending entitlement request for earlier content is dropped.
   */
  protected void showContent(BaseContent content) {
    // clearActivity is called on the old callback before it is forgotten, the same release as in
    // onDestroy.
    if (entitlementLoader != null) {
      entitlementLoader.clearActivity();
      entitlementLoader = null;
    }
  }

  /**
   * Binds the content to the screen's views.
   */
  abstract void bindContent(BaseContent content);

  public abstract VideoContainer getVideoContainer();

  /**
   * Called with the entitlement for the content, or null when it could not be had.
   */
  protected abstract void onEntitlementReceived(EntitlementResponse entitlement);

  /**
   * Called with the new Configuration.ORIENTATION_* value when the screen turns.
   */
  protected void onOrientationChanged(int orientation) {
  }

  final void loadContent(BaseContent content) {
    bindContent(content);
  }

  /**
   * Asks whether the signed-in user may play the content; the answer comes to showEntitlement.
   */
  protected final void requestEntitlement(BaseContent content) {
    // getNetworkOperatorName gives an empty string when no operator is known, and the request is
    // sent with it anyway.
    String operator = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
    String token = SignInManager.getInstance().getAccessToken();

    // Stored before the request runs, so showContent or onDestroy can release the callback while
    // the reply is pending.
    entitlementLoader = new ContentDetailsOpenVideoCallback();
    entitlementLoader.setActivity(this);
    RequestExecutor.execute(new EntitlementRequest(content, operator, token), entitlementLoader);
  }

  final void showEntitlement(EntitlementResponse entitlement) {
    // Cleared before the hook runs, so a request started inside onEntitlementReceived keeps its
    // new callback.
    entitlementLoader = null;
    onEntitlementReceived(entitlement);
  }

  protected final void showLoading() {
    progressOverlay.setVisible(true);
  }

  protected final void hideLoading() {
    progressOverlay.setVisible(false);
  }

  /**
   * Full-screen video follows the device's rotation until it ends.
   */
  protected final void enterFullScreen() {
    orientationListener.enable();
  }

  protected final void exitFullScreen() {
    orientationListener.disable();
    // UNSPECIFIED lets the system choose the orientation again after a lockOrientation.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
  }

  /**
   * The requested ActivityInfo orientation stays until exitFullScreen resets it.
   */
  final void lockOrientation(int orientation) {
    setRequestedOrientation(orientation);
  }
}
