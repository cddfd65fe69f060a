/*
 * Shows the details of an on-demand title next to a video player. onCreate and onNewIntent both go
 * through showContent, which resets the player and tabs. For clips with no related items, and for
 * show or movie containers, showContent first fetches the title detail through loadAsset; the
 * result comes back in onContentListLoaded, which stores containerDetail, currentContent and
 * relatedItems. Signed-in users then request an entitlement, and onEntitlementReceived posts a
 * runnable to the UI thread; other users are bound directly. bindContent fills in the titles,
 * images, metadata, tabs, video and ad. The VideoContainer's full-screen callbacks hide and
 * restore the surrounding layout, using the padding saved in onCreate.
 */
package com.ixletor.rogers.raptv.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.login.SignInManager;
import com.ixletor.rogers.raptv.application.reporting.EventReporter;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.application.service.model.EntitlementResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.application.service.openvideo.RequestExecutor;
import com.ixletor.rogers.raptv.application.service.request.TitleDetailRequest;
import com.ixletor.rogers.raptv.common.AppContext;
import com.ixletor.rogers.raptv.common.BannerAd;
import com.ixletor.rogers.raptv.content.ContentType;
import com.ixletor.rogers.raptv.content.RelatedContent;
import com.ixletor.rogers.raptv.model.AssetEpisode;
import com.ixletor.rogers.raptv.model.BaseContent;
import com.ixletor.rogers.raptv.modelactions.ContainerDetail;
import com.ixletor.rogers.raptv.modelactions.ListType;
import com.ixletor.rogers.raptv.modelactions.RTContentList;
import com.ixletor.rogers.raptv.ui.widget.ImageLoadCallback;
import com.ixletor.rogers.raptv.ui.widget.ImageLoader;
import com.ixletor.rogers.raptv.ui.widget.ImageRequestKey;
import com.ixletor.rogers.raptv.ui.widget.PlayerControls;
import com.ixletor.rogers.raptv.ui.widget.VideoContainer;
import com.ixletor.vstb.exposed.images.ScalingMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.format.DateTimeFormat;

/**
 * A class that represents the activity associated with the content details with
 * a video player for on-demand titles.
 */
public class OnDemandContentDetailsActivity extends BaseContentDetailsActivity implements PlayerControls {
  
  /**
   * Set only by onContentListLoaded when a container-detail list arrives, and null until then;
   * bindContent checks it before loading brand and logo images and before reading the brand ad
   * dimensions.
   */
  ContainerDetail containerDetail;
  
  /**
   * Items from every related-content group, flattened in group order; showContent does not reset
   * this, so a clip shown later reuses a non-empty list and skips the fetch.
   */
  List<BaseContent> relatedItems;

  /** A callback for when the bitmaps are loaded from URL for this Activity. */
  private ImageLoadCallback smallImageCallback;
  
  /**
   * Passed with the brand background request in bindContent, so a bitmap that is not ready at once
   * can be delivered later.
   */
  private ImageLoadCallback brandImageCallback;

  /**
   * A callback called when we have retrieved the information for this content
   * from OpenVideo.
   */
  private ContentDetailsCallback openVideoLoader;

  /** The channel logo. */
  ImageView logo;

  /**
   * Made visible at the end of bindContent; its padding is set to zero in full screen and restored
   * from contentPadding.
   */
  private View contentContainer;
  
  ImageView brandBackground;

  /**
   * Receives this activity as its PlayerControls listener, and is reset each time new content is
   * shown and when the activity is destroyed.
   */
  private VideoContainer videoContainer;

  /**
   * May be absent from a layout; when either separator is null, the full-screen handlers change
   * the video container's background instead.
   */
  private View videoTopSeparator;

  private View videoBottomSeparator;

  /**
   * titleLine2 is null on layouts with a single title line; bindContent then puts everything into
   * titleLine1.
   */
  private TextView titleLine1, titleLine2;

  private TextView episodeText;

  private TextView availableText;

  private TextView airedText;

  private TextView durationRatingText;
  
  private TextView descriptionText;

  private View titleContainer;

  /**
   * Taken from the action bar's custom view; used only when the layout has no TabHost.
   */
  private Button episodesButton;

  /**
   * Null on layouts without tabs, in which case setupTabs writes to descriptionText and
   * episodesButton instead.
   */
  private TabHost tabHost;

  /**
   * Stored by onEntitlementReceived and handed to the video container in bindContent; it is never
   * set when the user is not signed in.
   */
  private EntitlementResponse entitlement;
  
  BaseContent currentContent;
  
  private BannerAd bannerAd;
  
  private View actionBarStub;
  
  /**
   * The container's padding as inflated, captured in onCreate so that full-screen exit can restore
   * it exactly.
   */
  private final Rect contentPadding = new Rect();
  
  /**
   * Can be called from any thread: the result is handled by OnDemandErrorRunnable on the UI
   * thread.
   */
  static void postOpenVideoResult(OnDemandContentDetailsActivity activity, OpenVideoResult result) {
    activity.runOnUiThread(new OnDemandErrorRunnable(activity, result));
  }
  
  /**
   * Handles the loaded content list: takes the highlighted item and collects
   * the related items of a container detail, then shows the content.
   */
  static void onContentListLoaded(OnDemandContentDetailsActivity activity, RTContentList list) {
    // A response that arrives after the activity started finishing is dropped, so nothing touches
    // views that are being torn down.
    if (activity.isFinishing()) {
      return;
    }
    
    // Other list types leave containerDetail, currentContent and relatedItems unchanged and go
    // straight to the entitlement or bind step below.
    if (list.getListType() == ListType.COINTAINER_DETAIL) {
      activity.containerDetail = (ContainerDetail)list;
      BaseContent highlightedItem = activity.containerDetail.getHighlightedItem();
      // Without a highlighted item, the previous currentContent and relatedItems stay in place.
      if (highlightedItem != null) {
        activity.currentContent = highlightedItem;
        EventReporter.reportPageViewWithContent(PageViewEvent.ASSET_DETAILS, highlightedItem);
        
        // For example, groups holding 3 and 2 items give 5 related items in group order; null
        // groups and null item lists add nothing.
        List<BaseContent> related = new ArrayList<BaseContent>();
        List<RelatedContent> relatedContent = activity.containerDetail.getRelatedContent();
        if (relatedContent != null) {
          for (RelatedContent group : relatedContent) {
            List<BaseContent> items = group.getItems();
            if (items != null) {
              related.addAll(items);
            }
          }
        }
        // Episodes and movies are listed by their title name.
        for (BaseContent item : related) {
          if (item.getContentType() == ContentType.ASSET_EPISODE
              || item.getContentType() == ContentType.ASSET_MOVIE) {
            // The shared item objects are changed in place, so the list screen and the tabs show
            // these titles too.
            item.setTitle(item.getTitleName());
          }
        }
        activity.relatedItems = related;
      }
    }
    
    // Signed-in users get their entitlement before binding; otherwise the bind runs through
    // runOnUiThread, because the list may be delivered off the UI thread.
    if (SignInManager.isSignedIn()) {
      activity.requestEntitlement(activity.currentContent);
    } else {
      activity.runOnUiThread(new OnDemandBindContentRunnable(activity));
    }
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Every findViewById below depends on this layout being set first.
    setContentView(R.layout.ondemand_content_details);
    logo = (ImageView)findViewById(R.id.logo);
    brandBackground = (ImageView)findViewById(R.id.brand_background);
    actionBarStub = findViewById(R.id.action_bar_stub);
    titleContainer = findViewById(R.id.title_container);
    titleLine1 = (TextView)findViewById(R.id.title_line1);
    titleLine2 = (TextView)findViewById(R.id.title_line2);
    
    contentContainer = findViewById(R.id.content_container);
    videoTopSeparator = findViewById(R.id.video_container_top_separator);
    videoContainer = (VideoContainer)findViewById(R.id.video_container);
    videoBottomSeparator = findViewById(R.id.video_container_bottom_separator);
    episodeText = (TextView)findViewById(R.id.episode);
    availableText = (TextView)findViewById(R.id.available);
    airedText = (TextView)findViewById(R.id.aired);
    durationRatingText = (TextView)findViewById(R.id.duration_rating);
    descriptionText = (TextView)findViewById(R.id.description);
    // Relies on the action bar already having a custom view that contains R.id.episodes at this
    // point.
    episodesButton = (Button)getSupportActionBar().getCustomView().findViewById(R.id.episodes);
    episodesButton.setOnClickListener(new OnDemandRefreshListener(this));
    bannerAd = (BannerAd)findViewById(R.id.banner_ad);
    tabHost = (TabHost)findViewById(android.R.id.tabhost);
    
    // Registers this activity as the PlayerControls listener, so the container calls
    // onFullScreenEntered and onFullScreenExited.
    videoContainer.setListener(this);
    
    // The original padding is kept so onFullScreenExited can restore it after full-screen mode sets it to zero.
    contentPadding.set(contentContainer.getPaddingLeft(), contentContainer.getPaddingTop(), contentContainer.getPaddingRight(), contentContainer.getPaddingBottom());
    
    // Both callbacks must exist before showContent, because bindContent passes them to the image
    // loader.
    smallImageCallback = new OnDemandImageLoadCallback(this);
    brandImageCallback = new OnDemandThumbnailLoadCallback(this);
    
    // The "content" extra must hold a BaseContent; showContent reads its channel name straight
    // away.
    BaseContent content = (BaseContent)getIntent().getSerializableExtra("content");
    showContent(content);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    // getIntent still returns the original intent here, so the new content is read from the
    // argument.
    BaseContent content = (BaseContent)intent.getSerializableExtra("content");
    showContent(content);
  }

  @Override
  protected void onDestroy() {
    if (bannerAd != null) {
      bannerAd.releaseAd();
    }
    videoContainer.reset();
    if (openVideoLoader != null) {
      openVideoLoader.clearActivity();
      openVideoLoader = null;
    }
    super.onDestroy();
  }

  /**
   * Because super is not called, no view state is stored; a recreated activity rebuilds itself
   * from the intent's content extra in onCreate.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Instance state is deliberately not saved.
  }
  
  @Override
  protected final void showContent(BaseContent content) {
    super.showContent(content);
    
    // Any load that is still pending is detached first, so only the latest request can go on to
    // bind content.
    if (openVideoLoader != null) {
      openVideoLoader.clearActivity();
      openVideoLoader = null;
    }
    // The loading state stays until bindContent calls hideLoading at its end.
    showLoading();
    videoContainer.reset();
    // New content gets its tabs built again at its bind.
    if (tabHost != null && tabHost.getCurrentTab() != -1) {
      tabHost.clearAllTabs();
    }
    
    currentContent = content;
    String channelName = currentContent.getChannelName();
    if (!StringUtils.isEmpty(channelName)) {
      setTitle(channelName);
    }
    // Re-fetch the show detail in case the list of related items is empty.
    if (currentContent.getContentType() == ContentType.ASSET_CLIP && (relatedItems == null || relatedItems.isEmpty())) {
      loadAsset(currentContent);
    } else if (currentContent.getContentType() == ContentType.CONTAINER_SHOW || currentContent.getContentType() == ContentType.CONTAINER_MOVIE) {
      loadAsset(currentContent);
    } else {
      EventReporter.reportPageViewWithContent(PageViewEvent.ASSET_DETAILS, content);
      
      // Same split as in onContentListLoaded: an entitlement first when signed in, otherwise an
      // immediate bind.
      if (SignInManager.isSignedIn()) {
        requestEntitlement(currentContent);
      } else {
        bindContent(currentContent);
      }
    }
  }

  @Override
  protected final void onOrientationChanged(int orientation) {
    // Landscape turns full-screen mode on and any other orientation turns it off; the container
    // then reports back through the PlayerControls callbacks.
    videoContainer.setFullScreenMode(orientation == Configuration.ORIENTATION_LANDSCAPE);
  }
  
  /**
   * Displays a full list of episodes in a separate Activity.
   */
  public final void openEpisodeList() {
    // Expects relatedItems to be loaded; the selected index comes from indexOf, which uses equals
    // and gives -1 when currentContent is not in the list.
    Intent intent = new Intent(this, ShowEpisodeListActivity.class);
    intent.putExtra("related_content_list", (Serializable)relatedItems);
    intent.putExtra("selected_item_index", relatedItems.indexOf(currentContent));
    // These flags reuse an existing list activity instead of stacking a new one.
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    startActivity(intent); 
  }
  
  /**
   * Fills every detail view from content and currentContent, then sets up the video and the ad and
   * ends the loading state; it runs after any entitlement has been stored.
   */
  final void bindContent(BaseContent content) {
    String channelName = content.getChannelName();
    if (!StringUtils.isEmpty(channelName)) {
      setTitle(channelName);
    }
    
    // Bind the content details.
    String title = !StringUtils.isEmpty(content.getTitle()) ? content.getTitle() : "";
    String assetTitle = !StringUtils.isEmpty(content.getAssetName()) ? content.getAssetName() : "";
    // Clips and episodes show the title and asset name; a one-line layout joins them, so "Show"
    // and "Pilot" become "Show | Pilot", and an empty asset name leaves just "Show".
    if (content.getContentType() == ContentType.ASSET_CLIP || content.getContentType() == ContentType.ASSET_EPISODE) {
      if (titleLine2 != null) {
        titleLine1.setText(title);
        titleLine2.setText(assetTitle);
      } else {
        if (!StringUtils.isEmpty(assetTitle)) {
          titleLine1.setText(title + " | " + assetTitle);
        } else {
          titleLine1.setText(title);
        }
      }
    } else {
      // Other types show only the title, on the second line with the first line hidden, or on the
      // single line.
      if (titleLine2 != null) {
        titleLine2.setText(title);
        titleLine1.setVisibility(View.GONE);
      } else {
        titleLine1.setText(title);
      }
    }
    
    titleContainer.setVisibility(View.VISIBLE);
    
    if (containerDetail != null) {
      String backgroundImageUrl = containerDetail.getTitleItem().getChannelBrandUrl();
      if (!StringUtils.isEmpty(backgroundImageUrl)) {
        // Measured sizes are 0 if the view has not been laid out yet, and these are used as the
        // requested image size.
        int width = brandBackground.getMeasuredWidth();
        int height = brandBackground.getMeasuredHeight();
        
        // A bitmap returned at once is shown now; a null return leaves the view unchanged here,
        // with brandImageCallback passed to the loader.
        Bitmap bitmap = ImageLoader.loadImage(new ImageRequestKey(backgroundImageUrl, width, height, ScalingMode.MATCH_HEIGHT_CROP), false, brandImageCallback);
        if (bitmap != null) {
          brandBackground.setImageBitmap(bitmap);
        }
      }
      
      String logoImageUrl = containerDetail.getTitleItem().getChannelSmallImageUrl();
      if (!StringUtils.isEmpty(logoImageUrl)) {
        // The logo is requested at 16:9 of the action bar height; for example, a height of 48
        // gives a width of (int)(48 × 1.7777778) = 85.
        Bitmap bitmap = ImageLoader.loadImage(new ImageRequestKey(logoImageUrl, (int)(getActionBarHeight() * 1.7777778f), getActionBarHeight(), ScalingMode.MATCH_HEIGHT), true, smallImageCallback);
        if (bitmap != null) {
          logo.setImageBitmap(bitmap);
        }
      }
    }
    
    // This checks currentContent rather than the content argument; for non-episodes the episode
    // text is left as it was.
    if (currentContent.getContentType().equals(ContentType.ASSET_EPISODE)) {
      AssetEpisode episode = (AssetEpisode)currentContent;
      Integer seasonNumber = episode.getSeason();
      Integer episodeNumber = episode.getEpisode();
      String episodeString;
      // With both numbers the long season-and-episode string is used; with only one, the matching
      // single-number string; with neither, the text is blank.
      if (seasonNumber != null && episodeNumber != null) {
        episodeString = String.format(getString(R.string.season_episode_number_long_text), seasonNumber, episodeNumber);
      } else if (seasonNumber != null) {
        episodeString = String.format(getString(R.string.season_number_long_text), seasonNumber);
      } else if (episodeNumber != null) {
        episodeString = String.format(getString(R.string.episode_number_long_text), episodeNumber);
      } else {
        episodeString = "";
      }
      episodeText.setText(episodeString);
    }
    String expiryDateFormatted = currentContent.getExpiryDateFormatted();
    // When there is no expiry date the line is blank instead of showing the label alone.
    availableText.setText(expiryDateFormatted != null ? String.format("%s %s", getString(R.string.label_available_until), expiryDateFormatted) : "");
    airedText.setText(getString(R.string.label_aired_on) + " " + currentContent.getAirDateFormated());
    
    String runningTime = currentContent.getRunningTimeFormatted();
    String rating = currentContent.getRating();
    // For example, "1:05:30" has three parts, parses as H:mm:ss and gives minute of day 65;
    // "42:10" parses as mm:ss and gives 42. Seconds are dropped.
    if (runningTime != null) {
      // Convert the running time to a whole number of minutes.
      runningTime = String.valueOf((runningTime.split(":").length == 3
          ? DateTimeFormat.forPattern("H:mm:ss").parseDateTime(runningTime)
          : DateTimeFormat.forPattern("mm:ss").parseDateTime(runningTime)).getMinuteOfDay());
    }
    String durationRating;
    // For example, "65 <minutes label> | PG"; each part is left out when its value is null.
    if (runningTime != null && rating != null) {
      durationRating = String.format("%s %s | %s", runningTime, getString(R.string.label_minutes), rating);
    } else if (runningTime != null) {
      durationRating = String.format("%s %s", runningTime, getString(R.string.label_minutes));
    } else if (rating != null) {
      durationRating = rating;
    } else {
      durationRating = "";
    }
    durationRatingText.setText(durationRating);
    // An empty list is passed when nothing is loaded, so setupTabs can call isEmpty on it safely.
    setupTabs(content, relatedItems != null ? relatedItems : new ArrayList<BaseContent>());
    
    videoContainer.setContent(currentContent, entitlement);
    contentContainer.setVisibility(View.VISIBLE);
    
    BaseContent current = currentContent;
    ContainerDetail container = containerDetail;
    
    // Only non-empty values are added as ad targeting keys; the channel falls back to the title
    // item's channel when the content has none.
    Map<String, Object> dimensions = new HashMap<String, Object>();
    String brandId = (container != null) ? container.getBrandId() : null;
    if (!StringUtils.isEmpty(brandId)) {
      dimensions.put("BrandID", brandId);
    }
    String brandName = (container != null) ? container.getBrandName() : null;
    if (!StringUtils.isEmpty(brandName)) {
      dimensions.put("Brand", brandName);
    }
    String channel = (current != null) ? current.getChannelName() : null;
    if (StringUtils.isEmpty(channel)) {
      channel = ((container != null) && (container.getTitleItem() != null)) ? container.getTitleItem().getChannelName() : null;
    }
    if (!StringUtils.isEmpty(channel)) {
      dimensions.put("Channel", channel);
    }
    String show = (current != null) ? current.getAssetName() : null;
    if (!StringUtils.isEmpty(show)) {
      dimensions.put("Show", show);
    }
    String assetId = (container != null) ? container.getSoaId() : null;
    if (!StringUtils.isEmpty(assetId)) {
      dimensions.put("AssetID", assetId);
    }
    
    // The channel is passed separately as well as inside the dimensions map, and may be null.
    bannerAd.loadAd(this, channel, dimensions);
    
    // hideLoading comes last, so the loading state covers all of the binding above.
    hideLoading();
  }
  
  /**
   * Episode tabs appear only when there are related items and the content is a show container,
   * episode or clip; movies never get them.
   */
  private void setupTabs(BaseContent content, List<BaseContent> relatedItems) {
    boolean hasEpisodeTabs = false;
    if (!relatedItems.isEmpty() && (content.getContentType() == ContentType.CONTAINER_SHOW ||
        content.getContentType() == ContentType.ASSET_EPISODE || content.getContentType() == ContentType.ASSET_CLIP)) {
      hasEpisodeTabs = true;
    }
    
    if (tabHost != null) {
      // A current tab of -1 means the tabs were never set up, or showContent cleared them for new
      // content. A bind of the same content (an episode picked in the list) only updates the
      // description text, so the tab and the list's highlight stay.
      if (tabHost.getCurrentTab() != -1) {
        // This lookup targets the TextView inside the tab content and shadows the descriptionText
        // field.
        TextView descriptionText = (TextView)tabHost.findViewById(R.id.description);
        descriptionText.setText(content.getDescription());
      } else {
        // setup must run before tabs are added to a TabHost that is not hosted by a TabActivity.
        tabHost.setup();
        
        TabHost.TabSpec descriptionTab = tabHost.newTabSpec("Description");
        descriptionTab.setIndicator("Description");
        TabHost.TabContentFactory descriptionTabContentFactory = new OnDemandDescriptionTabFactory(this, content);
        descriptionTab.setContent(descriptionTabContentFactory);
        
        TabHost.TabSpec episodesTab = tabHost.newTabSpec("Episodes");
        episodesTab.setIndicator(getString(R.string.show_episodes_label));
        TabHost.TabContentFactory episodesTabContentFactory = new OnDemandEpisodesTabFactory(this, relatedItems);
        episodesTab.setContent(episodesTabContentFactory);
        
        tabHost.addTab(descriptionTab);
        tabHost.addTab(episodesTab);
        
        // Both tabs are always added, but without episodes the tab strip is hidden and the
        // description title stub is shown instead.
        tabHost.findViewById(android.R.id.tabs).setVisibility(hasEpisodeTabs ? View.VISIBLE : View.GONE);
        tabHost.findViewById(R.id.description_title_stub).setVisibility(hasEpisodeTabs ? View.GONE : View.VISIBLE);
        
        TabWidget tabs = tabHost.getTabWidget();
        // Only tab indicators that contain a standard title view get the custom indicator
        // background.
        for (int i = 0; i < tabs.getChildCount(); i++) {
          View tab = tabs.getChildAt(i);
          TextView title = (TextView)tab.findViewById(android.R.id.title);
          if (title != null) {
            tab.setBackgroundResource(R.drawable.description_tab_indicator);
          }
        }
      }
    } else {
      // Without a TabHost, the description goes into the plain text view and the episodes button
      // stands in for the tab.
      descriptionText.setText(currentContent.getDescription());
      episodesButton.setVisibility(hasEpisodeTabs ? View.VISIBLE : View.INVISIBLE);
    }
  }
  
  /**
   * Each request gets its own callback, stored in openVideoLoader so that showContent and
   * onDestroy can detach it.
   */
  private void loadAsset(BaseContent content) {
    // Start the request for the content details.
    openVideoLoader = new ContentDetailsCallback((byte) 0);
    openVideoLoader.setActivity(this);
    RequestExecutor.execute(new TitleDetailRequest(content), openVideoLoader);
  }
  
  /**
   * Called once an entitlement has been retrieved; stores it and binds the
   * content on the UI thread.
   */
  @Override
  protected final void onEntitlementReceived(EntitlementResponse entitlement) {
    // Late entitlement responses are ignored once the activity is finishing.
    if (isFinishing()) {
      return;
    }
    
    this.entitlement = entitlement;
    // The entitlement is stored before the runnable is posted, so the later bind passes it to the
    // video container.
    runOnUiThread(new OnDemandDelayedReloadRunnable(this));
  }

  /**
   * Hides the bars and switches the layout to full-screen video.
   */
  @Override
  public final void onFullScreenEntered() {
    // enterFullScreen runs before the finishing check, so it is called even while the activity is
    // finishing.
    enterFullScreen();

    if (isFinishing()) {
      return;
    }

    getSupportActionBar().hide();
    actionBarStub.setVisibility(View.GONE);
    titleContainer.setVisibility(View.GONE);

    if (videoTopSeparator != null && videoBottomSeparator != null) {
      videoTopSeparator.setVisibility(View.GONE);
      videoBottomSeparator.setVisibility(View.GONE);
    } else {
      videoContainer.setBackgroundResource(android.R.color.black);
    }

    // On tablets the tabs and banner ad also sit around the video, so they are hidden too.
    if (AppContext.isTablet()) {
      tabHost.setVisibility(View.GONE);
      bannerAd.setVisibility(View.GONE);
    }
    
    // Padding is removed so the video fills the screen; onFullScreenExited restores
    // contentPadding.
    contentContainer.setPadding(0, 0, 0, 0);
    
    // Below API 14 only FLAG_FULLSCREEN is added; from 14 on, FLAG_FORCE_NOT_FULLSCREEN is also
    // cleared, because it overrides FLAG_FULLSCREEN and would keep the status bar visible.
    if (Build.VERSION.SDK_INT < 14) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    } else {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
  }
  
  /**
   * Shows the bars again and restores the layout when leaving full-screen video.
   */
  @Override
  public final void onFullScreenExited() {
    // onFullScreenExited undoes onFullScreenEntered in reverse.
    exitFullScreen();
    
    if (isFinishing()) {
      return;
    }
    
    // The window flags are reversed first, swapping FLAG_FULLSCREEN for FLAG_FORCE_NOT_FULLSCREEN
    // on API 14 and later.
    if (Build.VERSION.SDK_INT < 14) {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    } else {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    getSupportActionBar().show();
    actionBarStub.setVisibility(View.VISIBLE);
    titleContainer.setVisibility(View.VISIBLE);

    if (videoTopSeparator != null && videoBottomSeparator != null) {
      videoTopSeparator.setVisibility(View.VISIBLE);
      videoBottomSeparator.setVisibility(View.VISIBLE);
    } else {
      videoContainer.setBackgroundResource(R.drawable.video_container_background);
    }

    if (AppContext.isTablet()) {
      tabHost.setVisibility(View.VISIBLE);
      bannerAd.setVisibility(View.VISIBLE);
    }
    
    // Restores the padding captured in onCreate.
    contentContainer.setPadding(contentPadding.left, contentPadding.top, contentPadding.right, contentPadding.bottom);
  }

  /**
   * Gives PlayerControls users access to the player this activity hosts.
   */
  @Override
  public final VideoContainer getVideoContainer() {
    return videoContainer;
  }
  
}
