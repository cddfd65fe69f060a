/*
 * Routes taps in the About list by row position. Rows 0 to 2 open the about, help and FAQ
 * activities. Row 3 opens the session's live chat URL in whatever app handles an ACTION_VIEW
 * intent for it.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.ixletor.rogers.raptv.application.login.SignInManager;

import org.apache.commons.lang3.StringUtils;

/**
 * Item's click listener for About settings activity
 */
final class PreferenceItemClickListener implements AdapterView.OnItemClickListener
{
    final PreferenceActivity activity;
    
    PreferenceItemClickListener(PreferenceActivity activity) { this.activity = activity; }
	
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int index, long id)
    {

        Intent mIntent =null ;
        switch(index){
        /**
         * Start about application activity
         */
        case 0 :
            mIntent = new Intent (activity, AboutApplicationActivity.class);
            activity.startActivity(mIntent);
            break;
        /**
         * start help activity
         */
        case 1 :
            mIntent = new Intent (activity, HelpActivity.class);
            activity.startActivity(mIntent);
            break;
        case 2:
            mIntent = new Intent (activity, FaqActivity.class);
            activity.startActivity(mIntent);
            break;

        case 3:
            // The URL is read at tap time, and a null or empty one makes the tap do nothing.
            String uri = SignInManager.getSession().getLiveChatUrl();
            if (!StringUtils.isEmpty(uri))
            {
                // Any exception while parsing the URI or starting the activity, such as there
                // being no app able to view it, is caught, and the tap then has no effect.
                try
                {
                    final Uri myUri = Uri.parse(uri);
                    mIntent = new Intent(Intent.ACTION_VIEW, myUri);
                    activity.startActivity(mIntent);
                }
                catch (Exception ex)
                {
                   //NOOP
                }
            }
            break;
        }
    }
}
