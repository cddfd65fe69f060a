/*
 * Asks the user for the SMS PIN sent to their phone, verifies it with the server and returns the
 * updated user profile to the caller. The profile JSON comes from saved state or the EXTRA_JSON
 * intent extra; its sidh, lang and pendingCtn fields drive the verify and resend requests, and
 * pendingCtn is the number shown to the user. Continue sends a verify request whose listener
 * finishes with RESULT_SUCCESS and the response JSON. The resend link opens RCResendPINDialog,
 * which either requests a new PIN or starts RCOnboardingActivity to change the number. Network
 * callbacks hide the progress overlay first, then check the connector's error code and after that
 * the server error code inside the JSON.
 */
package com.prilano.zeus;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity performs SMS Validation. 
 * 
 *
 */
public class RCSMSValidationActivity extends FragmentActivity {

    /**
     * PIN validation is cancelled.
     */
    public static final int RESULT_CANCELLED = 4;
    /**
     * PIN validation is success. The extra field of the intent will contain
     * the latest user's profile.
     */
    public static final int RESULT_SUCCESS = 2;

    /** 
     * PIN validation reached the maximum number of attempts.
     */
    public static final int RESULT_MAX_PIN_ATTEMPT = 8;
    
    /**
     * Identifies the onboarding launch so onActivityResult ignores results for any other request.
     */
    private static final int REQUEST_CODE_RE_ENTER_WIRELESS_NUMBER = 78;    
    /**
     * Key under which the current profile survives recreation, including a profile replaced after
     * re-entering the number.
     */
    private static final String BUNDLE_KEY_USERPROFILE = "profile";        
    
    /**
     * The user's profile in JSON format.
     */
    public static final String EXTRA_JSON = "zeus.intent.json";

    private ScrollView mScrollView;

    private RCEditBox mPin;
    private JSONObject mUserProfile;
    private RCProgressOverlay mProgress;
    private Button mBtContinue;
    private TextView mBtResendPIN;
    private String mPhoneNumber;
    
    /**
     * Handles the reply to a resend request; success only shows the resent notice and leaves the
     * PIN field as it was.
     */
    private RCRESTListener mResendPINListener = new RCRESTListener() {
        @Override
        public void onRESTRequestFinished(RCRESTConnector connector) {
            int status = connector.getHTTPStatus();
            JSONObject json = connector.getJSONObject();
            RCCode result = connector.getErrorCode();

            RCLog.logPublic("zeus.log.network", "sms_validate resend pin finished");
            RCLog.logPrivate("zeus.log.network", "status=" + status);
            RCLog.logPrivate("zeus.log.network", "json=" + json);

            // The overlay is hidden before any error dialog appears, so a failed request never
            // leaves the screen blocked.
            enableProgress(false);
            RCUIUtility.hideAllInlineMessageBoxes(RCSMSValidationActivity.this);
            
            // Every reply returns the form to its top, whatever the user had scrolled to.
            mScrollView.fullScroll(ScrollView.FOCUS_UP);
            
            getResources();
            
            // Two levels of error: result is the connector's own outcome, and only when it
            // succeeded is the body's error code parsed with RCError.parseError.
            if (result != RCCode.SUCCESS) {
                RCUIUtility.showError(RCSMSValidationActivity.this,
                        getSupportFragmentManager(),
                        result, status);
                // Only a connector-level failure marks the PIN box; a server-reported error just
                // shows the error.
                mPin.showWarning();
            } else {
                String errorCode = RCNetwork.getErrorCode(json);
                RCCode c = RCError.parseError(errorCode);
                if (c == RCCode.SUCCESS) {
                    showNotification();
                } else {
                    RCUIUtility.showError(RCSMSValidationActivity.this,
                            getSupportFragmentManager(),
                            c, status);
                }
            }
        }
    };
    
    /**
     * Handles the reply to a PIN check; on success the whole response body becomes the activity's
     * result.
     */
    private RCRESTListener mVerifyPINListener = new RCRESTListener() {
        @Override
        public void onRESTRequestFinished(RCRESTConnector connector) {
            getResources();
            int status = connector.getHTTPStatus();
            JSONObject json = connector.getJSONObject();
            RCCode result = connector.getErrorCode();
            
            RCLog.logPublic("zeus.log.network", "PIN verificaiton finished");
            RCLog.logPrivate("zeus.log.network", "status=" + status);
            RCLog.logPrivate("zeus.log.network", "json=" + json);
            
            enableProgress(false);
            RCUIUtility.hideAllInlineMessageBoxes(RCSMSValidationActivity.this);
            
            mScrollView.fullScroll(ScrollView.FOCUS_UP);

            if (result != RCCode.SUCCESS) {
                RCUIUtility.showError(RCSMSValidationActivity.this,
                        getSupportFragmentManager(),
                        result, status);
            } else {
                String errorCode = RCNetwork.getErrorCode(json);
                RCCode c = RCError.parseError(errorCode);
                if (c == RCCode.SUCCESS) {
                    Intent intent = new Intent();
                    // The full response JSON is returned as the profile under EXTRA_JSON, with
                    // result code 2.
                    intent.putExtra(EXTRA_JSON, json.toString());
                    setResult(RESULT_SUCCESS, intent);
                    finish();
                } else {
                    RCUIUtility.showError(RCSMSValidationActivity.this,
                            getSupportFragmentManager(),
                            c, status);
                }
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
        setContentView(RCResource.getLayoutID(RCSMSValidationActivity.this, "rc_activity_sms_validation"));        
        RCUIUtility.setupWindow(getWindow());
        RCUIUtility.setTitle(this, RCResource.getStringID(this, "rc_sms_pin"));
        
        // Saved state is read first, so a profile replaced in onActivityResult is kept across
        // recreation instead of the original intent extra.
        if (savedInstanceState != null) {
            // A missing or malformed saved entry is ignored and the intent extra is tried next.
            try {                
                mUserProfile = new JSONObject(savedInstanceState.getString(BUNDLE_KEY_USERPROFILE));
                mPhoneNumber = mUserProfile.getString("pendingCtn");
            } catch (Exception e) {
            }
        }
        
        Intent intent = getIntent();        
        // Used only when no saved profile was restored; if both sources fail, mUserProfile and
        // mPhoneNumber stay null.
        if (intent != null && mUserProfile == null) {           
            try {
                mUserProfile = new JSONObject(intent.getStringExtra(EXTRA_JSON));
                mPhoneNumber = mUserProfile.getString("pendingCtn");
            } catch (Exception e) {
            }
        }
        
        mScrollView = (ScrollView) findViewById(RCResource.getID(RCSMSValidationActivity.this, "rc_main_scrollview"));        
        mProgress = new RCProgressOverlay(RCSMSValidationActivity.this);
        
        mPin = (RCEditBox) findViewById(RCResource.getID(this, "rc_sms_pin"));
        mPin.setHint(RCResource.getStringID(this, "rc_sms_pin_validation"));
        mPin.setType(RCEditBoxType.PIN);
        mPin.setWarning(RCResource.getStringID(this, "rc_iw_invalid_pin"));        
        mPin.setTextChangeListener(new RCTextChangeListener(){
            @Override
            public void onTextChange(String newText) {
                updateContinueButton();
            }            
        });

        mBtResendPIN = (TextView) findViewById(RCResource.getID(this, "rc_sms_no_pin_received"));        
        mBtResendPIN.setMovementMethod(LinkMovementMethod.getInstance());
        // The underline is added with a paint flag so the plain TextView reads as a link.
        mBtResendPIN.setPaintFlags(mBtResendPIN.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);        
        mBtResendPIN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {                
                // A fresh dialog is built on every tap with the current phone number, so it
                // reflects a number changed through onboarding.
                RCResendPINDialog dialog = new RCResendPINDialog();
                dialog.setPhoneNumber(mPhoneNumber);
                dialog.setResendPINListener(new RCResendPINDialogListener() {
                    @Override
                    public void onPINResend() {
                        // The previous resent notice is hidden before a new request starts.
                        RCUIUtility.hideSuccessBox(RCSMSValidationActivity.this);
                        try {
                            RCRESTConnector conn = new RCRESTConnector(
                                    RCNetwork.createRequestPINRequest(RCSMSValidationActivity.this,
                                            mUserProfile.getString("sidh"),
                                            mPhoneNumber,
                                            mUserProfile.getString("lang")));
                            conn.setRESTListener(mResendPINListener);
                            conn.connect();
                            // The overlay is shown only after the request starts; a profile
                            // without sidh or lang throws before connect, so nothing is sent and
                            // no overlay appears.
                            enableProgress(true);
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onReEnterWirelessNumber() {                        
                        Intent intent = new Intent(RCSMSValidationActivity.this, RCOnboardingActivity.class);
                        intent.putExtra(EXTRA_JSON, mUserProfile.toString());
                        // The onboarding screen receives the current profile and its reply is
                        // handled in onActivityResult.
                        startActivityForResult(intent, REQUEST_CODE_RE_ENTER_WIRELESS_NUMBER);
                    }
                });
                dialog.show(getSupportFragmentManager(), null);
            }
        });
        
        mBtContinue = (Button) findViewById(RCResource.getID(this, "rc_sms_button_continue"));        
        mBtContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PIN is checked again on tap; an invalid one shows the warning and focuses
                // the field instead of sending a request.
                if(!mPin.validate()) {                    
                    mPin.showWarning();
                    mPin.requestFocus();
                } else {
                    try {
                        RCRESTConnector conn = new RCRESTConnector(
                                RCNetwork.createVerifyPINRequest(RCSMSValidationActivity.this, 
                                        mUserProfile.getString("sidh"), 
                                        mPin.getText().toString()));
                        conn.setRESTListener(mVerifyPINListener);
                        conn.connect();
                        enableProgress(true);
                    } catch (JSONException e) {
                    }
                }
            }
        });  
        
        Button btCancel = (Button) findViewById(RCResource.getID(this, "rc_button_cancel"));
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns RESULT_CANCELLED (4) with no intent, while the back key returns
                // the same code with an empty intent.
                setResult(RESULT_CANCELLED);
                finish();
            }
        });
        
        // The screen starts with no overlay and no inline messages.
        enableProgress(false);
        RCUIUtility.hideAllInlineMessageBoxes(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The button state is recomputed on every resume, so it matches whatever text the PIN box
        // holds at that point.
        updateContinueButton();
    }
    
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELLED, intent);
        finish();
    }
    
    private void enableProgress (boolean bEnabled) {
        if (bEnabled) {
            mProgress.show();
        } else {
            mProgress.hide();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_RE_ENTER_WIRELESS_NUMBER) {
            // The onboarding result is compared with this class's RESULT_SUCCESS value 2; any
            // other code keeps the current profile and number.
            if (resultCode == RESULT_SUCCESS){                
                try {
                    RCUIUtility.hideAllInlineMessageBoxes(RCSMSValidationActivity.this);
                    // The new profile replaces the old one and its pendingCtn becomes the number
                    // for later resends; JSON that fails to parse leaves both unchanged.
                    mUserProfile = new JSONObject(data.getStringExtra(EXTRA_JSON));
                    mPhoneNumber = mUserProfile.getString("pendingCtn");
                    showNotification();
                } catch (JSONException e) {
                }
            }
        }
    }
    

    private void showNotification() {
        try {
            // A screen without a success box throws RCNoMessageBoxException, which is ignored so
            // the notice is simply not shown.
            RCUIUtility.showSuccessBox(
                    this, 
                    RCResource.getStringID(this, "rc_pin_code_resent"));
        } catch (RCNoMessageBoxException e) {
        }        
    }
    
    protected void updateContinueButton() {        
        // The button is enabled only when the PIN box exists and its content passes validate.
        if(mPin == null || !mPin.validate()) {
            RCUIUtility.setButtonEnabled(mBtContinue, false);
        } else {
            RCUIUtility.setButtonEnabled(mBtContinue, true);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved until a profile has been loaded, so a later restore falls back to the
        // intent extra.
        if (mUserProfile != null) {
            outState.putString(BUNDLE_KEY_USERPROFILE, mUserProfile.toString());
        }
    }
}
