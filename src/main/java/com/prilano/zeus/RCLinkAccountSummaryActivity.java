package com.prilano.zeus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/// Link CAN/CWN account summary activity
public class RCLinkAccountSummaryActivity extends FragmentActivity {
	/// Key for saving/restoring instance
	private static final String BUNDLE_KEY_ACCOUNT_NUMBER = "zeus.account";
	
	/// Input key for supplying the account number.
	public static final String EXTRA_ACCOUNT_NUMBER = "zeus.intent.account_number";
	
	/// Account number
	private String mAccountNumber;
	
	// UI controls
	private TextView mTextAccountNumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Make this window without title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(RCResource.getLayoutID(this, "rc_activity_link_account_summary"));
		
		// Set the window size based on the preference
		RCUIUtility.setupWindow(getWindow());
		
		// Set the title
		RCUIUtility.setTitle(this, RCResource.getStringID(this, "rc_account_summary_title"));
		
		// Restore states
		if (savedInstanceState != null) {
			// Overwritten below by the intent extra whenever an intent exists, so the saved value
			// matters only without one.
			mAccountNumber = savedInstanceState.getString(BUNDLE_KEY_ACCOUNT_NUMBER);
		}
		
		// Get required information from the calling activity's intent
		Intent intent = getIntent();
		if (intent != null) {
			mAccountNumber = intent.getStringExtra(EXTRA_ACCOUNT_NUMBER);
		}
		
		// Hook up fields
		mTextAccountNumber = (TextView) findViewById(RCResource.getID(this, "rc_account_number"));
		
		// Done button
		Button btDone = (Button) findViewById(RCResource.getID(this, "rc_button_done"));		
		btDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close this activity as success
				setResult(RCLinkAccountActivity.RESULT_SUCCESS);
				finish();
			}			
		});
		
		// Link another button
		Button btLink = (Button) findViewById(RCResource.getID(this, "rc_button_link_another"));		
		btLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close this activity and request linking another account
				setResult(10);
				// Result code 10 asks the caller to start linking another account; it is distinct
				// from the link activity's codes 2, 4 and 11.
				finish();
			}			
		});
	}	

	@Override
	protected void onResume() {
		super.onResume();
		
		// Set in onResume rather than onCreate so that a value restored in onRestoreInstanceState,
		// which runs after onCreate, is shown.
		mTextAccountNumber.setText(getResources().getString(RCResource.getStringID(this, "rc_account_number")) + "     " + mAccountNumber);
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Save the current state
        if (mAccountNumber != null && mAccountNumber.isEmpty() == false) {
        	// Null or empty numbers are not saved, so restoring yields null for them.
        	outState.putString(BUNDLE_KEY_ACCOUNT_NUMBER, mAccountNumber);
        }
    }
    
    @Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	
    	// Restore the previous states
    	if (savedInstanceState != null) {
    		// Runs after onCreate, so the saved number replaces the intent extra read there.
    		mAccountNumber = savedInstanceState.getString(BUNDLE_KEY_ACCOUNT_NUMBER);
    	}    	   	
    }	
}
