/*
 * Plays the ad of one cue point with AdsPlayerManager and reports when it ends. onActivityCreated
 * reads the content, cue point and source type from the arguments, adds the controls overlay in
 * buffering mode and prepares the player. The inner listener's callbacks then update the playing
 * and completed flags and the overlay, and the callbacks that end playback call finish. finish
 * runs once, removes the overlay and tells the ControlsVisibilityListener whether the ad
 * completed. fireTrackingEvent requests the tracking URLs of every ad node for an event, once per
 * event.
 */
package com.ixletor.rogers.raptv.vstb;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.common.CommonFragment;
import com.ixletor.rogers.raptv.application.service.model.ContentNode;
import com.ixletor.rogers.raptv.application.service.model.NodeCuePoint;
import com.ixletor.rogers.raptv.concurrent.TaskHandle;
import com.ixletor.rogers.raptv.concurrent.TaskPriority;
import com.ixletor.rogers.raptv.http.HttpRequest2;
import com.ixletor.rogers.raptv.http.StringResponseParser;
import com.ixletor.rogers.raptv.debug.AppLogger;
import com.ixletor.rogers.raptv.model.BaseContent;
import com.ixletor.vstb.exposed.player.v2.AdsPlayerManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Fragment that plays an ad of a cue point using the vstb framework.
 */
public class PKAdsPlayerFragment extends CommonFragment {
	AdsPlayerManager playerManager = null;
	/**
	 * Set true by the start and buffer callbacks and false by the ready, completed, skipped and
	 * error callbacks; stopPlayback uses it to choose between stopping the player and finishing at
	 * once.
	 */
	boolean playing = false;
	/**
	 * Never reset, so the body of finish runs at most once per fragment instance.
	 */
	private boolean finished = false;
	int state = 0;
	/**
	 * Only the completed and skipped callbacks set this true, and the three error callbacks set it
	 * false; finish passes it to the listener.
	 */
	boolean completed = false;

	private FrameLayout rootView = null;
	protected FrameLayout videoContainer = null;

	/**
	 * Null before onActivityCreated and after finish, which is why the listener callbacks check it
	 * before use.
	 */
	PKAdsPlayerControlsView controlsView = null;

	/**
	 * Holds the event strings already passed to fireTrackingEvent; it is cleared in
	 * onActivityCreated, so events can be fired again after that.
	 */
	final Set<String> requestedUrls = new HashSet<String>();

	/**
	 * Handles of the tracking requests sent for this ad.
	 */
	final List<TaskHandle> trackingRequests = new ArrayList<TaskHandle>();

	NodeCuePoint cuePoint;
	private BaseContent content;

	public PKAdsPlayerFragment() {
	}

	/**
	 * The bundle needs a cuePoint entry for onActivityCreated to work; a missing sourceType is
	 * read as 0.
	 */
	public PKAdsPlayerFragment(Bundle args) {
		this.setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = (FrameLayout) inflater.inflate(R.layout.pk_fragment_player, container, false);
		this.videoContainer = (FrameLayout) this.rootView.findViewById(R.id.video_container);
		return this.rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		this.content = (BaseContent) args.getSerializable("content");
		this.requestedUrls.clear();
		this.cuePoint = (NodeCuePoint) args.get("cuePoint");
		int sourceType = args.getInt("sourceType");
		// The cue point's root name, id and provider become the clickURL, rendering and skipOffset
		// values given to the player manager.
		String clickURL = cuePoint.getRootName();
		String rendering = cuePoint.getId();
		String skipOffset = cuePoint.getProvider();

		final Activity activity = getActivity();

		// Without a live activity, no overlay or player is made; playerManager stays null and
		// playing stays false, so a later pause goes straight to finish and reports not completed.
		if (activity != null && !activity.isFinishing()) {
			VstbConstants constant = new VstbConstants();
			this.controlsView = new PKAdsPlayerControlsView(activity);
			this.rootView.addView(this.controlsView);
			this.controlsView.setBuffering(true);
			playerManager = new AdsPlayerManager(getActivity(), clickURL, sourceType, rendering, skipOffset,
					new com.ixletor.rogers.raptv.vstb.AdsPlayerListener(this, (byte) 0));
			playerManager.setBufferTimeout(30000);
			playerManager.preparePlayer(this.videoContainer);

		}
	}

	@Override
	public void onPause() {
		this.stopPlayback();
		super.onPause();
	}

	/**
	 * When playing, only stop is called here; finish is not called on this path.
	 */
	final void stopPlayback() {
		if (this.playing) {
			this.playerManager.stop();
		} else {
			finish();
		}
	}

	/**
	 * Removing the overlay before the listener is told means later tick or buffer callbacks find a
	 * null controlsView and change nothing.
	 */
	final void finish() {
		if (!this.finished) {
			this.finished = true;
			if (this.controlsView != null) {
				this.rootView.removeView(this.controlsView);
				this.controlsView = null;
			}
			final boolean completed = this.completed;

			if (this.listener != null) {
				this.listener.onVisibilityChanged(completed);
			}
		}
	}

	private ControlsVisibilityListener listener;

	static void trackEvent(PKAdsPlayerFragment fragment, String event) {
		fragment.fireTrackingEvent(event);
	}

	/**
	 * Lets go of the handles of the tracking requests sent so far.
	 */
	static void releaseAdRequests(PKAdsPlayerFragment fragment) {
		synchronized (fragment.trackingRequests) {
			fragment.trackingRequests.clear();
		}
	}

	/**
	 * Must be set before playback ends, because finish reports to the listener only once.
	 */
	public final void setListener(ControlsVisibilityListener listener) {
		this.listener = listener;
	}

	/**
	 * Requests the tracking URLs of each ad node for the given event; every event is tracked only once.
	 */
	void fireTrackingEvent(String event) {
		// A null or empty event is ignored. The event is marked as requested before any request is
		// built, so a second call with it returns at once, even if the first call found no URLs.
		if (!StringUtils.isEmpty(event) && !this.requestedUrls.contains(event)) {
			this.requestedUrls.add(event);
			for (ContentNode node = this.cuePoint.getNode(); node != null; node = node.getNext()) {
				Set<String> urls = node.getAttributeValues(event);
				// Skips nodes that have no URLs for this event; later nodes are still tracked.
				if (urls == null || urls.isEmpty()) {
					continue;
				}
				for (String url : urls) {
					HttpRequest2 request = new HttpRequest2(url);
					request.setPriority(TaskPriority.NORM);
					// The answer is not used; a failed request does not stop the rest.
					TaskHandle handle = request.enqueue(new AdsCallback(this), new StringResponseParser());
					// Handles are added under the list's own lock, the same lock releaseAdRequests
					// uses to clear the list.
					synchronized (this.trackingRequests) {
						this.trackingRequests.add(handle);
					}
				}
			}
		}
	}

	/**
	 * Maps player events onto the fragment's flags and overlay. Start and buffer events set
	 * playing and toggle buffering, ready clears playing, completed and skipped finish with
	 * completed true, and the three error callbacks finish with completed false. Each callback
	 * that receives an AdsInfo logs its URL and skip offset, or logs that it is null.
	 */
	private class AdsPlayerListener implements AdsPlayerEventListener {

		@Override
		public void onAdPlaybackStarted(AdsInfo mCurrentAd) {
			if (mCurrentAd != null) {
				AppLogger.d("onAdPlaybackStarted:" + mCurrentAd.getUrl() + " offset:" + mCurrentAd.getSkipOffset());
			} else {
				AppLogger.d("onAdPlaybackStarted AdsInfo is null");
			}
			PKAdsPlayerFragment.this.playing = true;
			if (PKAdsPlayerFragment.this.controlsView != null)
				PKAdsPlayerFragment.this.controlsView.setBuffering(false);

		}

		@Override
		public void onAdPlaybackCompleted(AdsInfo mCurrentAd) {
			if (mCurrentAd != null) {
				AppLogger.d("onAdPlaybackCompleted:" + mCurrentAd.getUrl() + " offset:" + mCurrentAd.getSkipOffset());
			} else {
				AppLogger.d("onAdPlaybackCompleted AdsInfo is null");
			}

			PKAdsPlayerFragment.this.playing = false;
			PKAdsPlayerFragment.this.completed = true;
			PKAdsPlayerFragment.this.finish();
		}

		@Override
		public void onAdPlaybackSkipped(AdsInfo info) {
			if (info != null) {
				AppLogger.d("onAdPlaybackSkipped:" + info.getUrl() + " offset:" + info.getSkipOffset());
			} else {
				AppLogger.d("onAdPlaybackSkipped AdsInfo is null");
			}
			PKAdsPlayerFragment.this.playing = false;
			PKAdsPlayerFragment.this.completed = true;
			PKAdsPlayerFragment.this.finish();
		}

		@Override
		public void onAdPlaybackManifestError(String error, AdsInfo mCurrentAd) {
			if (mCurrentAd != null) {
				AppLogger.d("onAdPlaybackManifestError:" + mCurrentAd.getUrl() + " offset:" + mCurrentAd.getSkipOffset());
			} else {
				AppLogger.d("onAdPlaybackManifestError AdsInfo is null");
			}
			PKAdsPlayerFragment.this.playing = false;
			PKAdsPlayerFragment.this.completed = false;
			PKAdsPlayerFragment.this.finish();

		}

		@Override
		public void onAdPlaybackBufferEnd(AdsInfo mCurrentAd) {
			if (mCurrentAd != null) {
				AppLogger.d("onAdPlaybackBufferEnd:" + mCurrentAd.getUrl() + " offset:" + mCurrentAd.getSkipOffset());
			} else {
				AppLogger.d("onAdPlaybackBufferEnd AdsInfo is null");
			}
			PKAdsPlayerFragment.this.playing = true;
			if (PKAdsPlayerFragment.this.controlsView != null)
				PKAdsPlayerFragment.this.controlsView.setBuffering(false);

		}

		@Override
		public void onAdPlaybackBufferStart(AdsInfo mCurrentAd) {
			if (mCurrentAd != null) {
				AppLogger.d("onAdPlaybackBufferStart:" + mCurrentAd.getUrl() + " offset:" + mCurrentAd.getSkipOffset());
			} else {
				AppLogger.d("onAdPlaybackBufferStart AdsInfo is null");
			}
			// Buffering still counts as playing, so a pause now stops the player instead of
			// finishing at once.
			PKAdsPlayerFragment.this.playing = true;
			if (PKAdsPlayerFragment.this.controlsView != null)
				PKAdsPlayerFragment.this.controlsView.setBuffering(true);

		}

		@Override
		public void onAdPlaybackFailed(AdsInfo mCurrentAd) {
			if (mCurrentAd != null) {
				AppLogger.d("onAdPlaybackFailed:" + mCurrentAd.getUrl() + " offset:" + mCurrentAd.getSkipOffset());
			} else {
				AppLogger.d("onAdPlaybackFailed AdsInfo is null");
			}
			PKAdsPlayerFragment.this.playing = false;
			PKAdsPlayerFragment.this.completed = false;
			PKAdsPlayerFragment.this.finish();

		}

		@Override
		public void onAdPlaybackTick(long currentTime, long duration) {
			if (PKAdsPlayerFragment.this.controlsView != null) {
				// The played time is applied before this tick's duration, so the countdown uses
				// the duration stored by the previous tick; on the first tick that is 0, and the
				// text stays empty.
				PKAdsPlayerFragment.this.controlsView.setPlayedTime(currentTime);
				PKAdsPlayerFragment.this.controlsView.setDuration(duration);

			}

		}

		@Override
		public void onAdPlaybackTrackingError(String error, AdsInfo acurrentAd) {
			if (acurrentAd != null) {
				AppLogger.d("onAdPlaybackTrackingError:" + acurrentAd.getUrl() + " offset:" + acurrentAd.getSkipOffset());
			} else {
				AppLogger.d("onAdPlaybackTrackingError AdsInfo is null");
			}
			PKAdsPlayerFragment.this.playing = false;
			PKAdsPlayerFragment.this.completed = false;
			PKAdsPlayerFragment.this.finish();

		}

		@Override
		public void onAdPlaybackReady(AdsInfo mCurrentAd) {
			if (mCurrentAd != null) {
				AppLogger.d("onAdPlaybackReady:" + mCurrentAd.getUrl() + " offset:" + mCurrentAd.getSkipOffset());
			} else {
				AppLogger.d("onAdPlaybackReady AdsInfo is null");
			}
			PKAdsPlayerFragment.this.playing = false;
		}

		/**
		 * The overloads without AdsInfo are logged as stream ads and update the flag and overlay
		 * the same way as the versions that take an AdsInfo.
		 */
		@Override
		public void onAdPlaybackBufferEnd() {
			AppLogger.d("stream ads onAdPlaybackBufferEnd:");
			PKAdsPlayerFragment.this.playing = true;
			if (PKAdsPlayerFragment.this.controlsView != null)
				PKAdsPlayerFragment.this.controlsView.setBuffering(false);

		}

		@Override
		public void onAdPlaybackBufferStart() {
			AppLogger.d("stream ads onAdPlaybackBufferStart:");
			PKAdsPlayerFragment.this.playing = true;
			if (PKAdsPlayerFragment.this.controlsView != null)
				PKAdsPlayerFragment.this.controlsView.setBuffering(true);

		}

	}

	public final NodeCuePoint getCuePoint() {
		return this.cuePoint;
	}
}
