/*
 * Shows the account settings headers and gates them behind a password check when the stored
 * credentials are remembered. The passwordConfirmed flag is restored from saved state or from the
 * launching intent. It is set by the sign-in and prompt listeners and checked before each header
 * click. An unconfirmed click either passes at once or waits for PasswordPromptDialog, after which
 * ListItemDialogListener replays it.
 */
package com.ixletor.rogers.raptv.tabletsettings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.login.SignInManager;
import com.ixletor.rogers.raptv.common.ActivityHelper;
import com.ixletor.rogers.raptv.ui.dialog.PasswordPromptDialog;

import java.util.List;

/**
 * 
 * The account settings screen, shown with multi-pane layout. At the left will be a list of
 * settings; at the right of the tablet will be the settings details view.
 */
public class TabletMyAccountActivity extends PreferenceActivity {

    /**
     * Package-visible so the listeners in this package can set it. It is saved across recreation
     * under the key password_confirmation.
     */
    boolean passwordConfirmed ;
    
    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.myaccount_preference_headers, target);
        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setTitle(getString(R.string.label_account));
     
        ActivityHelper.setOrientation(this, 2);
        
        // Saved state wins over the intent extra. For example, after a rotation with true saved,
        // the intent is not read and no prompt appears.
        if( savedInstanceState !=null && savedInstanceState.containsKey("password_confirmation") ){
            passwordConfirmed = savedInstanceState.getBoolean("password_confirmation");
        }else{
        
           Bundle args = getIntent().getExtras();
           if(args !=null && args.containsKey("password_confirmation")){
           passwordConfirmed =args.getBoolean("password_confirmation");
           
           }
        } 
        // With no signed-in user, sign-in runs first and SignInCheckListener sets the flag or
        // finishes the activity. A signed-in user without remember-me counts as confirmed.
        if (!SignInManager.isSignedIn()) {
            SignInManager.signIn(this, new SignInCheckListener(this));
        } else {
           if(!SignInManager.getInstance().getCredentials().isRememberMe()){
              
               passwordConfirmed = true;
           }else if ( isMultiPane() && 
                !passwordConfirmed) {
            // The prompt at start is shown only in multi-pane mode; in single-pane mode the check
            // waits until a header is clicked.
            new PasswordPromptDialog(this, new PasswordDialogListener(this))
                    .show();
           }
        }
    }
    
   @Override
   public Intent onBuildStartFragmentIntent(String fragmentName, Bundle args,
           int titleRes, int shortTitleRes) {
    Intent intent= super.onBuildStartFragmentIntent(fragmentName, args, titleRes, shortTitleRes);
    // Every fragment intent built from a header carries password_confirmation as true, so an
    // activity started from it reads true in onCreate and skips the prompt.
    intent.putExtra("password_confirmation", true);
    return intent;
   }

    @Override
    protected void onListItemClick(ListView l, View v, final int position, final long id) {
       // For example, with remember-me on and the flag false, the click is held and only replayed
       // once the prompt succeeds.
       if(passwordConfirmed){
           super.onListItemClick(l, v, position, id);
       }
       else if(!SignInManager.getInstance().getCredentials().isRememberMe()){
          passwordConfirmed = true;
          performListItemClick(l, v, position, id);
       }
           else {
            new PasswordPromptDialog(this, new ListItemDialogListener(this, l, v, position, id))
                    .show();
        }

    }

    /**
     * Calls the superclass handler directly, bypassing the password check, so
     * ListItemDialogListener can replay a held click.
     */
    final void performListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }
 
    @Override
    protected void onResume() {
        super.onResume();
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayUseLogoEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setIcon(R.drawable.logo_normal);

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("password_confirmation", passwordConfirmed);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return true;
    }

   

}
