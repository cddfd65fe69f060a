/*
 * Lets a user sign in with a username and password, or automatically through a shared login, and
 * hands the outcome back to the caller through setResult. onCreate wires up the two edit boxes,
 * the sign-in button, the registration and help links, and the optional sign-in-all toggle. The
 * sign-in click validates the input, shows a progress overlay and sends a REST request; the
 * request's listener either finishes with the profile JSON or shows an error. onResume checks
 * connectivity, puts back any saved field text and, when shared login is enabled, finishes at once
 * if a shared profile comes back. bActivityPaused is shared between the lifecycle callbacks and
 * that request listener.
 */
package com.prilano.zeus;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.json.JSONObject;

/**
 * A convenient activity for sign in users. The activity shows a certain layout for sign in. When sign in success,
 * the activity calls finish() with an Intent data which contains the user profile, in JSON string format.
 *
 * The activity can be started with EXTRA_TITLE to set a custom title.
 * To capture the sign in results, user code should implement
 * <code>onActivityResult(int requestCode, int resultCode, Intent data)</code> on the calling activity. 
 * <code>resultCode</code> can be RESULT_SUCCESS (success), or RESULT_CANCELLED (back pressed). If sign in success,
 * data will contain a extra parameter EXTRA_JSON which holds user details as JSON string.
 *
 * If EXTRA_SHARED_LOGIN is set, the user can choose to sign in all Apps in the same sharing group.
 */
public class RCSignInActivity extends FragmentActivity {
	
	/** the result code if sign in is successful */
	public static final int RESULT_SUCCESS = 2;
	
	/** the result code if sign in is cancelled from user clicking on back button */
	public static final int RESULT_CANCELLED = 4;
	
	/** the result code if registration is successful */
	public static final int RESULT_REGISTRATION_SUCCESS = 5;
	
	/** the result code if registration is cancelled */
	public static final int RESULT_REGISTRATION_CANCELLED = 6;
	
	/** the result code if sign in activity cannot be shown because no internet is available */
	public static final int RESULT_NO_INTERNET = 9;
	
	/**
	 * Bundle keys for the saved-state round trip between onSaveInstanceState and
	 * onRestoreInstanceState.
	 */
	private static final String BUNDLE_KEY_USERNAME = "signin.username";
	private static final String BUNDLE_KEY_PASSWORD = "signin.password";
	private static final String BUNDLE_KEY_SHAREDLOGIN = "signin.sharedlogin";

	/** The Intent extra key name for the string resource id of a custom title */
	public static final String EXTRA_TITLE = "zeus.intent.title";
	
	/** The Intent extra key name for a custom title image */
	public static final String EXTRA_TITLE_IMAGE = "zeus.intent.title_image";
	
	/** The Intent extra key name for the json String of sign in result */
	public static final String EXTRA_JSON = "zeus.intent.json";
	
	/** 
	 * The Intent extra key name for enabling or not sign in all apps in the sharing group
	 * The default value is false.
	 */
	public static final String EXTRA_SHARED_LOGIN = "zeus.intent.sharedlogin";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(RCResource.getLayoutID(this, "rc_activity_signin"));
		
		RCUIUtility.setupWindow(this.getWindow());
		
		Intent intent = getIntent();
		// The overlay must exist before enableSignInProgressUI is called, because that method does
		// nothing while mProgress is null; passing false starts the screen with the overlay
		// hidden.
		mProgress = new RCProgressOverlay(this);
		enableSignInProgressUI(false);
		mScrollView = (ScrollView) findViewById(RCResource.getID(this, "rc_main_scrollview"));
		
		// The key literal equals EXTRA_TITLE. If the caller gives no title, the default string
		// resource's id is used, and an id of zero leaves the title untouched.
		mTitleId = intent.getIntExtra("zeus.intent.title", RCResource.getStringID(this, "rc_my_rogers"));
		
		if (mTitleId != 0)
			RCUIUtility.setTitle(this, mTitleId);
			
		RCLog.logPublic("libver=" + RCZeus.getLibVersion());
		 
        mUsername = (RCEditBox) findViewById(RCResource.getID(this, "rc_signin_edit_username"));
        mUsername.setHint(RCResource.getStringID(this, "rc_username"));
        mUsername.setType(RCEditBoxType.Username);
        mUsername.setWarning(RCResource.getStringID(this, "rc_iw_invalid_username"));
        // Every edit in either box re-checks whether the sign-in button may be enabled.
        mUsername.setTextChangeListener(new RCTextChangeListener() {

			@Override
			public void onTextChange(String text) {
				updateSignInButton();
			}
        	
        });
        
        mPassword = (RCEditBox) findViewById(RCResource.getID(this, "rc_signin_edit_password"));
        mPassword.setHint(RCResource.getStringID(this, "rc_my_rogers_password"));
        mPassword.setType(RCEditBoxType.Password);
        // Stops the password box's state from being saved along with its parent's view hierarchy,
        // so the framework does not restore the password text by itself.
        mPassword.setSaveFromParentEnabled(false);
        mPassword.setWarning(RCResource.getStringID(this, "rc_iw_invalid_password"));
        mPassword.setTextChangeListener(new RCTextChangeListener() {

			@Override
			public void onTextChange(String text) {
				updateSignInButton();
			}
        	
        });
        
        // Fills in the username from the userId field of the caller's EXTRA_JSON and moves focus
        // to the password box. Any failure, such as a missing extra, text that is not JSON or no
        // userId field, is swallowed and skips both steps.
        try {
			String username = new JSONObject(intent.getStringExtra("zeus.intent.json")).getString("userId");
			if (username != null && !username.isEmpty())
				mUsername.setText(username);
			
			mPassword.requestFocus();
        } catch (Exception e) {
        }
       
        mBtSignIn = (Button)findViewById(RCResource.getID(this, "rc_button_signin"));
        mBtSignIn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                RCUIUtility.hideAllInlineMessageBoxes(RCSignInActivity.this);
                
				// Checks the username first and then the password, so only the first invalid field
				// gets its warning and focus; the request is sent only when both pass.
				if (!mUsername.validate()) {
					mUsername.showWarning();
					mUsername.requestFocus();
				} else if (!mPassword.validate()) {
					mPassword.showWarning();
					mPassword.requestFocus();
				} else {
					mUsername.hideWarning();
					mPassword.hideWarning();
					
					// The overlay stays up until the listener below hides it at its end.
					enableSignInProgressUI(true);
					
					RCRESTConnector conn = new RCRESTConnector(RCNetwork.createSignInRequest(RCSignInActivity.this, 
							mUsername.getText(), mPassword.getText()));
					conn.setRESTListener(new RCRESTListener() {

						@Override
						public void onRESTRequestFinished(RCRESTConnector connector) {
							// A response that arrives while the activity is paused is dropped
							// without touching the UI; onPause has already hidden the overlay.
							if(bActivityPaused)
								return;
							int status = connector.getHTTPStatus();
							RCCode result = connector.getErrorCode();
							JSONObject json = connector.getJSONObject();
							
							getResources();
							RCLog.logPublic("zeus.log.network", "sign in request finished");
							RCLog.logPrivate("zeus.log.network", "status=" + status);
							RCLog.logPrivate("zeus.log.network", "json=" + json);
							
							// There are two levels of failure: result reflects the transport
							// outcome, while the error code inside the JSON body carries the
							// server's answer, so a request that succeeded can still hold a
							// sign-in error.
							if (result != RCCode.SUCCESS) {
								RCUIUtility.showError(RCSignInActivity.this, getSupportFragmentManager(), result, status);
							} else {
								String errorCode = RCNetwork.getErrorCode(json);
								RCCode c = RCError.parseError(errorCode);
								if (c == RCCode.SUCCESS) {
									// mSignInAllApps is assigned only when shared login is
									// enabled, so the flag is tested first and short-circuits
									// before isChecked. When both hold, the profile JSON is
									// written to the shared login for the sharing group.
									if (mbSharedLoginEnabled && mSignInAllApps.isChecked()) {
										RCDataSharing.getInstance().updateSharedLogin(RCSignInActivity.this, json.toString(), null);
									}
									
									finishSuccess(json.toString());
								} else if (c == RCCode.ERROR_SIGNIN_INVALID_CREDENTIALS) {
									// Invalid credentials mark both boxes red, move focus back to
									// the username and still show the error dialog.
									mUsername.showRedBox();
									mPassword.showRedBox();
									mUsername.requestFocus();
									RCUIUtility.showError(RCSignInActivity.this, getSupportFragmentManager(), c, status);
								} else {
									RCUIUtility.showError(RCSignInActivity.this, getSupportFragmentManager(), c, status);
								}
							}
							
							// Runs for every outcome, including after finishSuccess, so the
							// overlay is always hidden and the form scrolled back to the top.
							enableSignInProgressUI(false);
							mScrollView.fullScroll(ScrollView.FOCUS_UP);
						}
						
					});
					conn.connect();
				}
			}

        });
        // Sets the button's initial enabled state now that mBtSignIn has been assigned.
        updateSignInButton();
        
		// Registration runs as a child activity; its result comes back through onActivityResult,
		// which forwards it to this activity's caller.
		Button btCreateAccount = (Button) findViewById(RCResource.getID(this, "rc_webid_button_register_now"));
		btCreateAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), RCRegistrationActivity.class);
				startActivityForResult(intent, RCSignIn.REQUEST_CODE_REGISTER_USER);
			}
		});
		
		TextView linkForgot = (TextView) findViewById(RCResource.getID(this, "rc_webid_link_signin_forgot"));
		linkForgot.setMovementMethod(LinkMovementMethod.getInstance());
		// ORs the underline flag into the existing paint flags so the text looks like a link while
		// keeping its other flags.
		linkForgot.setPaintFlags(linkForgot.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		linkForgot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RCSimpleDialog dialog = new RCSimpleDialog();
				dialog.setContent(getResources(), RCResource.getStringID(v.getContext(), "rc_forgot_username_password"), RCResource.getStringID(v.getContext(), "rc_forgot_username_password_content"));
				dialog.show(getSupportFragmentManager(), null);
			}
		});
		
		// set up 'sign in all' part
		mbSharedLoginEnabled = intent.getBooleanExtra(EXTRA_SHARED_LOGIN, false);
		View sharedLoginView = findViewById(RCResource.getID(this, "rc_signin_all_view"));
		// The toggle and the info button are looked up only when the extra enables shared login;
		// otherwise the whole section is removed from the layout with GONE.
		if (mbSharedLoginEnabled) {
			sharedLoginView.setVisibility(View.VISIBLE);
			
			mSignInAllApps = (ToggleButton)findViewById(RCResource.getID(this, "rc_bt_signin_all"));
			// Signing in all apps in the group is on by default.
			mSignInAllApps.setChecked(true);
			// A ToggleButton flips its own checked state when clicked; this listener additionally
			// flips the selected state, while the sign-in handler reads only isChecked.
			mSignInAllApps.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSignInAllApps.setSelected(!mSignInAllApps.isSelected());
				}
				
			});
			Button btInfo = (Button)findViewById(RCResource.getID(this,"rc_signin_all_info"));
			btInfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
			        RCSharedLoginInfoDialog dialog = new RCSharedLoginInfoDialog();
			        dialog.show(getSupportFragmentManager(), null);
				}
				
			});
		} else {
			sharedLoginView.setVisibility(View.GONE);
		}
		
		// hide in-line messages
		RCUIUtility.hideAllInlineMessageBoxes(this);
		bActivityPaused = false;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Back returns RESULT_CANCELLED with an intent that carries no EXTRA_JSON.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		setResult(RESULT_CANCELLED, intent);
		finish();
	}
	
	/**
	 * The framework calls this after onStart and before onResume, so the values kept in the tmp
	 * fields are applied by onResume.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		if (savedInstanceState != null) {
			tmpUsername = savedInstanceState.getString(BUNDLE_KEY_USERNAME);
			tmpPassword = savedInstanceState.getString(BUNDLE_KEY_PASSWORD);
			mbSharedLoginEnabled = savedInstanceState.getBoolean(BUNDLE_KEY_SHAREDLOGIN);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		bActivityPaused = false;
		// Without connectivity, the dialog's button, positive or not, ends the activity with
		// RESULT_NO_INTERNET; the fields are not refilled and no shared login is tried.
		if(!RCNetwork.isInternetAvailable(this)){
			RCSimpleDialog d = new RCSimpleDialog();
			d.setContent(getResources().getString(RCResource.getStringID(this, "rc_network_error_title")), 
					getResources().getString(RCResource.getStringID(this, "rc_warning_no_internet")) + " (" + RCCode.NSURLErrorNotConnectedToInternet.getCode() + ")");
			d.setListener(new RCSimpleDialogListener() {

				@Override
				public void onButtonClicked(boolean bPositive) {
					setResult(RESULT_NO_INTERNET);
					finish();
				}
				
			});
			d.show(getSupportFragmentManager(), null); 
		}else{
			// Puts back text captured in onPause or read in onRestoreInstanceState; null values,
			// as on the first resume, leave the boxes as onCreate set them.
			if (tmpUsername != null)
				mUsername.setText(tmpUsername);
			
			if (tmpPassword != null)
				mPassword.setText(tmpPassword);
			if (mbSharedLoginEnabled) {
				// This runs on every resume. Any non-null profile finishes with success, whether
				// or not it changed, and isProfileChanged is ignored; a null profile keeps the
				// form open.
				RCSignIn.getInstance().signInWithSharedLogin(this, new RCSignIn.OnSignedInWithSharedLoginListener() {
					@Override
					public void onSignedInWithSharedLogin(boolean isProfileChanged, String userProfile) {
						if (userProfile != null) {
							finishSuccess(userProfile);
						}
					}
				});
			}
		}
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
        // Set first so that any request finishing from now on is ignored by its listener. The
        // overlay is hidden here because that listener will return early and not hide it.
        bActivityPaused = true;

        enableSignInProgressUI(false);
		
		tmpUsername = mUsername.getText();
		tmpPassword = mPassword.getText();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The username is saved only when it is non-empty; the shared-login flag is always saved
		// so that onRestoreInstanceState can restore it.
		if (!mUsername.isEmpty())
			outState.putString(BUNDLE_KEY_USERNAME, mUsername.getText());
		
		outState.putBoolean(BUNDLE_KEY_SHAREDLOGIN, mbSharedLoginEnabled);
	}

	
	protected void enableSignInProgressUI(boolean bEnabled) {
		if (mProgress != null) {
			if (bEnabled)
				mProgress.show();
			else
				mProgress.hide();
		}
	}
	
	protected void updateSignInButton() {
		// The button is enabled only when both boxes hold text; checking their content is left to
		// the click handler.
		if (!mUsername.isEmpty() && !mPassword.isEmpty()) {
			RCUIUtility.setButtonEnabled(mBtSignIn, true);
		} else {
			RCUIUtility.setButtonEnabled(mBtSignIn, false);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only registration outcomes. The child's EXTRA_JSON is copied into a new result
		// intent and this activity finishes with the same result code, so the caller sees
		// RESULT_REGISTRATION_SUCCESS or RESULT_REGISTRATION_CANCELLED directly; any other request
		// or result code is ignored.
		if (requestCode == RCSignIn.REQUEST_CODE_REGISTER_USER && (resultCode == RESULT_REGISTRATION_SUCCESS || resultCode == RESULT_REGISTRATION_CANCELLED)) {
			Intent intent = new Intent();
			intent.putExtra(EXTRA_JSON, data.getStringExtra(EXTRA_JSON));
			setResult(resultCode, intent);
			finish();
		}
	}
	
	private void updateSignInAllApps(boolean bSignInAll) {
		// The guard matters because mSignInAllApps is null when shared login is disabled.
		if (mbSharedLoginEnabled) {
			if (bSignInAll) {
				mSignInAllApps.setChecked(true);
			} else {
				mSignInAllApps.setChecked(false);
			}
		}
	}
	
	/**
	 * Shared by the password flow and the shared-login flow: the profile JSON string goes out
	 * under EXTRA_JSON with RESULT_SUCCESS.
	 */
	private void finishSuccess(String profile) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_JSON, profile);
		setResult(RESULT_SUCCESS, intent);
		finish();
	}
	
	/**
	 * Assigned only when shared login is enabled, and null otherwise.
	 */
	private ToggleButton mSignInAllApps;
	private RCProgressOverlay mProgress;
	private ScrollView mScrollView;
	private int mTitleId;
	private RCEditBox mUsername;
	private RCEditBox mPassword;
	private Button mBtSignIn;
	/**
	 * Starts from EXTRA_SHARED_LOGIN (default false) and may be overwritten by saved state in
	 * onRestoreInstanceState.
	 */
	private boolean mbSharedLoginEnabled;
	
	/**
	 * Carry field text from onPause or onRestoreInstanceState into onResume.
	 */
	private String tmpUsername;
	private String tmpPassword;
	/**
	 * Set in onPause and cleared in onCreate and onResume; the sign-in listener returns early
	 * while it is true.
	 */
	boolean bActivityPaused = false;
	
	WindowManager mWindowManager;
}
