/*
 * Shows a live item's image, title and player, loading a live show's events before one is bound.
 * onCreate reads the item from the intent and starts the image load. It then either asks for
 * entitlement, when the user is signed in, or calls refreshContent directly. onEntitlementReceived
 * stores the answer and posts back to the UI thread. refreshContent either binds the item itself,
 * when it has no context path, or shows the spinner and runs a LiveListRequest whose
 * LiveContentCallback is kept in openVideoLoader. The static hooks let that callback hop to the UI
 * thread and clear the pending request, and onDestroy resets the player and detaches any pending
 * callback.
 */
package com.ixletor.rogers.raptv.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.login.SignInManager;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.application.service.model.EntitlementResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.application.service.openvideo.RequestExecutor;
import com.ixletor.rogers.raptv.application.service.request.LiveListRequest;
import com.ixletor.rogers.raptv.model.BaseContent;
import com.ixletor.rogers.raptv.modelactions.RTContentList;
import com.ixletor.rogers.raptv.ui.widget.ImageLoader;
import com.ixletor.rogers.raptv.ui.widget.ImageRequestKey;
import com.ixletor.rogers.raptv.ui.widget.PlayerControls;
import com.ixletor.rogers.raptv.ui.widget.VideoContainer;
import com.ixletor.vstb.exposed.images.ScalingMode;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Details of a live item (intent extra "content"): its image, the list of its live events (a live
 * show's events are loaded from its context path) and the player for the selected event.
 */
public class LiveContentDetailsActivity extends BaseContentDetailsActivity implements PlayerControls {

  /** The live item this screen was opened for. */
  BaseContent liveContent;

  /** The selected event. */
  BaseContent currentContent;

  List<BaseContent> contentList;

  /** The pending event list request, or null. */
  LiveContentCallback openVideoLoader;

  ImageView imageView;

  private TextView titleLine1, titleLine2;

  private VideoContainer videoContainer;

  /**
   * Null until onEntitlementReceived runs, so a signed-out user's content is bound with a null
   * entitlement.
   */
  private EntitlementResponse entitlement;

  /**
   * Static and taking the activity as an argument, so a callback that holds an activity reference
   * can post the loaded list to the UI thread through it.
   */
  static void onContentListSuccess(LiveContentDetailsActivity activity, RTContentList list) {
    activity.runOnUiThread(new LiveContentListRunnable(activity, list));
  }

  /**
   * The same hop for a failed list request, with the result passed on to LiveErrorRunnable.
   */
  static void onContentListFailure(LiveContentDetailsActivity activity, OpenVideoResult result) {
    activity.runOnUiThread(new LiveErrorRunnable(activity, result));
  }

  /**
   * Forgets the pending request and hides the spinner.
   */
  static void endLoadRequest(LiveContentDetailsActivity activity) {
    // Clearing the field means a later refreshContent or onDestroy finds no request to detach.
    activity.openVideoLoader = null;
    activity.hideLoading();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The views can only be found after setContentView. The listener is set before any content is
    // bound, because bindContent uses videoContainer.
    setContentView(R.layout.live_content_details);
    imageView = (ImageView) findViewById(R.id.content_image_view);
    titleLine1 = (TextView) findViewById(R.id.title_line1);
    titleLine2 = (TextView) findViewById(R.id.title_line2);
    videoContainer = (VideoContainer) findViewById(R.id.video_container);
    videoContainer.setListener(this);

    // The intent must carry a BaseContent under "content"; without it liveContent is null and
    // getChannelName throws. currentContent starts as the live item itself.
    liveContent = (BaseContent) getIntent().getSerializableExtra("content");
    currentContent = liveContent;
    setTitle(liveContent.getChannelName());

    String imageUrl = liveContent.getLargeImageUrl();
    if (!StringUtils.isEmpty(imageUrl)) {
      // 16:9 across the screen's width.
      int width = getResources().getDisplayMetrics().widthPixels;
      // For a 1080-pixel-wide screen the requested size is 1080 by 607, since 1080 * 9 / 16 is
      // 607.5 cut down by integer division.
      Bitmap bitmap = ImageLoader.loadImage(new ImageRequestKey(imageUrl, width, width * 9 / 16, ScalingMode.MATCH_HEIGHT_CROP), false, new LiveImageLoadCallback(this));
      // A non-null return is shown at once; a null one leaves the image view as laid out.
      if (bitmap != null) {
        imageView.setImageBitmap(bitmap);
      }
    }

    // A signed-in user's entitlement is asked first; the content is loaded once it has answered.
    if (SignInManager.isSignedIn()) {
      requestEntitlement(liveContent);
    } else {
      refreshContent();
    }
  }

  @Override
  protected void onDestroy() {
    // The player is reset before the activity's own teardown in super.onDestroy.
    videoContainer.reset();
    // A pending list request is detached so its callback no longer refers to this activity.
    if (openVideoLoader != null) {
      openVideoLoader.clearActivity();
      openVideoLoader = null;
    }
    super.onDestroy();
  }

  /**
   * Loads the events of a live show; a single live event is shown as it is.
   */
  final void refreshContent() {
    // A request already in flight is detached before openVideoLoader is replaced, so only the
    // newest callback stays tied to this activity.
    if (openVideoLoader != null) {
      openVideoLoader.clearActivity();
    }
    String contextPath = liveContent.getContextPath();
    // No context path means a single live event: it is bound at once, with no request and no
    // spinner.
    if (StringUtils.isEmpty(contextPath)) {
      openVideoLoader = null;
      bindContent(liveContent);
    } else {
      // The spinner stays up until endLoadRequest, the shown method that hides it and clears
      // openVideoLoader.
      showLoading();
      openVideoLoader = new LiveContentCallback();
      openVideoLoader.setActivity(this);
      RequestExecutor.execute(new LiveListRequest(contextPath), openVideoLoader);
    }
  }

  @Override
  final void bindContent(BaseContent content) {
    // currentContent tracks the bound event. The player receives the stored entitlement, which is
    // null when none has been received.
    currentContent = content;
    titleLine1.setText(content.getTitleName());
    titleLine2.setText(content.getDescription());
    videoContainer.setContent(content, entitlement);
  }

  @Override
  protected final void onEntitlementReceived(EntitlementResponse entitlement) {
    // Stored before the post, so anything the runnable binds sees the new entitlement.
    this.entitlement = entitlement;
    // The answer may arrive off the UI thread.
    runOnUiThread(new LiveRefreshRunnable(this));
  }

  @Override
  protected final PageViewEvent getPageViewEvent() {
    return PageViewEvent.LIVE_EVENT;
  }

  @Override
  public final void onFullScreenEntered() {
    // The activity enters full screen and then hides the action bar; exiting reverses both steps
    // in the same order.
    enterFullScreen();
    getSupportActionBar().hide();
  }

  @Override
  public final void onFullScreenExited() {
    exitFullScreen();
    getSupportActionBar().show();
  }

  @Override
  public final VideoContainer getVideoContainer() {
    return videoContainer;
  }
}
