/*
 * Shows a content item as a thumbnail with a play or locked overlay and, on request, replaces it
 * with player fragments: each queued ad cue point in turn, then the main PKPlayerFragment.
 * setContent resets the view, stores the content and entitlement, and calls showContent, which
 * draws only once pendingCount has been counted down to zero. requestPlayback plays at once when
 * cue points are known, shows an entitlement error, or starts a PlaybackInitializer.
 * onEntitlementUpdated gathers cue points and the heartbeat and calls playContent, and
 * onAdCompleted chains the ads into the main video.
 */
package com.ixletor.rogers.raptv.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixletor.rodo.R;
import com.ixletor.rodo.Styleable;
import com.ixletor.rogers.raptv.application.reporting.EventReporter;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.application.service.model.EntitlementResponse;
import com.ixletor.rogers.raptv.application.service.model.Heartbeat;
import com.ixletor.rogers.raptv.application.service.model.NodeCuePoint;
import com.ixletor.rogers.raptv.application.service.model.PlaybackInfo;
import com.ixletor.rogers.raptv.application.service.openvideo.EntitlementErrorAction;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoErrorType;
import com.ixletor.rogers.raptv.configuration.AppConfiguration;
import com.ixletor.rogers.raptv.content.ContentType;
import com.ixletor.rogers.raptv.hdmi.HdmiStatusObserver;
import com.ixletor.rogers.raptv.model.BaseContent;
import com.ixletor.rogers.raptv.ui.dialog.ErrorDialogBuilder;
import com.ixletor.rogers.raptv.vstb.CuePointTracker;
import com.ixletor.rogers.raptv.vstb.PKAdsPlayerFragment;
import com.ixletor.rogers.raptv.vstb.PKPlayerFragment;
import com.ixletor.vstb.exposed.images.ScalingMode;
import com.ixletor.vstb.exposed.model.CuePoint;
import com.ixletor.vstb.exposed.player.v2.ICuePointHelper;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;

/**
 * Custom video container for showing thumbnail and video.
 * 
 */
public class VideoContainer extends FrameLayout {

	/**
	 * The content item displayed.
	 */
	BaseContent content;

	/**
	 * Fields to hold video thumbnail & player
	 */
	ImageView thumbnail, overlay, placeHolder;
	/**
	 * Host for the main player fragment. playCuePoints shrinks it to 1x1 px and playMainVideo sets
	 * it back to MATCH_PARENT.
	 */
	private View playerContainer;

	/**
	 * Set when the main player is added in playMainVideo and cleared by resetPlayers.
	 */
	private PKPlayerFragment playerFragment;
	/**
	 * Set by playAdCuePoint and cleared by onAdCompleted or resetPlayers.
	 */
	private PKAdsPlayerFragment adFragment;

	/**
	 * Each listener is bound to this container with setContainer when created; resetPlayers
	 * unbinds it with clearContainer before dropping the reference.
	 */
	WeakPlaybackListener playerListener;
	private WeakFullScreenListener adListener;
	private WeakPlayerListener fragmentListener;

	/**
	 * The running PlaybackInitializer; onEntitlementUpdated, stop and resetPlayers cancel it and
	 * set it to null.
	 */
	PlaybackInitializer playbackHelper;

	/**
	 * Told when full screen is entered or left; may be null.
	 */
	private PlayerControls listener;

	/**
	 * Looked up lazily by requestPlayback and hideWaitProgress.
	 */
	ProgressBar progressBar;

	/**
	 * The entitlement response for this container.
	 */
	EntitlementResponse entitlement;

	/**
	 * Cue point tracking
	 */
	private ICuePointHelper cuePointHelper;
	/**
	 * Ad cue points still to play. The first entry is the ad playing now, and onAdCompleted
	 * removes it when moving on.
	 */
	private List<CuePoint> cuePoints;
	/**
	 * Set by onEntitlementUpdated and cleared by resetPlayers. While it is set, requestPlayback
	 * plays directly instead of starting a new PlaybackInitializer.
	 */
	volatile boolean cuePointsReady;

	/**
	 * Replaced only by a valid heartbeat, and passed in the main player's arguments.
	 */
	private Heartbeat heartbeat;

	/**
	 * The count use to track async operations for displaying assets.
	 */
	final AtomicInteger pendingCount = new AtomicInteger(2);

	/**
	 * The call back object used to track bitmap image loading.
	 */
	private ImageLoadCallback imageCallback;

	/**
	 * Flag indicates whether video is playing in full screen mode.
	 */
	private volatile boolean fullScreen;

	/**
	 * The standard width to height aspect ratio for video. Default to 16:9 if
	 * not set within layout XML.
	 */
	private float aspectRatio = 1;

	/**
	 * Starts playback, or shows the entitlement error when the content is not
	 * playable.
	 */
	static void requestPlayback(VideoContainer container) {
		// Nothing happens until content is set and pendingCount has reached zero, the same
		// condition showContent waits for.
		if (container.content != null && container.pendingCount.get() <= 0) {
			if (container.cuePointsReady) {
				container.playContent();
			} else if (!isPlayable(container.entitlement)
					&& OpenVideoErrorType.findByCode(container.entitlement
							.getErrorCode()) != OpenVideoErrorType.ENTITLEMENT_ROGERS_UPSELL) {
				// Reached only when cue points are not ready, the entitlement is not playable and
				// its code is not the upsell code. isPlayable(null) is true, so a null entitlement
				// never gets here.
				ErrorDialogBuilder dialogBuilder = new ErrorDialogBuilder(
						container.getContext());
				dialogBuilder.setMessage(container.entitlement.getErrorMessage());
				dialogBuilder.setErrorAction(new EntitlementErrorAction(
						container.entitlement));
				dialogBuilder.setContent(container.content);
				dialogBuilder.setPageEvent(PageViewEvent.ASSET_DETAILS);
				dialogBuilder.build();
			} else {
				// Playable or upsell: hide the thumbnail layers, show the spinner and start a
				// PlaybackInitializer bound to this container through a fresh listener.
				container.placeHolder.setVisibility(View.INVISIBLE);
				container.thumbnail.setVisibility(View.INVISIBLE);
				container.overlay.setVisibility(View.INVISIBLE);
				if (container.progressBar == null) {
					container.progressBar = (ProgressBar) container
							.findViewById(R.id.video_container_wait_progress);
				}
				container.progressBar.setVisibility(View.VISIBLE);
				container.playerListener = new WeakPlaybackListener();
				container.playerListener.setContainer(container);
				container.playbackHelper = new PlaybackInitializer(
						container.content, container.getContext(),
						container.getHandler(), container.playerListener,
						container.entitlement);
				container.playbackHelper.start();
			}
		}
	}

	/**
	 * Store the new entitlement and show the locked overlay when it does not
	 * allow playback.
	 */
	static void updateEntitlement(VideoContainer container,
			EntitlementResponse entitlement) {
		// Only ever switches to the locked image; the plain play image is set by showContent.
		container.entitlement = entitlement;
		if (!isPlayable(entitlement)) {
			container.overlay.setImageResource(R.drawable.button_playlocked);
		}
	}

	/**
	 * The raw list is passed on unchecked to playCuePoints, which keeps it as cuePoints.
	 */
	static void startCuePoints(VideoContainer container, List cuePoints) {
		container.playCuePoints(cuePoints);
	}

	/**
	 * Construct view from code.
	 */
	public VideoContainer(Context context) {
		super(context);
		init();
	}

	/**
	 * Construct view with the given XML attribute set.
	 */
	public VideoContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// load aspect ratio
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
				Styleable.VideoContainer, 0, 0);

		try {

			// Attribute 0 is the width part (default 16) and attribute 1 the height part (default
			// 9); values 4 and 3 give 1.3333. Multiplying by 1.0f keeps the division in floating
			// point.
			aspectRatio = typedArray.getInteger(0, 16) * 1.0f / typedArray.getInteger(1, 9);

		} finally {

			// The TypedArray is recycled in finally, so it is released even if reading it throws.
			typedArray.recycle();
		}
		init();
	}

	private void init() {
		// The listener is registered before inflation, so it is in place for the first layout
		// pass.
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ContainerLayoutListener(this));
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.video_container, this, true);
		overlay = (ImageView) findViewById(R.id.video_overlay);
		thumbnail = (ImageView) findViewById(R.id.video_thumbnail);
		placeHolder = (ImageView) findViewById(R.id.place_holder);
		playerContainer = findViewById(R.id.video_player_container);
		thumbnail.setOnClickListener(new VideoContainerClickListener(this));
		overlay.setOnClickListener(new VideoContainerTapListener(this));
		 
		// Passed to ImageLoader by showContent for thumbnail requests.
		imageCallback = new BitmapLoadedCallbackImpl(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height follows width alone: with aspectRatio 1.7778 a width of 1280 px gives 720 px. A
		// view built from code keeps aspectRatio 1, so its height equals its width.
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = (int) (MeasureSpec.getSize(widthMeasureSpec) / aspectRatio);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(w,
				MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(h,
				MeasureSpec.EXACTLY);
		// In full screen both sizes become AT_MOST the parent's offered width and height, so the
		// aspect rule no longer applies.
		if (fullScreen) {
			childWidthSpec = MeasureSpec.makeMeasureSpec(
					MeasureSpec.getSize(widthMeasureSpec),
					MeasureSpec.AT_MOST);
			childHeightSpec = MeasureSpec.makeMeasureSpec(
					MeasureSpec.getSize(heightMeasureSpec),
					MeasureSpec.AT_MOST);
		}
		super.onMeasure(childWidthSpec, childHeightSpec);
	}

	final void showContent() {
		// Draws only once the counter reaches zero or below. It starts at 2 and nothing in this
		// class raises it, so once a call passes, later calls pass too.
		if (pendingCount.decrementAndGet() <= 0) {
			overlay.setImageResource(R.drawable.button_play);
			// The locked image replaces the play image when the entitlement does not allow
			// playback.
			if (!isPlayable(entitlement)) {
				overlay.setImageResource(R.drawable.button_playlocked);
			}
			placeHolder.setVisibility(View.VISIBLE);
			thumbnail.setVisibility(View.VISIBLE);
			overlay.setVisibility(View.VISIBLE);
			// A fresh tracker for each item shown, so cue points from earlier content are not
			// carried over.
			cuePointHelper = new CuePointTracker();
			// The previous thumbnail is cleared first, so it is not left showing when the new
			// image is not in the cache.
			thumbnail.setImageBitmap(null);
			thumbnail.setBackgroundResource(android.R.color.transparent);
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			String bitmapUrl = content.getLargeImageUrl();
			// Needs a URL and a measured size; before the first measure the thumbnail stays empty.
			if (!StringUtils.isEmpty(bitmapUrl) && width > 0 && height > 0) {
				ImageRequestKey key = new ImageRequestKey(bitmapUrl,
						width, height, ScalingMode.ASPECT_FIT);
				// check cache and process cached bitmap
				Bitmap bitmap = ImageLoader.loadImage(key, false,
						imageCallback);
				if (bitmap != null) {
					// The background turns black only when a bitmap is actually shown.
					thumbnail.setBackgroundResource(android.R.color.black);
					thumbnail.setImageBitmap(bitmap);
				}
			}
		}
	}

	/**
	 * Show the given asset details along with the playback entitlement.
	 */
	public void setContent(BaseContent content, EntitlementResponse entitlement) {
		// reset runs first, so the previous item's players and listeners are torn down before the
		// new fields are set.
		reset();
		this.content = content;
		this.entitlement = entitlement;
		showContent();
	}

	/**
	 * content is cleared last because resetPlayers calls setFullScreenMode(false), which acts only
	 * while content is set; this way the full-screen exit is still reported.
	 */
	public final synchronized void reset() {
		hideWaitProgress();
		resetPlayers();
		content = null;
	}

	final void resetPlayers() {
		// Requires the view's context to be a FragmentActivity; otherwise the cast throws
		// ClassCastException.
		FragmentManager fragmentManager = ((FragmentActivity) getContext())
				.getSupportFragmentManager();
		// Listeners are unbound and dropped before their fragments are removed.
		if (adListener != null) {
			adListener.clearContainer();
			adListener = null;
		}
		if (fragmentListener != null) {
			fragmentListener.clearContainer();
			fragmentListener = null;
		}
		if (playerFragment != null) {
			playerFragment.close();
			// commitAllowingStateLoss lets the teardown go ahead even after the activity has saved
			// its state.
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.remove(playerFragment);
			fragmentTransaction.commitAllowingStateLoss();
			playerFragment = null;
		}
		if (adFragment != null) {
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.remove(adFragment);
			fragmentTransaction.commitAllowingStateLoss();
			adFragment = null;
		}
		placeHolder.setVisibility(View.VISIBLE);
		thumbnail.setVisibility(View.VISIBLE);
		overlay.setVisibility(View.VISIBLE);
		setFullScreenMode(false);
		if (playerListener != null) {
			playerListener.clearContainer();
			playerListener = null;
		}
		if (playbackHelper != null) {
			playbackHelper.cancel();
			playbackHelper = null;
		}
		// Clearing cuePointsReady makes the next requestPlayback run a new PlaybackInitializer.
		cuePointsReady = false;
		cuePointHelper = new CuePointTracker();
		cuePoints = null;
	}

	/**
	 * Receives the result of a playback initialization. The helper is dropped and the spinner
	 * hidden, and nothing more happens if content was reset in the meantime.
	 */
	public final synchronized void onEntitlementUpdated(PlaybackInfo playbackInfo) {
		if (playbackHelper != null) {
			playbackHelper.cancel();
			playbackHelper = null;
		}
		hideWaitProgress();
		if (content != null) {
			// While an HDMI connection is reported, playback is refused with an error dialog and
			// the players are reset.
			if (HdmiStatusObserver.getInstance().isConnected()) {
				new ErrorDialogBuilder(getContext())
						.setMessage(
								getContext().getString(
										R.string.playback_error_hdmi_detected))
						.setPageEvent(PageViewEvent.ASSET_DETAILS)
						.setContent(content).build();
				resetPlayers();
			} else {
				cuePointsReady = true;
				// The playback info's cue points are loaded into the tracker, and the list
				// returned by checkCuePoints(0, true) becomes the ad queue.
				List<NodeCuePoint> cuePoints = playbackInfo.getCuePoints();
				if (cuePoints != null) {
					for (NodeCuePoint cuePoint : cuePoints) {
						cuePointHelper.addCuePoint(cuePoint);
					}
				}
				this.cuePoints = cuePointHelper.checkCuePoints(0, true);
				// Entries whose root name is null or empty are removed through the iterator; each
				// entry is cast to NodeCuePoint.
				if (this.cuePoints != null && !this.cuePoints.isEmpty()) {
					for (Iterator<CuePoint> i = this.cuePoints.iterator(); i
							.hasNext();) {
						CuePoint cuePoint = i.next();
						if (StringUtils.isEmpty(((NodeCuePoint) cuePoint)
								.getRootName())) {
							i.remove();
						}
					}
				}
				Heartbeat heartbeat = playbackInfo.getHeartbeat();
				// An absent or invalid heartbeat leaves the earlier one in place.
				if (heartbeat != null && heartbeat.isValid()) {
					this.heartbeat = heartbeat;
					this.heartbeat.setContent(content);
				}

				playContent();
			}
		}
	}

	/**
	 * Cancels any pending initialization before tearing down the players.
	 */
	public final synchronized void stop() {
		hideWaitProgress();
		if (playbackHelper != null) {
			playbackHelper.cancel();
			playbackHelper = null;
		}
		resetPlayers();
	}

	/**
	 * Check if the content is playable or not based on the given entitlement.
	 */
	private static boolean isPlayable(EntitlementResponse entitlement) {
		// A null or successful entitlement gives true, and so does a failure coded FALLBACK_3G,
		// LOGIN_EXPIRED_USER_TOKEN or ENTITLEMENT_OPTIONAL_SUBSCRIPTION. Any other code, or one
		// findByCode does not know, gives false.
		boolean isPlayable = true;
		if (entitlement != null && !entitlement.isSuccess()) {
			OpenVideoErrorType errorType = OpenVideoErrorType
					.findByCode(entitlement.getErrorCode());
			if (errorType == null
					|| !(errorType == OpenVideoErrorType.FALLBACK_3G
							|| errorType == OpenVideoErrorType.LOGIN_EXPIRED_USER_TOKEN || errorType == OpenVideoErrorType.ENTITLEMENT_OPTIONAL_SUBSCRIPTION)) {
				isPlayable = false;
			}
		}
		return isPlayable;
	}

	/**
	 * This method start playback of content.
	 */
	final void playContent() {
		// With ads queued, the first ad starts and the main player is set up without auto play;
		// with none, the main player starts with auto play.
		if (cuePoints != null && !cuePoints.isEmpty()) {
			playCuePoints(cuePoints);
			playMainVideo(false);
		} else {
			playMainVideo(true);
		}
	}

	private synchronized void playCuePoints(
			List<CuePoint> contentCuePoints) {
		// Does nothing after reset. Otherwise it flushes reported events, adopts the given list as
		// the ad queue and pauses any main player.
		if (content != null) {
			EventReporter.flush();
			cuePoints = contentCuePoints;
			if (playerFragment != null) {
				playerFragment.pausePlayback(false);
			}
			if (contentCuePoints != null && !contentCuePoints.isEmpty()) {
				ViewGroup.LayoutParams layoutParams = playerContainer
						.getLayoutParams();
				// The main player's container shrinks to 1x1 px while the ad plays, and the first
				// cue point is started.
				layoutParams.width = 1;
				layoutParams.height = 1;
				playerContainer.requestLayout();
				playAdCuePoint((NodeCuePoint) cuePoints.get(0));
			}
		}
	}

	private void playAdCuePoint(NodeCuePoint cuePoint) {
		// Hides the thumbnail layers and adds a PKAdsPlayerFragment for the cue point to the ad
		// container, with a new listener bound to this container.
		placeHolder.setVisibility(View.INVISIBLE);
		thumbnail.setVisibility(View.INVISIBLE);
		overlay.setVisibility(View.INVISIBLE);
		Bundle args = new Bundle();
		// The fragment receives its cue point and a source type of 0 through these arguments.
		args.putSerializable("cuePoint", cuePoint);
		args.putInt("sourceType", 0);
		adListener = new WeakFullScreenListener();
		adListener.setContainer(this);
		adFragment = new PKAdsPlayerFragment(args);
		adFragment.setListener(adListener);
		FragmentTransaction fragmentTransaction = ((FragmentActivity) getContext())
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.ad_video_player_container, adFragment);
		fragmentTransaction.commitAllowingStateLoss();
	}

	private void playMainVideo(boolean autoPlay) {
		// An existing main player is resized to fill its container and resumed.
		if (playerFragment != null) {
			ViewGroup.LayoutParams layoutParams = playerContainer
					.getLayoutParams();
			layoutParams.width = LayoutParams.MATCH_PARENT;
			layoutParams.height = LayoutParams.MATCH_PARENT;
			playerContainer.requestLayout();
			playerFragment.autoResume();
		} else {
			// Otherwise the thumbnail layers are hidden and a new PKPlayerFragment is added to the
			// player container.
			placeHolder.setVisibility(View.INVISIBLE);
			thumbnail.setVisibility(View.INVISIBLE);
			overlay.setVisibility(View.INVISIBLE);
			View playerContainer = findViewById(R.id.video_player_container);
			ViewGroup.LayoutParams layoutParams = playerContainer
					.getLayoutParams();
			layoutParams.width = LayoutParams.MATCH_PARENT;
			layoutParams.height = LayoutParams.MATCH_PARENT;
			playerContainer.setLayoutParams(layoutParams);
			if (playerFragment != null) {
				playerFragment.resumeWithFullScreen(fullScreen);
			} else {
				// Live assets and live-show containers are both flagged as live.
				boolean isLive = content.getContentType().equals(
						ContentType.ASSET_LIVE)
						|| content.getContentType().equals(
								ContentType.CONTAINER_LIVE_SHOW);
				// The arguments carry the content, its getSoaId value, the live flag, the
				// heartbeat, the configured playback timeout, the full-screen state and the
				// auto-play flag.
				Bundle args = new Bundle();
				args.putSerializable("content", content);
				args.putString("contentId", content.getSoaId());
				args.putBoolean("isLive", isLive);
				args.putSerializable("heartbeat", heartbeat);
				args.putInt("playbackTimeout",
						AppConfiguration.getInstance().getPlaybackTimeout());
				args.putBoolean("fullScreen", fullScreen);
				args.putBoolean("auto_play", autoPlay);
				fragmentListener = new WeakPlayerListener();
				fragmentListener.setContainer(this);
				playerFragment = new PKPlayerFragment(args);
				// cuePointHelper is only ever assigned CuePointTracker instances in this class, so
				// the cast holds.
				playerFragment.setCuePointTracker((CuePointTracker) cuePointHelper);
				playerFragment.setPlaybackListener(fragmentListener);
				FragmentTransaction fragmentTransaction = ((FragmentActivity) getContext())
						.getSupportFragmentManager().beginTransaction();
				fragmentTransaction.add(R.id.video_player_container,
						playerFragment);
				fragmentTransaction.commitAllowingStateLoss();
			}
		}
	}

	private void hideWaitProgress() {
		// Looked up lazily; GONE also removes the spinner from layout.
		if (progressBar == null) {
			progressBar = (ProgressBar) findViewById(R.id.video_container_wait_progress);
		}
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Called when an ad ends; does nothing once content has been reset.
	 */
	public final synchronized void onAdCompleted(boolean shouldPlayMainVideo) {
		if (content != null) {
			if (adFragment != null) {
				FragmentTransaction fragmentTransaction = ((FragmentActivity) getContext())
						.getSupportFragmentManager().beginTransaction();
				fragmentTransaction.remove(adFragment);
				fragmentTransaction.commitAllowingStateLoss();
				// When playback continues, the finished ad's cue point is removed from the queue.
				if (shouldPlayMainVideo) {
					cuePoints.remove(adFragment.getCuePoint());
				}
				adFragment = null;
			}
			// Nothing more is started while the hosting activity is finishing.
			if (!((Activity) getContext()).isFinishing()) {
				if (shouldPlayMainVideo) {
					// The next queued ad plays; when none remain, events are flushed and the main
					// video starts with auto play. A request not to continue resets all players
					// instead.
					if (cuePoints != null && !cuePoints.isEmpty()) {
						playAdCuePoint((NodeCuePoint) cuePoints.get(0));
					} else {
						EventReporter.flush();
						playMainVideo(true);
					}
				} else {
					resetPlayers();
				}
			}
		}
	}

	/**
	 * Leaving the window while in full screen drops full screen and pauses the main player if it
	 * has a controls view.
	 */
	public final void onDetached() {
		if (fullScreen) {
			setFullScreenMode(false);
			if (playerFragment != null && playerFragment.getControlsView() != null) {
				playerFragment.pausePlayback(true);
			}
		}

	}

	public synchronized void setFullScreenMode(boolean fullScreen) {
		// Acts only while content is set, and entering full screen also needs a visible main or ad
		// fragment. For example, with no fragment visible a request for full screen is ignored and
		// fullScreen stays false.
		if (content != null
				&& (!fullScreen
						|| ((playerFragment != null && playerFragment
								.isVisible())
								|| (adFragment != null && adFragment
										.isVisible())))) {
			if (listener != null) {
				if (fullScreen) {
					listener.onFullScreenEntered();
				} else {
					listener.onFullScreenExited();
				}
			}
			// The stored flag switches onMeasure between aspect sizing and sizing bounded by the
			// parent.
			this.fullScreen = fullScreen;
			if (playerFragment != null && playerFragment.getControlsView() != null) {
				playerFragment.getControlsView().setFullScreen(fullScreen);
			}
		}
	}

	public final boolean isFullScreen() {
		return fullScreen;
	}

	public void setListener(PlayerControls listener) {
		this.listener = listener;
	}

}
