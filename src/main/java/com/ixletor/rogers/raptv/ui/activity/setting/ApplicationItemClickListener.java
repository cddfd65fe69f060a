/*
 * Routes taps in the application settings list to a screen by row position: row 0 opens the video
 * playback options and row 1 opens the language settings.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class ApplicationItemClickListener implements AdapterView.OnItemClickListener
{
	final PreferenceActivity activity;
	
	ApplicationItemClickListener(PreferenceActivity activity) { this.activity = activity; }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int index, long id)
    {
        Intent mIntent = null;
        // These positions must match the order in which addApplicationItems inserts the cards. Any
        // other index does nothing.
        switch (index)
        {
        case 0:
            mIntent = new Intent(activity, VideoPlaybackOptionsActivity.class);
            activity.startActivity(mIntent);
            break;
        case 1:
            mIntent = new Intent(activity, LanguageSettings.class);
            activity.startActivity(mIntent);
            break;

        }
    }
}
