/*
 * Lets the user pick a playback timeout from four choices stored in AppConfiguration. On creation,
 * the saved value decides which check box is visible. Each tap on an option container writes its
 * value to the configuration and then redraws the check marks through updateTimeoutSelection. The
 * values written in onClick must match the cases in updateTimeoutSelection, or the stored choice
 * shows no check mark.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import android.os.Bundle;
import android.view.View;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.configuration.AppConfiguration;
import com.ixletor.rogers.raptv.debug.AppLogger;

public class VideoPlaybackOptionsActivity extends BaseSettingsActivity
implements View.OnClickListener
{
    @Override
    protected final PageViewEvent getPageViewEvent()
    {
        return PageViewEvent.VIDEO_PLAYBACK_OPTIONS;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The title and layout are set before any view lookups, since findViewById needs the
        // content view.
        setTitle(R.string.vidsettings);
        setContentView(R.layout.video_playback_options_activity);

        // Show the currently selected playback timeout
        AppConfiguration appConfiguration = AppConfiguration.getInstance();
        // A stored value that matches none of the four cases leaves every check box as the layout
        // defines it.
        int currentPreference = appConfiguration.getPlaybackTimeout();
        updateTimeoutSelection(currentPreference);

        // set click listeners for all the options buttons
        findViewById(R.id.timeout_none_container).setOnClickListener(this);
        findViewById(R.id.timeout_15min_container).setOnClickListener(this);
        findViewById(R.id.timeout_30min_container).setOnClickListener(this);
        findViewById(R.id.timeout_60min_container).setOnClickListener(this);
    }

    /**
     * Shows only the check box for the given value and hides the other three, then asks the chosen
     * option's container to redraw. Any other value changes nothing.
     */
    private void updateTimeoutSelection(int currentPreference){
        switch (currentPreference)
        {
        case 0:
            findViewById(R.id.check_box_none).setVisibility(View.VISIBLE);
            findViewById(R.id.check_box_15).setVisibility(View.INVISIBLE);
            findViewById(R.id.check_box_30).setVisibility(View.INVISIBLE);
            findViewById(R.id.check_box_60).setVisibility(View.INVISIBLE);
            findViewById(R.id.timeout_none_container).postInvalidate();
            break;
        case 900000:
            findViewById(R.id.check_box_15).setVisibility(View.VISIBLE);
            findViewById(R.id.check_box_none).setVisibility(View.INVISIBLE);
            findViewById(R.id.check_box_30).setVisibility(View.INVISIBLE);
            findViewById(R.id.check_box_60).setVisibility(View.INVISIBLE);
            findViewById(R.id.timeout_15min_container).postInvalidate();
            break;
        case 1800000:
            findViewById(R.id.check_box_30).setVisibility(View.VISIBLE);
            findViewById(R.id.check_box_none).setVisibility(View.INVISIBLE);
            findViewById(R.id.check_box_15).setVisibility(View.INVISIBLE);
            findViewById(R.id.check_box_60).setVisibility(View.INVISIBLE);
            findViewById(R.id.timeout_30min_container).postInvalidate();
            break;
        case 3600000:
            findViewById(R.id.check_box_60).setVisibility(View.VISIBLE);
            findViewById(R.id.check_box_none).setVisibility(View.INVISIBLE);
            findViewById(R.id.check_box_15).setVisibility(View.INVISIBLE);
            findViewById(R.id.check_box_30).setVisibility(View.INVISIBLE);
            findViewById(R.id.timeout_60min_container).postInvalidate();
            break;
        }
    }

    @Override
    public void onClick(View v)
    {
        // Each container id maps to one value, and the same value goes to both the configuration
        // and the display so they stay in step.
        switch(v.getId()){
        case R.id.timeout_none_container:
            // Writing the value before updating the view means the check mark only ever reflects a
            // value that is already stored.
            AppConfiguration.getInstance().setPlaybackTimeout(0);
            updateTimeoutSelection(0);
            break;
        case R.id.timeout_15min_container:
            AppConfiguration.getInstance().setPlaybackTimeout(900000);
            updateTimeoutSelection(900000);
            break;
        case R.id.timeout_30min_container:
            AppConfiguration.getInstance().setPlaybackTimeout(1800000);
            updateTimeoutSelection(1800000);
            break;
        case R.id.timeout_60min_container:
            AppConfiguration.getInstance().setPlaybackTimeout(3600000);
            updateTimeoutSelection(3600000);
            break;
        // Clicks from any other view change nothing apart from the AppLogger.d call.
        default:
            AppLogger.d();
        }
    }
}
