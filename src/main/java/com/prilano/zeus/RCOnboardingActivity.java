/*
 * Collects a phone number, has the user confirm it in a dialog, and asks the server to send a PIN
 * to it. On success it returns the server's JSON reply to the calling activity. The user profile
 * arrives as a JSON string in the starting intent, supplies the "sidh" and "lang" values for the
 * request, and is kept in the instance state across recreation. The continue button sends the
 * request through RCRESTConnector and shows the progress overlay; the shared listener hides the
 * overlay and either reports an error or finishes. Every exit finishes the activity with one of
 * the public result codes.
 */
package com.prilano.zeus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONObject;

public class RCOnboardingActivity extends FragmentActivity {

    /**
     * Key under which onSaveInstanceState stores the profile JSON as a string and onCreate reads
     * it back.
     */
    private static final String 
            BUNDLE_KEY_USERPROFILE = "profile";
    
    /**
     * EXTRA_JSON carries the profile into this activity and the server reply out of it.
     * EXTRA_INTRO is an optional string resource ID that replaces the intro text; 0 keeps the
     * layout's own text.
     */
    public static final String
            EXTRA_JSON  = "zeus.intent.json",
            EXTRA_INTRO = "zeus.intent.intro";
    
    /**
     * Result codes the caller must check. Only success comes with EXTRA_JSON holding the reply;
     * back and the cancel button both give RESULT_CANCELLED.
     */
    public static final int
            RESULT_CANCELLED        = 4,
            RESULT_SUCCESS          = 2,
            RESULT_LINK_BY_ACCOUNT  = 10;
    
    private RCEditBox                    
            mEditNumber;
    private RCProgressOverlay
            mProgress;
    private ScrollView
            mScrollView;
    private Button
            mBtLink;
    /**
     * Profile parsed from the intent or from saved state. It stays null if neither parses, and
     * then the PIN request below throws and is dropped.
     */
    private JSONObject                   
            mUserProfile;

    
    /**
     * Runs on the main thread once the PIN request ends, and errors come in two layers. The
     * connector's code is SUCCESS only for HTTP 200 with a parseable JSON body, and that body
     * carries its own application code. Only when both are SUCCESS does the activity return the
     * reply and finish; otherwise it shows the error and stays open.
     */
    private RCRESTListener mRequestPINListener = new RCRESTListener() {
        
        @Override
        public void onRESTRequestFinished(RCRESTConnector rest) {
            
            int         status  = rest.getHTTPStatus();
            RCCode      code    = rest.getErrorCode();
            JSONObject  json    = rest.getJSONObject();
            
            RCLog.logPublic("zeus.log.network", "Onboarding: request PIN finished");
            RCLog.logPrivate("zeus.log.network", "status=" + status);
            RCLog.logPrivate("zeus.log.network", "json=" + json);
            
            // disable UI
            enableProgressUI(false);

            // hide inline error message boxes
            RCUIUtility.hideAllInlineMessageBoxes(RCOnboardingActivity.this);
            
            // scroll to show all top details
            mScrollView.fullScroll(ScrollView.FOCUS_UP);

            getResources();

            // check for error
            if (code != RCCode.SUCCESS)
                RCUIUtility.showError(RCOnboardingActivity.this, getSupportFragmentManager(), code, status);
            else {

                // The body's own error code; an HTTP 200 reply can still report a failure here.
                String  szCode = RCNetwork.getErrorCode(json);
                RCCode  rcCode = RCError.parseError(szCode);  

                if (rcCode == RCCode.SUCCESS) {
                    
                    Intent intent = new Intent();
                    // The reply goes back as a string because an Intent cannot carry a JSONObject
                    // directly.
                    intent.putExtra(EXTRA_JSON, json.toString());
                    setResult(RESULT_SUCCESS, intent);
                    finish();
                }
                else {
                    RCUIUtility.showError(RCOnboardingActivity.this, getSupportFragmentManager(), rcCode, status);
                    // For an unknown account the number is cleared so the user can type a
                    // different one.
                    if (rcCode == RCCode.ERROR_ACCOUNT_DOES_NOT_EXIST) {
                        mEditNumber.setText("");
                    }
                }
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        // no title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(RCResource.getLayoutID(this, "rc_activity_onboarding"));

        // setup window
        RCUIUtility.setupWindow(getWindow());

        // setup title
        RCUIUtility.setTitle(this, RCResource.getStringID(this, "rc_la_title"));
            
        // unpack state
        if (savedInstanceState != null)
            try {
                // A saved profile is read first, but the intent's profile parsed below replaces it
                // whenever that parses, since a recreated activity gets the same intent.
                mUserProfile = new JSONObject(savedInstanceState.getString(BUNDLE_KEY_USERPROFILE));
            }
            catch (Exception ex) {}
        
        // get user profile
        Intent intent = getIntent();
        if (intent != null) {
            
            try {
                // Parse failures are ignored, so mUserProfile keeps any saved value or stays null.
                mUserProfile = new JSONObject(intent.getStringExtra(EXTRA_JSON));
            }
            catch (Exception ex) {}
            
            // update the intro text
            int resIntro = intent.getIntExtra(EXTRA_INTRO, 0);
            if (resIntro != 0) {
                TextView text = (TextView)findViewById(RCResource.getID(this, "rc_ob_intro_text"));
                text.setText(resIntro);
            }
        }

        // get top scrollview
        mScrollView = (ScrollView)findViewById(RCResource.getID(this, "rc_main_scrollview"));

        // progress ui for sending phone
        mProgress = new RCProgressOverlay(this);
        enableProgressUI(false);

        // phone number field
        mEditNumber = (RCEditBox)findViewById(RCResource.getID(this, "rc_edit_number"));
        mEditNumber.setHint(RCResource.getStringID(this, "rc_linkctn_hint_number"));
        mEditNumber.setType(RCEditBoxType.PhoneNumber);
        mEditNumber.setWarning(RCResource.getStringID(this, "rc_iw_invalid_phone_number"));
        // Each edit only re-checks whether the button is enabled; full validation waits for the
        // click.
        mEditNumber.setTextChangeListener(new RCTextChangeListener(){
            @Override public void onTextChange(String szNewValue) {
                updateButton();
            }
        });
        
        // "continue" button
        mBtLink = (Button)findViewById(RCResource.getID(this, "rc_button_link"));
        // Validates the number, strips it to digits, and lets the user confirm it in
        // RCVerifyPhoneDialog. The request is sent only from the dialog's callback.
        mBtLink.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // check phone number
                if (!mEditNumber.validate()) {
                    
                    mEditNumber.showWarning();
                    mEditNumber.requestFocus();
                    return;
                }
                
                // get phone number
                String szNumber = RCUIUtility.stripNonDigit(mEditNumber.getText());
                
                // show verify phone dialog
                RCVerifyPhoneDialog dialog = new RCVerifyPhoneDialog();
                // The dialog receives the digits-only number, and the request below uses whatever
                // number the dialog reports back.
                dialog.setPhoneNumber(szNumber);
                dialog.setVerifyPhoneListener(new RCVerifyPhoneDialogListener() {
                    
                    @Override
                    public void onPhoneVerified(String szPhoneNumber) {
                        
                        // Any failure while building or starting the request, such as a missing
                        // "sidh" or "lang" key or a null profile, is swallowed. In that case no
                        // request goes out and the progress overlay is never shown.
                        try {
                            // request PIN
                            RCRESTConnector rest = new RCRESTConnector(
                                                       RCNetwork.createRequestPINRequest(
                                                           RCOnboardingActivity.this,  
                                                           mUserProfile.getString("sidh"),
                                                           szPhoneNumber, 
                                                           mUserProfile.getString("lang")
                                                       )
                                                   );
                            // The shared listener receives the result on the main thread after the
                            // background task ends.
                            rest.setRESTListener(mRequestPINListener);
                            rest.connect();

                            // disable the UI and wait for the result
                            enableProgressUI(true);
                        }
                        catch (Exception ex) {}
                    }
                });
                dialog.show(getSupportFragmentManager(), null);
            }
        });
        
        // "link to existing account" button
        Button btLinkAccount = (Button)findViewById(RCResource.getID(this, "rc_button_link_account"));
        btLinkAccount.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {

                // Finishes with RESULT_LINK_BY_ACCOUNT and no intent data.
                setResult(RESULT_LINK_BY_ACCOUNT);
                finish();
            }
        });

        // "cancel" button
        Button btCancel = (Button)findViewById(RCResource.getID(this, "rc_button_cancel"));
        btCancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {

                setResult(RESULT_CANCELLED);
                finish();
            }
        });

        // finished
        updateButton();
        
        // hide inline error message boxes
        RCUIUtility.hideAllInlineMessageBoxes(this);
    }
    
    /**
     * Back gives the same result code as the cancel button, but with an empty intent instead of
     * none.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent();
        setResult(RESULT_CANCELLED, intent);
        finish();
    }
    
    @Override
    public void onSaveInstanceState(Bundle bundle) {
    
        super.onSaveInstanceState(bundle);
        
        // Only a parsed profile is saved; otherwise the restore in onCreate finds nothing and ends
        // in its catch.
        if (mUserProfile != null)
            bundle.putString(BUNDLE_KEY_USERPROFILE, mUserProfile.toString());
    }
    
    @Override
    public void onPause() {
        
        super.onPause();
        
        // Removes the overlay window when the activity leaves the foreground. A request still in
        // flight will later call the listener, which hides the overlay again and handles the
        // result.
        enableProgressUI(false);
    }
    
    private void enableProgressUI(boolean bEnabled) {
        
        // The null check covers any call made before the overlay is constructed in onCreate.
        if (mProgress != null) {
            
            if (bEnabled)   mProgress.show();
            else            mProgress.hide();
        }
    }
    
    /**
     * Enables continue for any non-empty text, even an invalid number; the click handler then
     * shows the warning.
     */
    private void updateButton() {
        
        String  szNumber = mEditNumber.getText().toString();
        if (szNumber.isEmpty())
            RCUIUtility.setButtonEnabled(mBtLink, false);
        else
            RCUIUtility.setButtonEnabled(mBtLink, true);
    }
}
