/*
 * Hosts video playback. onActivityCreated reads the content, source id, live flag, heartbeat,
 * timeout and auto-play setting from the arguments, adds a controls view over the video container,
 * and hands a PlayerManager to PlayerStarter to begin playback. The static helpers give other
 * classes entry points for player and Open Video events; they forward to instance methods that
 * check the activity is still usable before posting UI tasks. Heartbeat errors are counted until
 * the heartbeat's own failure limit. stopPlayback, used on detach, close and cancel, stops the
 * player and runs release, whose work happens only once.
 */
package com.ixletor.rogers.raptv.vstb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.login.SignInManager;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.application.reporting.ReportingManager;
import com.ixletor.rogers.raptv.application.service.model.Heartbeat;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoError;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoErrorType;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.application.service.openvideo.RequestExecutor;
import com.ixletor.rogers.raptv.application.service.request.HeartbeatRequest;
import com.ixletor.rogers.raptv.common.CommonFragment;
import com.ixletor.rogers.raptv.model.BaseContent;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.CuePoint;
import com.ixletor.vstb.exposed.player.v2.PlayerManager;

import java.util.List;

/**
 * Player fragment class
 * <p></p>
 */
@SuppressLint("ValidFragment")
public class PKPlayerFragment extends CommonFragment {

    // ---------------------------------------------------------------- Public members

    protected PlayerManager playerManager = null;

    /**
     * Passed to the PlayerManager when it is built in onActivityCreated, so setCuePointTracker
     * must run before then for cue points to reach the player.
     */
    CuePointTracker cuePointTracker = null;

    boolean playing = false;

    /**
     * Set only in release and never cleared here, so the controls are removed and onRelease fires
     * once for the life of the fragment.
     */
    private boolean released = false;

    boolean fullScreen                = false;

    boolean controlsShown               = false;

    int retryLimit                      = 0;

    /**
     * Set back to zero by stopPlayback, release and resetRetries.
     */
    int retryCount;

    int retryAttempts                   = 0;

    private FrameLayout rootView        = null;

    protected FrameLayout videoContainer = null;

    PKPlayerControlsView controlsView    = null;

    /**
     * volatile makes a write from one thread visible to readers on other threads; it is set from
     * the arguments and again by autoResume.
     */
    volatile boolean autoPlay;

    // ---------------------------------------------------------------- Private members

    private MarkerListener cuePointListener;

    /*package*/ PlaybackControlsListener callbacks;

    /*package*/ PlayerStarter playbackController;

    /*package*/ Heartbeat heartbeat;

    /*package*/ BaseContent content;

    /*package*/ Dialog timeoutDialog;

    /**
     * Chooses the ContentItem type passed to the player in onActivityCreated.
     */
    boolean live;

    // Used for period heartbeats
    long lastHeartbeat               = -1;

    /**
     * Read with Bundle.getInt, so it is 0 when the argument is absent.
     */
    long playbackTimeout = 0;

    /**
     * -1 means no resume point; pausePlayback(true) sets it back to this value.
     */
    long lastPlayPosition          = -1;

    /**
     * Counts Open Video errors other than heartbeat faults. It is cleared on a successful
     * heartbeat or when an error dialog is posted.
     */
    int heartbeatFailures;

    private final RequestExecutor requestExecutor = new RequestExecutor();

    /**
     * Tracks the lifecycle only; it is set before playback is paused in onPause.
     */
    boolean paused;

    // ---------------------------------------------------------------- Constructors and constructor like

    public PKPlayerFragment() {
        // Built in both constructors so setCuePointTracker can register it at any time.
        cuePointListener = new CuePointsListener(this);
    }

    public PKPlayerFragment(Bundle arguments) {
        cuePointListener = new CuePointsListener(this);

        // Read back in onActivityCreated under the keys content, contentId, isLive, heartbeat,
        // playbackTimeout, auto_play and fullScreen.
        setArguments(arguments);
    }

    // ---------------------------------------------------------------- Overriding superclass methods

    /**
     * Instantiate the root view for the fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the fragment xml
        rootView = (FrameLayout)inflater.inflate(R.layout.pk_fragment_player, container, false);

        // Retrieve the placeholder used for the video
        videoContainer = (FrameLayout)rootView.findViewById(R.id.video_container);

        // Return the fragment root view
        return rootView;
    }

    /*
    The underlying Activity object is now ready and we can complete
    the fragment set up
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Retrieve the arguments the fragment may depend on
        Bundle arguments = getArguments();
        // Missing boolean or int keys read as false or 0 by the Bundle defaults, so a missing
        // playbackTimeout or auto_play gives 0 and false.
        content = (BaseContent)arguments.getSerializable("content");
        String src = arguments.getString("contentId");
        live = arguments.getBoolean("isLive");
        heartbeat = (Heartbeat)arguments.get("heartbeat");
        playbackTimeout = arguments.getInt("playbackTimeout");
        autoPlay = arguments.getBoolean("auto_play");

        // Encapsulate the source in a ContentItem
        ContentItem item = new ContentItem(src);
        item.setType(live ? 4 : 3);

        // Grab a reference to the activity for reuse
        final Activity activity = getActivity();

        // Set up the controls and the player
        if(activity!=null && !activity.isFinishing()) {

            // Create the controls view with its configuration
            ControlsTimeout config = new ControlsTimeout();

            // The default ControlsTimeout provides the delay after which the controls view hides
            // itself.
            controlsView = new PKPlayerControlsView(activity, config);

            // Add the controls to the root view
            rootView.addView(controlsView);

            // Start up the controls with all controls disabled
            controlsView.setBuffering(true);
            // Buffering is turned on first, so the spinner shows and the controls stay hidden and
            // disabled until the player reports progress.
            controlsView.setFullScreen(arguments.getBoolean("fullScreen", false));

            PlayerListener playerListener = new PlayerListener(this);
            // cuePointTracker is null here unless setCuePointTracker was called earlier.
            playerManager = new PlayerManager(getActivity(), item, cuePointTracker, playerListener);
            playbackController = new PlayerStarter(playerManager, playerListener);

            playerManager.setBufferTimeout(30000L);
            playerManager.setPlayerSelector(new NexPlayerSelector());

            //Start playback
            playbackController.startPlayer(videoContainer);

        }
    }

    @Override
    public void onPause() {
        // Set before the pause so code reached during it already sees the paused state.
        paused = true;

        // Pause playback and clear the resume point
        pausePlayback(true);

        super.onPause();
    }

    @Override
    public void onResume() {
        paused = false;

        super.onResume();
    }

    @Override
    public void onDetach() {
        // Playback is stopped before the superclass detaches. This blocks the calling thread for
        // 500 ms in stopPlayback.
        stopPlayback();
        super.onDetach();
    }

    // ---------------------------------------------------------------- Private (package level) methods

    // Handle an Open Video error
    void onOpenVideoError(OpenVideoError error) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            OpenVideoErrorType type = OpenVideoErrorType.findByCode(error.getCode());
            // An expired token triggers a login renewal; FragmentPlaybackCallback then resends the
            // heartbeat or prompts sign-in.
            if (type == OpenVideoErrorType.LOGIN_EXPIRED_USER_TOKEN) {
                // Renew the login before going on
                SignInManager.renewLogin(getActivity(), new FragmentPlaybackCallback(this));
            } else if (type != OpenVideoErrorType.HEART_BEAT_FAULT_0 && type != OpenVideoErrorType.HEART_BEAT_FAULT_1
                    && type != OpenVideoErrorType.HEART_BEAT_FAULT_2 && type != OpenVideoErrorType.HEART_BEAT_FAULT_3
                    && type != OpenVideoErrorType.HEART_BEAT_FAULT_4) {
                // Only report once the failure limit is reached
                if (++heartbeatFailures >= heartbeat.getMaxFailures() && (controlsShown || !fullScreen)) {
                    heartbeatFailures = 0;
                    postToUi(new OpenVideoErrorTask(this, activity, error));
                }
            } else {
                // Heartbeat fault codes skip the failure count and are shown right away.
                postToUi(new HeartbeatFaultTask(this, activity, error));
            }
        }
    }

    void notifyCuePointsChanged(List<CuePoint> cuePoints) {
        // Copying the field to a local first means a concurrent setPlaybackListener(null) between
        // the check and the call cannot cause a null dereference; the same pattern is used in the
        // next two methods.
        PlaybackControlsListener callbacks = this.callbacks;
        if (callbacks != null) {
            callbacks.onCuePointsChanged(cuePoints);
        }
    }

    void notifyPlaybackStarted() {
        PlaybackControlsListener callbacks = this.callbacks;
        if (callbacks != null) {
            callbacks.onPlaybackStarted();
        }
    }

    void notifyPlaybackStopped() {
        PlaybackControlsListener callbacks = this.callbacks;
        if (callbacks != null) {
            callbacks.onPlaybackStopped();
        }
    }

    void enableControls() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() && controlsView != null) {
            if (cuePointTracker != null) {
                // Cue point times are pushed before the controls are enabled, so the seek bars can
                // show markers as soon as they become usable.
                controlsView.setCuePoints(cuePointTracker.getCuePointTimes());
            }
            controlsView.setListener(new FragmentPlayerControls(this));
            controlsView.setControlsEnabled(true);
        }
    }

    void onPlayerError() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            postToUi(new PlayerErrorTask(this, activity));
        }
    }

    void onPlaybackTimeout() {
        Activity activity = getActivity();
        // Acts only while controlsShown is true; in any other state the timeout is ignored.
        if (activity != null && !activity.isFinishing() && controlsShown) {
            pausePlayback(true);
            ReportingManager.trackPageView(getResources()
                    .getString(R.string.timeout_dialog_logged_in), null, null, content, PageViewEvent.ASSET_DETAILS);
            // Goes through runOnUiThread directly, where the other error paths use postToUi.
            getActivity().runOnUiThread(new TimeoutDialogTask(this, activity));
        }
    }

    final void stopPlayback() {
        // Clears the retry count before stopping, so no retry follows a deliberate stop.
        retryCount = 0;
        if (playerManager != null) {
            playerManager.stop();
        }
        release();

        try {
            // Blocks the calling thread for half a second after the player is stopped; an
            // interrupt only prints its stack trace.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    final void release() {
        retryCount = 0;
        // Makes release idempotent: later calls only reset retryCount.
        if(!released) {
            released = true;

            if(controlsView!=null) {
                rootView.removeView(controlsView);
                controlsView = null;
            }

            if(callbacks!=null) {
                callbacks.onRelease();
            }
        }
    }

    final void enterImmersiveMode() {
        fullScreen = true;
        Activity activity = getActivity();
        if (activity != null) {
            // Hides the status and navigation bars; IMMERSIVE_STICKY lets a swipe show them
            // briefly without leaving the mode.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    final void exitImmersiveMode() {
        fullScreen = false;
        Activity activity = getActivity();
        if (activity != null) {
            // SYSTEM_UI_FLAG_VISIBLE (0) clears the immersive flags so both bars return.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    static void resetRetries(PKPlayerFragment fragment) {
        fragment.retryCount = 0;
    }

    static void prepareControls(PKPlayerFragment fragment) {
        fragment.enableControls();
    }

    static void handleCuePoints(PKPlayerFragment fragment, List<CuePoint> cuePoints) {
        fragment.notifyCuePointsChanged(cuePoints);
    }

    // Playback does not go on while an HDMI display is connected: it is stopped and the error shown
    static void pauseForHdmi(PKPlayerFragment fragment) {
        // The dialog is posted only while the activity exists and is not finishing.
        Activity activity = fragment.getActivity();
        if (activity != null && !activity.isFinishing()) {
            fragment.postToUi(new HdmiErrorDialogRunnable(fragment, activity));
        }
    }

    static void onPlaybackTimedOut(PKPlayerFragment fragment) {
        fragment.onPlaybackTimeout();
    }

    // A heartbeat that went through ends a run of failures
    static void handleOpenVideoSuccess(PKPlayerFragment fragment) {
        // Clearing the count means the failure limit applies to consecutive errors only.
        fragment.heartbeatFailures = 0;
    }

    static void handleOpenVideoFailure(PKPlayerFragment fragment, OpenVideoResult<OpenVideoResponse> result) {
        // Wraps the failed result so it goes through the same handling as other Open Video errors.
        fragment.onOpenVideoError(new OpenVideoError(result));
    }

    public final void setCuePointTracker(CuePointTracker cuePointTracker) {
        this.cuePointTracker = cuePointTracker;
        // The tracker must not be null, since its listener is set here; its marker changes then
        // reach the fragment through cuePointListener.
        cuePointTracker.setListener(cuePointListener);
    }

    // ---------------------------------------------------------------- Package level methods
    public final void pausePlayback(boolean clearResumePoint) {

        // Clearing the resume point does not depend on the player state, so it happens even when
        // nothing is playing.
        if(clearResumePoint) {
            lastPlayPosition = -1;
        }

        // Only a playing player is paused. Hiding controlsShown also makes later heartbeats
        // enabled and keeps onPlaybackTimeout from acting.
        if(playing) {
            controlsShown = false;

            playerManager.pause();
            try{Thread.sleep(500);}catch (InterruptedException ex){ex.printStackTrace();}
        }
    }

    public final void resumeWithFullScreen(boolean fullScreen) {
        // Does nothing unless playback is under way; the layout switch and the resume happen
        // together.
        if(playing) {
            if(controlsView!=null) {
                controlsView.setFullScreen(fullScreen);
            }

            playerManager.resume();
            try{Thread.sleep(500);}catch (InterruptedException ex){ex.printStackTrace();}
        }
    }

    public final void autoResume() {
        // autoPlay is set even when nothing is playing, so the flag holds for later use.
        autoPlay = true;

        if(playing) {
            playerManager.resume();
            try{Thread.sleep(500);}catch (InterruptedException ex){ex.printStackTrace();}
        }
    }

    public final void close() {
        stopPlayback();
    }

    public final PKPlayerControlsView getControlsView() {
        return controlsView;
    }

    public final void setPlaybackListener(PlaybackControlsListener l) {
        this.callbacks = l;
    }

    public final void sendHeartbeat(long track) {

        // Stores the timestamp given by the caller, such as System.currentTimeMillis() from the
        // login callback.
        lastHeartbeat = track;

        if(heartbeat != null) {
            // The heartbeat is marked enabled only while controlsShown is false.
            heartbeat.setEnabled(!controlsShown);
            String accessToken = SignInManager.getInstance().getAccessToken();
            HeartbeatRequest heartbeatRequest = new HeartbeatRequest(heartbeat
                    ,accessToken);

            // Each heartbeat carries the access token current at send time; OpenVideoCallback
            // receives the result for this fragment.
            RequestExecutor.execute(heartbeatRequest, new OpenVideoCallback(this));

        }

    }
}
