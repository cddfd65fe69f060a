package com.ixletor.rogers.raptv.vstb;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletor.rodo.R;

import java.util.Formatter;
import java.util.Locale;
import java.util.Timer;

/**
 * Player controls view
 *
 */
public class PKPlayerControlsView extends RelativeLayout {

    // ---------------------------------------------------------------- Private members
    PlayerControlsListener listener;

    /**
     * Replaced by each scheduleHide call and cancelled first, so at most one pending hide task
     * exists at a time.
     */
    private Timer hideTimer = null;
    private long hideDelay;

    /**
     * Set from outside via setControlsEnabled; the controls only become active once this and
     * durationKnown are both true.
     */
    private boolean controlsEnabled  = false;

    private boolean buffering        = false;
    /**
     * While true, playback time updates, max changes and enable changes leave the seek bars alone,
     * so a drag in progress is not overwritten.
     */
    boolean seekLocked       = false;
    private boolean fullScreen       = false;
    boolean controlsVisible  = false;
    private boolean durationKnown    = false;
    /**
     * Kept as an int in milliseconds because SeekBar progress and max are ints; zero means the
     * duration is unknown.
     */
    private int duration             = 0;

    /**
     * Holds the last system UI flags asked for in full screen, so the visibility listener can
     * compare against it.
     */
    int systemUiFlags       = 0;

    private RelativeLayout embeddedControls;
    private RelativeLayout fullscreenControls;

    private ProgressBar bufferingProgress;


    TextView fullscreenTimePlayed;
    private TextView fullscreenTimeDuration;

    private String unknownTimeText;

    private ImageView embeddedPlayButton;
    private ImageView embeddedFullscreenButton;
    private PKSeekBar embeddedSeekBar;

    private ImageView fullscreenRewindButton;
    private ImageView fullscreenPlayButton;
    private ImageView fullscreenEmbeddedButton;
    private PKSeekBar fullscreenSeekBar;

    // ---------------------------------------------------------------- Constructors and constructor like

    /**
     * Instantiate a PlayerControlsView using the given configuration
     */
    PKPlayerControlsView(Context context, ControlsTimeout config) {
        super(context);

        // The hide delay is read once here; changing the config afterwards has no effect on this
        // view.
        hideDelay = config.timeoutMillis;

        // Inflate the controls layout
        LayoutInflater.from(context).inflate(R.layout.pk_player_controls, this, true);

        // Get component references
        bufferingProgress = (ProgressBar)findViewById(R.id.buffering_progress);

        embeddedControls = (RelativeLayout)findViewById(R.id.embedded_controls);
        fullscreenControls = (RelativeLayout)findViewById(R.id.fullscreen_controls);

        // Embedded controls references
        embeddedPlayButton = (ImageView)findViewById(R.id.embedded_button_play);
        embeddedFullscreenButton = (ImageView)findViewById(R.id.embedded_button_to_fullscreen);

        // Set up the embedded seek bar
        embeddedSeekBar = new PKSeekBarBuilder().
                setMarkerType(PKSeekBarMarkerType.DOT).build(context);
        LinearLayout ll = (LinearLayout)findViewById(R.id.embedded_seekbar_container);
        // Both seek bars are built in code rather than inflated, so they are added to their layout
        // containers here.
        ll.addView(embeddedSeekBar, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        // Fullscreen controls references
        fullscreenTimePlayed = (TextView)findViewById(R.id.fullscreen_time_played);
        fullscreenTimeDuration = (TextView)findViewById(R.id.fullscreen_time_duration);

        // Set up the fullscreen seek bar
        fullscreenSeekBar = new PKSeekBarBuilder().
                setMarkerType(PKSeekBarMarkerType.DOT).build(context);
        ll = (LinearLayout)findViewById(R.id.fullscreen_seekbar_container);
        ll.addView(fullscreenSeekBar, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        fullscreenRewindButton = (ImageView)findViewById(R.id.fullscreen_button_rewind30s);
        fullscreenPlayButton = (ImageView)findViewById(R.id.fullscreen_button_play);
        fullscreenEmbeddedButton = (ImageView)findViewById(R.id.fullscreen_button_to_embedded);

        // Start with controls disabled
        embeddedPlayButton.setEnabled(false);
        // Everything starts disabled until setControlsEnabled(true) is called and a positive
        // duration has been set.
        embeddedSeekBar.setEnabled(false);

        fullscreenPlayButton.setEnabled(false);
        fullscreenRewindButton.setEnabled(false);
        fullscreenSeekBar.setEnabled(false);

        // Set up listener to handle touch events
        GestureDetector gd = new GestureDetector(getContext(), new ControlsGestureListener(this));
        setOnTouchListener(new ControlsTouchListener(this, gd));

        // Set up listener for hiding/showing the status bar when in fullscreen
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The system UI visibility listener exists only from API 14 on, so older devices skip
            // it.
            setOnSystemUiVisibilityChangeListener(new ControlsUiVisibilityListener(this));
        }

        // Set up button listeners
        PrevClickListener pcl = new PrevClickListener(this);
        // The same listener instance serves both play buttons, so embedded and full screen play
        // behave the same.
        embeddedPlayButton.setOnClickListener(pcl);
        fullscreenPlayButton.setOnClickListener(pcl);

        fullscreenRewindButton.setOnClickListener(new NextClickListener(this));
        embeddedFullscreenButton.setOnClickListener(new RewindClickListener(this));
        fullscreenEmbeddedButton.setOnClickListener(new ForwardClickListener(this));

        // Set up seek bar listener
        PlaybackSeekListener seeker = new PlaybackSeekListener(this);
        embeddedSeekBar.setOnSeekBarChangeListener(seeker);
        // One seek listener is shared by both bars, so a seek from either layout takes the same
        // path.
        fullscreenSeekBar.setOnSeekBarChangeListener(seeker);

        // Set up text for unknown time labels
        unknownTimeText = getResources().getString(R.string.label_unknown_time);
        // Both labels show the unknown time text until a time above zero or a duration is
        // reported.
        fullscreenTimePlayed.setText(unknownTimeText);
        fullscreenTimeDuration.setText(unknownTimeText);
    }

    // ---------------------------------------------------------------- Public methods

    /**
     * Set the {@link PlayerControlsListener} to be notified of controls actions.
     */
    public void setListener(PlayerControlsListener listener) {
        this.listener = listener;
    }

    /**
     * Enable or disable the playback controls.
     */
    public void setControlsEnabled(boolean enabled) {
        controlsEnabled = enabled;

        updateControls();
        // Enabling also restarts the auto hide countdown if the controls are currently visible.
        scheduleHide();
    }

    /**
     * Update the playback time displayed in the controls UI.
     * @param time The current playback time in milliseconds.
     */
    public void setPlayedTime(long time) {
        if(!seekLocked) {
            // The cast truncates times above Integer.MAX_VALUE milliseconds, about 24.8 days.
            int iTime = (int)time;

            // A time of zero or less leaves the labels and bars untouched.
            if((time > 0)) {
                fullscreenTimePlayed.setText(formatTime(time));

                // Progress past the known duration is ignored so the bars never run beyond their
                // max.
                if(iTime <= duration) {
                    embeddedSeekBar.setProgress(iTime);
                    fullscreenSeekBar.setProgress(iTime);

                }
            }
        }
    }

    /**
     * Update the controls with the total playback duration
     * @param time The time in milliseconds
     */
    public void setDuration(long time) {
        // Zero or negative means unknown: the duration label shows the unknown text and seeking
        // and rewind stay disabled.
        durationKnown = time > 0;
        if(durationKnown) {
            duration = (int)time;

            fullscreenTimeDuration.setText(formatTime(time));
            embeddedSeekBar.setDuration((int) time);
            fullscreenSeekBar.setDuration((int) time);
        } else {
            duration = 0;
            fullscreenTimeDuration.setText(unknownTimeText);
        }

        // Max is not changed mid drag, so the thumb position does not jump under the user's
        // finger.
        if(!seekLocked) {
            embeddedSeekBar.setMax(duration);
            fullscreenSeekBar.setMax(duration);
        }

        updateControls();
    }

    /**
     * Set whether or not the player is buffering.
     * @param buffering True if the player is buffering, else false.
     */
    public void setBuffering(boolean buffering) {
        this.buffering = buffering;
        updateControls();
    }


    /**
     * Set to play/pause (playing or paused)
     * @param playing true if playing, false if paused
     */
    public void setPlayPause(boolean playing) {
        Resources resources = getResources();

        if(playing) {
            embeddedPlayButton.setImageDrawable(resources.getDrawable(R.drawable.stateful_pause_btn_embed_screen));
            fullscreenPlayButton.setImageDrawable(resources.getDrawable(R.drawable.stateful_pause_btn_full_screen));
        } else {
            embeddedPlayButton.setImageDrawable(resources.getDrawable(R.drawable.stateful_play_btn_embed_screen));
            fullscreenPlayButton.setImageDrawable(resources.getDrawable(R.drawable.stateful_play_btn_full_screen));
        }
    }

    /**
     * Set whether or not a full screen layout should be shown.
     * @param fullScreen True if the full screen layout should be shown, else false.
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        updateControls();
    }

    // ---------------------------------------------------------------- Private (package) methods

    // Update the controls visibility
    final void updateControls() {
        // Buffering hides both control sets and shows only the spinner, whatever controlsVisible
        // says.
        if (buffering) {
            bufferingProgress.setVisibility(View.VISIBLE);
            embeddedControls.setVisibility(View.GONE);
            fullscreenControls.setVisibility(View.GONE);
        } else {
            int visibility = controlsVisible ? View.VISIBLE : View.GONE;

            if (fullScreen) {
                bufferingProgress.setVisibility(View.GONE);
                embeddedControls.setVisibility(View.GONE);
                fullscreenControls.setVisibility(visibility);
                // In full screen the status bar is dimmed with low profile when the controls hide,
                // and restored when they show.
                if(Build.VERSION.SDK_INT>=14) {
                    systemUiFlags = controlsVisible
                            ? View.SYSTEM_UI_FLAG_VISIBLE
                            : View.SYSTEM_UI_FLAG_LOW_PROFILE
                    ;
                    // Only changing the flags when they differ avoids firing the visibility
                    // listener again for no change.
                    if(getSystemUiVisibility()!=systemUiFlags) {
                        setSystemUiVisibility(systemUiFlags);
                    }
                }
            } else {
                if(Build.VERSION.SDK_INT>=14) {
                    // Leaving full screen always clears any system UI flags that were set earlier.
                    setSystemUiVisibility(0);
                }
                bufferingProgress.setVisibility(View.GONE);
                embeddedControls.setVisibility(visibility);
                fullscreenControls.setVisibility(View.GONE);
            }
        }

        // Set controls enabled
        boolean controlsActive = controlsEnabled && durationKnown;
        embeddedPlayButton.setEnabled(controlsEnabled);
        fullscreenPlayButton.setEnabled(controlsEnabled);
        fullscreenRewindButton.setEnabled(controlsActive);

        if (!seekLocked) {
            embeddedSeekBar.setEnabled(controlsActive);
            fullscreenSeekBar.setEnabled(controlsActive);
        }
    }

    // Schedule the controls to be hidden after the delay period
    final void scheduleHide() {
        cancelHide();
        // No hide is scheduled while buffering or when the controls are already hidden.
        if (!buffering && controlsVisible) {
            hideTimer = new Timer();
            // The Timer runs the task on its own thread, not the UI thread.
            hideTimer.schedule(new HideControlsTask(this), hideDelay);
        }
    }

    // A button click keeps the controls up for another full delay
    static void handleButtonClick(PKPlayerControlsView controls) {
        controls.scheduleHide();
    }

    // Cancel hide callbacks
    final void cancelHide() {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    // Formats milliseconds as "h:mm:ss", or "mm:ss" when under an hour
    static String formatTime(long milliseconds)
    {
        // just use seconds instead of millis
        long seconds = milliseconds / (long)1000;

        // Create the needed barebones variables
        Long remSeconds;
        Long remMinutes;
        Long hours;

        // Calc the difference between the passed value
        //  and the highest remainder from its value
        remSeconds = seconds % 60;
        remMinutes = seconds / 60;
        remMinutes = remMinutes % 60;
        hours      = seconds / 3600;

        // Text-format variables
        StringBuilder builder = new StringBuilder();
        Formatter     formatter = new Formatter(builder, Locale.getDefault());
        // For example 3,725,000 ms gives 3725 s, shown as 1:02:05; 65,000 ms gives 01:05.
        String nsecondsString = hours > 0
                ? formatter.format("%d:%02d:%02d", hours, remMinutes, remSeconds).toString()
                : formatter.format("%02d:%02d", remMinutes, remSeconds).toString()
                ;
        // The Formatter is closed each call, so a new one is made for every format.
        formatter.close();
        return nsecondsString;
    }

    public void setCuePoints(int[] timesInMillis) {
        fullscreenSeekBar.setCuePoints(timesInMillis);
        embeddedSeekBar.setCuePoints(timesInMillis);
    }

    /**
     * The controls stay shown until resetHideTimer or setControlsEnabled schedules a hide.
     */
    public final void showControls() {
        cancelHide();
        controlsVisible = true;
        updateControls();
    }

    public final void resetHideTimer() {
        scheduleHide();
    }

}
