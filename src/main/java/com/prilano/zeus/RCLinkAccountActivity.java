package com.prilano.zeus;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONObject;

/// Link CAN/CWN account activity
public class RCLinkAccountActivity extends FragmentActivity {
	/** User profile in JSON. */
	private JSONObject mUserProfile;
	/**
	 * Bundle key under which onSaveInstanceState stores the profile as a JSON string.
	 */
	public static final String BUNDLE_KEY_USERPROFILE = "zeus.profile";
	
	/** Introduction text to show to the top of Linking Account view. This should explain why the user should link the account. */
	public static final String EXTRA_INTRO = "zeus.intent.intro";
	
	/** Disable the Link By Number button. */ 
	public static final String EXTRA_DISABLE_LINK_BY_NUMBER = "zeus.intent.linknumber";
	
	/// Extra key for the JSON: the user profile on input, the link response on success.
	public static final String EXTRA_JSON = "zeus.intent.json";
	
	/// Extra key for the linked account number returned on success.
	public static final String EXTRA_ACCOUNT_NUMBER = "zeus.intent.account_number";
	
	// UI controls
	private RCEditBox mEditAccount;
	private RCEditBox mEditPostalCode;
	private Button mBtLink;
	private ScrollView mScrollView;
	private RCProgressOverlay mProgress;
	
	/// Result code for success.
	public static final int RESULT_SUCCESS = 2;
	
	/// Result code for cancelled.
	public static final int RESULT_CANCELLED = 4;
	
	/// Result code for requesting linking by phone number.
	public static final int RESULT_LINK_BY_NUMBER = 11;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Make this window without title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(RCResource.getLayoutID(this, "rc_activity_link_account"));
		
		// Set the window size based on the preference
		RCUIUtility.setupWindow(getWindow());
		
		// Set the title
		RCUIUtility.setTitle(this, RCResource.getStringID(this, "rc_la_title"));
		
		// Get user profile
		if (savedInstanceState != null) {
			try {
				mUserProfile = new JSONObject(savedInstanceState.getString(BUNDLE_KEY_USERPROFILE));
			} catch (Exception e) {				
			}
		}
		
		Intent intent = getIntent();
		if (intent != null) {
			try {
				// Runs after the saved-state restore, so a parsable intent extra replaces the
				// restored profile; if the extra is missing or unparsable the exception is
				// swallowed and the restored profile is kept.
				mUserProfile = new JSONObject(intent.getStringExtra(EXTRA_JSON));
			} catch (Exception e) {				
			}
			// Resource ID of the intro string; 0 means no intro was supplied and the layout's
			// default text is kept.
			int intro = intent.getIntExtra(EXTRA_INTRO, 0);
			if (intro != 0) {
				try {
					TextView textIntro = (TextView) findViewById(RCResource.getID(this, "rc_la_intro_text"));				
					textIntro.setText(intro);
				} catch (Resources.NotFoundException e) {
					// Text resource is supplied, but can't set
				}
			}
		}
		
		mScrollView = (ScrollView) findViewById(RCResource.getID(this, "rc_main_scrollview"));
		
		mProgress = new RCProgressOverlay(this);
		
		// Initially progress is not drawn
		enableProgressUI(false);
		
		// Hook up Bill info button
		ImageButton btInfo = (ImageButton) findViewById(RCResource.getID(this, "rc_bill_info_button"));
		btInfo.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				RCSampleBillDialog dialog = new RCSampleBillDialog();		  		  
	    		dialog.show(getSupportFragmentManager(), null);				
			}
		});
		
		mEditAccount = (RCEditBox) findViewById(RCResource.getID(this, "rc_edit_account"));		
		mEditAccount.setHint(RCResource.getStringID(this, "rc_la_hint_account"));
		mEditAccount.setType(RCEditBoxType.Account);
		mEditAccount.setWarning(RCResource.getStringID(this, "rc_iw_invalid_account"));
		mEditAccount.setTextChangeListener(new RCTextChangeListener() {
			@Override
			public void onTextChange(String text) {
				updateButton();				
			}			
		});
				
		mEditPostalCode = (RCEditBox) findViewById(RCResource.getID(this, "rc_edit_postal_code"));		
		mEditPostalCode.setHint(RCResource.getStringID(this, "rc_la_hint_postal_code"));		
		mEditPostalCode.setType(RCEditBoxType.PostalCode);
		mEditPostalCode.setWarning(RCResource.getStringID(this, "rc_iw_invalid_postal_code"));
		mEditPostalCode.setTextChangeListener(new RCTextChangeListener() {
			@Override
			public void onTextChange(String text) {
				updateButton();
			}			
		});		
		
		mBtLink = (Button) findViewById(RCResource.getID(this, "rc_button_link"));		
		mBtLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Check if two entry box are valid.
				if (mEditAccount.validate() == false) {
					mEditAccount.showWarning();
					mEditAccount.requestFocus();
				} else if (mEditPostalCode.validate() == false) {
					mEditPostalCode.showWarning();
					mEditPostalCode.requestFocus();
				} else {
					mEditAccount.hideWarning();
					mEditPostalCode.hideWarning();
					
					try {
						// Send link account request
						RCRESTConnector conn = new RCRESTConnector(
							RCNetwork.createLinkAccountRequest(RCLinkAccountActivity.this, mUserProfile.getString("sidh"), mEditAccount.getText(), mEditPostalCode.getText(), null));
						// The listener is attached before connect() so the finish callback cannot
						// be missed.
						conn.setRESTListener(mLinkAccountListener);
						conn.connect();
						
						// Enable progress UI
						enableProgressUI(true);
					} catch (Exception e) {
					}
				}
			}			
		});
		
		// Link by number button
		Button btLinkByNumber = (Button) findViewById(RCResource.getID(this, "rc_button_link_number"));
		btLinkByNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close this activity and request linking by number
				setResult(RESULT_LINK_BY_NUMBER);
				finish();
			}			
		});
		
		// If link by number is disabled, hide the section
		boolean bDisableLinkByNumber = intent.getBooleanExtra(EXTRA_DISABLE_LINK_BY_NUMBER, false);
		View linkByCtnSection = findViewById(RCResource.getID(this, "rc_link_by_number_section"));
		if (bDisableLinkByNumber) {
			linkByCtnSection.setVisibility(View.GONE);
		} else {
			linkByCtnSection.setVisibility(View.VISIBLE);
		}		
		
		Button btCancel = (Button) findViewById(RCResource.getID(this, "rc_button_cancel"));
		btCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close this activity and cancel
				setResult(RESULT_CANCELLED);
				finish();
			}			
		});		
		
		// Cleanup
		updateButton();
		// Hides any inline message boxes from the layout until a request reports a result.
		RCUIUtility.hideAllInlineMessageBoxes(this);
	}
	
	@Override
	public void onBackPressed() {
		// Close this activity as canceled
		Intent intent = new Intent();		 
        // An empty intent is passed so the caller receives a non-null data intent on cancel.
        setResult(RESULT_CANCELLED, intent);
        finish();
	}
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	
    	// Store the user profile.
		if (mUserProfile != null) {
			// Only a non-null profile is stored; onCreate then finds no key and leaves the profile
			// null.
			outState.putString(BUNDLE_KEY_USERPROFILE, mUserProfile.toString());
		}
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	
    	// Disable progress bar as activity is going background
    	enableProgressUI(false);
    }
    
    /// Enable progress UI.
    /// @param bEnabled If to show progress UI, set to true. Otherwise set to false.
    private void enableProgressUI(boolean bEnabled) {
    	// mProgress might not have been created yet.
    	if (mProgress != null) {    		
	    	if (bEnabled) {
	    		mProgress.show();
	    	} else {
	    		mProgress.hide();
	    	}
    	}
    }
    
    /// Enable or disable button according to the entry fields' contents.
    private void updateButton() {
    	String strAccount = mEditAccount.getText().toString();
    	String strPostalCode = mEditPostalCode.getText().toString();    	    	
    	// Only non-emptiness is checked here; the format checks happen in validate() on click.
    	if (strAccount.isEmpty() == false && strPostalCode.isEmpty() == false) {
    		// Both entries are filled. Enable link button
    		RCUIUtility.setButtonEnabled(mBtLink, true);
    	} else {
    		// At least one entry is empty. Disable link button
    		RCUIUtility.setButtonEnabled(mBtLink, false);
    	}
    }
    
    /// Get user profile
    /// @return User profile in JSON.
    public JSONObject getUserProfile() {
    	return mUserProfile;
    }
    			
	/// Listener for link account REST call.
	private RCRESTListener mLinkAccountListener = new RCRESTListener() {
		@Override
		public void onRESTRequestFinished(RCRESTConnector request) {
			int status = request.getHTTPStatus();			
			RCCode result = request.getErrorCode();
			JSONObject json = request.getJSONObject();
			
			Resources res = getResources();
			
			RCLog.logPublic(RCLog.TAG_NETWORK, "link account request finished");
			RCLog.logPrivate(RCLog.TAG_NETWORK, "status=" + status);
			RCLog.logPrivate(RCLog.TAG_NETWORK, "json=" + json);			
			
			RCUIUtility.hideAllInlineMessageBoxes(RCLinkAccountActivity.this);
			
			// Hide field errors
			mEditPostalCode.hideWarning();
			
			// Scroll to the top
	    	mScrollView.fullScroll(ScrollView.FOCUS_UP);
			
			// A transport-level failure is reported before the response body is examined for a
			// server error code.
			if (result != RCCode.SUCCESS) {
				RCUIUtility.showError(RCLinkAccountActivity.this, getSupportFragmentManager(), result, status);
			} else {				
				// Even with a successful transfer, the server can report a failure inside the
				// JSON, which is mapped to a field warning or a generic error.
				String errorCode = RCNetwork.getErrorCode(json);
				RCCode resultProfile = RCError.parseError(errorCode);
				if (resultProfile == RCCode.SUCCESS) {
					// Linking succeeded
					Intent intent = new Intent();
					intent.putExtra(EXTRA_JSON, json.toString());
					// The caller receives both the raw link response and the account number
					// exactly as typed.
					intent.putExtra(EXTRA_ACCOUNT_NUMBER, mEditAccount.getText());
			        setResult(RESULT_SUCCESS, intent);
			        finish();
				} else if (resultProfile == RCCode.ERROR_LINK_ACCOUNT_INVALID_ACCOUNT) {
					// Show field error
					mEditAccount.showWarning();
					mEditAccount.requestFocus();
				} else if (resultProfile == RCCode.ERROR_LINK_ACCOUNT_INVALID_POSTAL_CODE) {
					// Show field error
					mEditPostalCode.showWarning();
					mEditPostalCode.requestFocus();
				} else {
					// error
					RCUIUtility.showError(RCLinkAccountActivity.this, getSupportFragmentManager(), resultProfile, status);
				}
			}
			
			// Clean-up
			enableProgressUI(false);
		}
	};
}
