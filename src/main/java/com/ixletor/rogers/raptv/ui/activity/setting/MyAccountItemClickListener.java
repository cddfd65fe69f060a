/*
 * Guards the account screens behind sign-in and, for remembered credentials, a password prompt. A
 * tap picks the target activity by row position. A signed-out user is sent through sign-in with a
 * callback that holds the intent. A signed-in user either goes straight to the screen or first
 * sees the password prompt. The activity's passwordConfirmed flag, once true, lets later taps skip
 * the prompt.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ixletor.rogers.raptv.application.login.SignInManager;
import com.ixletor.rogers.raptv.ui.dialog.PasswordPromptDialog;

final class MyAccountItemClickListener implements AdapterView.OnItemClickListener
{
    private final PreferenceActivity activity;
    
    MyAccountItemClickListener(PreferenceActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int index, long id)
    {
        Intent mIntent = null;
        PasswordPromptDialog dialog = null;
        PreferenceDialogCallback dialogCallback = null;
        
        // Rows 0 to 2 match the order in which addMyAccountItems inserts the cards. Any other
        // index leaves the intent null and nothing happens.
        switch (index)
        {
        case 0:
            mIntent = new Intent(activity, MyRentalsActivity.class);
            break;
        case 1:
            mIntent = new Intent(activity, MyPersonalInfoActivity.class);
            break;
        case 2:
            mIntent = new Intent(activity, MyRogersActivity.class);
            break;
        }
        
        if(mIntent != null)
        {
            if(SignInManager.isSignedIn())
            {
                
                // Only remembered credentials lead to the prompt. Otherwise the flag is set as
                // well, so later taps also go straight through.
                if(!SignInManager.getInstance().getCredentials().isRememberMe())
                {
                    activity.passwordConfirmed = true;
                    activity.startActivity(mIntent);
                }
                else if(activity.passwordConfirmed)
                {
                    activity.startActivity(mIntent);
                }
                else
                {
                    dialogCallback = new PreferenceDialogCallback(activity,mIntent);
                    dialog = new PasswordPromptDialog(activity,dialogCallback);
                    dialog.show();
                }
            }
            else
            {
                SignInManager.signIn(activity, new PreferenceIntentCallback(activity,mIntent));
            }
        }
        
    }
}
