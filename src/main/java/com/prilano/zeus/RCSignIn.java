package com.prilano.zeus;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The RCSignIn class provides methods related user sign in.
 * You should not construct RCSignIn directly. Instead, use RCSignIn.getInstance() to get a 
 * singleton reference to RCSignIn.
 */
public final class RCSignIn {
	
	/** Request code for starting sign in view */
	public static final int REQUEST_CODE_SIGN_IN = 50;
	
	/** Request code for starting registration view */
	public static final int REQUEST_CODE_REGISTER_USER = 51;
	
	/** Request code for starting onboarding view */
	public static final int REQUEST_CODE_ONBOARDING = 52;
	
	/** Request code for starting SMS validation view */
	public static final int REQUEST_CODE_SMS_VALIDATION = 53;
	
	/** Request code for starting link account view */
	public static final int REQUEST_CODE_LINK_ACCOUNT = 54;
	
	/** Request code for starting link account summary view */
	public static final int REQUEST_CODE_LINK_ACCOUNT_SUMMARY = 55;
	
	/**
	 * Listener interface for RCSignIn.signInWithSharedLogin() method
	 */
	public interface OnSignedInWithSharedLoginListener {
		/**
		 * Will be called after sign in completes, either success or fail.
		 * 
		 * @param isProfileChanged	true: the shared profile differs from the cached one, or was cleared.
		 * 							false: the shared profile is the same as the cached one, or there is none.
		 * 
		 * @param userProfile the signed in user profile as JSON string, or null if the user is not signed in
		 * 					or validation failed.
		 */
		public void onSignedInWithSharedLogin(boolean isProfileChanged, String userProfile);
	}
	
	/**
	 * Get a singleton reference of RCSignIn.
	 * 
	 * @return a singleton reference of RCSignIn class.
	 */
	public static RCSignIn getInstance() {
		// Lazy creation without locking; calls are expected from one thread, as two threads here
		// could each build an instance.
		if (sInstance == null)
			sInstance = new RCSignIn();
		
		return sInstance;
	}
	
	/**
	 * This methods checks if user is signed in via shared login, if true, will return user profile. 
	 * 
	 * @param context	the Context will be used for network requests.
	 * @param listener	listener to be called with result, see {@link RCSignIn.OnSignedInWithSharedLoginListener}.
	 */
	public void signInWithSharedLogin(final Context context, final OnSignedInWithSharedLoginListener listener) {
		// Same preference file and key are read here and written after validation, so a later call
		// compares against the last validated profile.
		final SharedPreferences pref = context.getSharedPreferences("com.prilano.zeus.sharedpref", Context.MODE_PRIVATE);
		final String cachedProfile = pref.getString("sharedlogin", null);

		RCLog.logPrivate("zeus.log.sharedlogin", "<------- signInWithSharedLogin ------->");
		RCLog.logPrivate("zeus.log.sharedlogin", "cached profile = " + cachedProfile);
		
		// The result arrives in a callback, so the listener fires after this method has returned
		// and may never fire if the sharing layer never answers.
		RCDataSharing.getInstance().getSharedLoginInfo(context, new RCDataSharing.GetSharedLoginListener() {

			@Override
			public void onSharedLoginInfoObtained(final String userProfile) {
				if (userProfile != null) {
					RCLog.logPrivate("zeus.log.sharedlogin", "shared profile is not null");
					
					// An unchanged profile is reported without revalidation or a toast, keeping
					// repeat calls cheap and silent.
					if (userProfile.equals(cachedProfile)) {
						RCLog.logPrivate("zeus.log.sharedlogin", "<++++++++ callback: same profile +++++++++>");
						if (listener != null)
							listener.onSignedInWithSharedLogin(false, userProfile);
						
						return;
					} else {
						RCLog.logPrivate("zeus.log.sharedlogin", "shared profile != cached profile");
						try {
							RCLog.logPrivate("zeus.log.sharedlogin", "toast");
							
							// Throws if the shared profile is not JSON or lacks "email"; the catch
							// below then reports a change with a null profile.
							JSONObject profile = new JSONObject(userProfile);
							String email = profile.getString("email");
							String signingIn = context.getResources().getString(RCResource.getStringID(context, "rc_signing_in_as"));
							Toast.makeText(context, signingIn + "\n" + email, Toast.LENGTH_LONG).show();
				
							RCLog.logPrivate("zeus.log.sharedlogin", "validate profile");
							// The profile is cached only after the server accepts its SIDH, so a
							// rejected profile is never stored as the last known one.
							validateSIDH(context, profile, new RCValidateSIDHListener() {

								@Override
								public void onCompleteValidateSIDH(String jsonString) {
									boolean bSuccess;
									
									// if validation success, cache profile
									try {
										// Any parse failure, including a null jsonString from the
										// validator's early-failure paths, counts as a failed
										// validation.
										String errorCode = RCNetwork.getErrorCode(new JSONObject(jsonString));
										RCCode c = RCError.parseError(errorCode);
										bSuccess = (c == RCCode.SUCCESS);
									} catch (Exception e) {
										bSuccess = false;
									}
									
									
									if (bSuccess) {
										RCLog.logPrivate("zeus.log.sharedlogin", "validation success, cache profile");
										SharedPreferences.Editor editor = pref.edit();
										editor.putString("sharedlogin", userProfile);
										editor.commit();
										RCLog.logPrivate("zeus.log.sharedlogin", "<++++++++ callback: true profile +++++++++>");
										if (listener != null)
											listener.onSignedInWithSharedLogin(true, userProfile);
										
										RCLog.logPrivate("zeus.log.sharedlogin", "<++++++++ callback:  profile=" + userProfile);
									} else {
										// On failure the cache is cleared and the shared login is
										// emptied too, which signs out the other apps in the
										// sharing group.
										RCLog.logPrivate("zeus.log.sharedlogin", "validation failed, cache null");
										SharedPreferences.Editor editor = pref.edit();
										editor.remove("sharedlogin");
										editor.commit();
										RCDataSharing.getInstance().updateSharedLogin(context, null, null);
										
										RCLog.logPrivate("zeus.log.sharedlogin", "<++++++++ callback: true null +++++++++>");
										if (listener != null)
											listener.onSignedInWithSharedLogin(true, null);
									}
								}
								
							});
						} catch (Exception e) {
							RCLog.logPrivate("zeus.log.sharedlogin", "<++++++++ everything failed: callback true null +++++++++>", e);
							if (listener != null)
								listener.onSignedInWithSharedLogin(true, null);
						}
					}
				} else {
					RCLog.logPrivate("zeus.log.sharedlogin", "shared profile == null");
					// shared login profile is null, sign out
					if (cachedProfile != null) {
						RCLog.logPrivate("zeus.log.sharedlogin", "cache null");
						SharedPreferences.Editor editor = pref.edit();
						// Storing null removes the key in SharedPreferences, so the next call
						// reads null and takes the no-change branch.
						editor.putString("sharedlogin", null);
						editor.commit();
						
						RCLog.logPrivate("zeus.log.sharedlogin", "<++++++++ callback: true null +++++++++>");
						if (listener != null)
							listener.onSignedInWithSharedLogin(true, null);
						
					} else {
						// Nothing shared and nothing cached: nothing changed, and the user is not
						// signed in.
						RCLog.logPrivate("zeus.log.sharedlogin", "<++++++++ callback: false null +++++++++>");
						if (listener != null)
							listener.onSignedInWithSharedLogin(false, null);
					}
				}
			}
			
		});
	}
	
	/**
	 * This method signs in a given user. This implies only REST is used.
	 * 
	 * @param context		the Context will be used for network requests.
	 * @param username		the user name for sign in.
	 * @param password		the password for sign in.
	 * @param listener		listener to be called with result, see {@link RCRESTListener}.
	 */
	public void signIn(Context context, String username, String password, RCRESTListener listener) {
		// Only the REST sign-in request is sent; the shared login is left untouched, unlike the
		// sign-in activity.
		RCRESTConnector conn = new RCRESTConnector(RCNetwork.createSignInRequest(context, username, password));
		conn.setRESTListener(listener);
		conn.connect();	
	}
	
	/**
	 * This method sends pin to the given phone number.
	 * 
	 * @param context		the Context will be used for network requests.
	 * @param phoneNumber		the phoneNumber to receive the pin.
	 * @param language: language of the user.
	 * @param listener		listener to be called with result, see {@link RCRESTListener}.
	 */
	public void sendPIN(Context context, String phoneNumber, String language, String SIDH, RCRESTListener listener) {
		RCRESTConnector conn = new RCRESTConnector(RCNetwork.createRequestPINRequest(context, SIDH, phoneNumber, language));
		conn.setRESTListener(listener);
		conn.connect();
	}
	
	/**
	 * This method verifies the given pin.
	 * 
	 * @param context		the Context will be used for network requests.
	 * @param PIN		pin number to be verified.
	 * @param listener		listener to be called with result, see {@link RCRESTListener}.
	 */
	public void verifyPIN(Context context, String PIN, String SIDH, RCRESTListener listener) {
		RCRESTConnector conn = new RCRESTConnector(RCNetwork.createVerifyPINRequest(context, SIDH, PIN));
		conn.setRESTListener(listener);
		conn.connect();
	}
	
	/**
	 * This method links an account to the user.
	 * 
	 * @param context		the Context will be used for network requests.
	 * @param account: account number of the user.
	 * @param postalCode: postal code of the user.
	 * @param SIDH: the SIDH id of the user.
	 * @param listener		listener to be called with result, see {@link RCRESTListener}.
	 */
	public void linkAccount(Context context, String account, String postalCode, String SIDH, RCRESTListener listener) {
		RCRESTConnector conn = new RCRESTConnector(RCNetwork.createLinkAccountRequest(context, SIDH, account, postalCode, null));
		conn.setRESTListener(listener);
		conn.connect();
	}
	
	/**
	 * This method sets shared login to empty, so other Apps will be signed out.
	 * 
	 * @param context Context
	 * @param listener listener to be called after sign out completes.
	 */
	public void signOutSharedLogin(Context context, RCDataSharing.SetSharedLoginListener listener) {
		// set shared login as empty, other apps will be signed-out
		RCDataSharing.getInstance().updateSharedLogin(context, null, listener);
	}
	
	/**
	 * This method signs out a given user. No listener is called.
	 * 
	 * @param context		the Context will be used for the sign out request.
	 * @param userProfile		user profile JSON string of the user to sign out, containing the "sidh" field.
	 * 	Nothing is done if it is null.
 	 */
	public void signOut(Context context, String userProfile) {
		// Created before the null check, yet executed only when the profile has a "sidh" field;
		// bad JSON is dropped without a callback.
		RCAsyncSignOut signOut = new RCAsyncSignOut(context);
		if (userProfile != null) {
			try {
				JSONObject profile = new JSONObject(userProfile);
				signOut.execute(profile.getString("sidh"));
			} catch (JSONException e) {
			}
		}
	}
	
	/**
	 * This method returns user info back from server using given userProfile.
	 * 
	 * 0. at least SIDH field should be in user profile to request userinfo.
	 * 
	 * @param context		the Context will be used for network requests.
	 * @param userProfile		user profile need to request use info
	 * @param listener		listener to be called with result, see {@link RCRequestUserProfileListener}.
	 */
	public void requestUserProfile(Context context, String userProfile, RCRequestUserProfileListener listener) {
		// A malformed string is dropped and the listener is never called, unlike the JSONObject
		// overload's null case.
		try {
			JSONObject json = new JSONObject(userProfile);
			requestUserProfile(context, json, listener);
		} catch (JSONException e) {
		}
	}
	
	  
	/**
	 * This method returns user info back from server using given userProfile.
	 * 
	 * 0. at least SIDH field should be in user profile to request userinfo.
	 * 
	 * @param context		the Context will be used for network requests.
	 * @param userProfile		user profile need to request use info. If user profile is null, listener.onCompleteRequestUserProfile
	 * 	will be called with null immediately.
	 * @param listener		listener to be called with result, see {@link RCRequestUserProfileListener}.
	 */
	public void requestUserProfile(Context context, JSONObject userProfile, RCRequestUserProfileListener listener) {
		if (userProfile == null) {
			if (listener != null) {
				listener.onCompleteRequestUserProfile(null);
			}
		} else {
			RCAsyncRequestUserProfile request = new RCAsyncRequestUserProfile(context);
			request.setListener(listener);
			try {
				// A profile without "sidh" is also dropped without calling the listener.
				request.execute(userProfile.getString("sidh"));
			} catch (JSONException e) {
			}	
		}
	}
	
	/**
	 * This method validate SIDH for a given user profile
	 * 
	 * 0. SIDH and verifiedCtn fields should be in user profile.
	 * 1. see {@link RCSignIn#requestUserProfile(Context, JSONObject, RCRequestUserProfileListener)}.
	 * 
	 * @param context		the Context will be used for network requests.
	 * @param userProfile		user profile need to request use info
	 * @param listener		listener to be called with result, see {@link RCValidateSIDHListener}.
	 */
	public void validateSIDH(Context context, String userProfile, RCValidateSIDHListener listener) {
		// A null or malformed string is logged and the listener gets null, so callers always get a
		// callback on this path.
		try {
			JSONObject json = new JSONObject(userProfile);
			validateSIDH(context, json, listener);
		} catch (JSONException e) {
			RCLog.logPrivate("zeus.log.normal", "failed to falidate SIDH", e);
			if (listener != null) {
				listener.onCompleteValidateSIDH(null);
			}
		}
	}
	
	/**
	 * This method validate SIDH for a given user profile
	 * 
	 * 0. SIDH and verifiedCtn fields should be in user profile.
	 * 1. see {@link RCSignIn#requestUserProfile(Context, JSONObject, RCRequestUserProfileListener)}.
	 * 
	 * @param context		the Context will be used for network requests.
	 * @param userProfile		user profile need to request use info. If user profile is null, listener.onCompleteValidateSIDH
	 * 	will be called with null immediately.
	 * @param listener		listener to be called with result, see {@link RCValidateSIDHListener}.
	 */
	public void validateSIDH(Context context, JSONObject userProfile, RCValidateSIDHListener listener) {
		if (userProfile == null) {
			if (listener != null) {
				listener.onCompleteValidateSIDH(null);
			}
		} else {
			RCAsyncValidateSIDH request = new RCAsyncValidateSIDH(context);
			request.setListener(listener);
			try {
				// Both "sidh" and "verifiedCtn" must be present, or the listener gets null without
				// any network request.
				request.execute(userProfile.getString("sidh"), userProfile.getString("verifiedCtn"));
			} catch (JSONException e) {
				RCLog.logPrivate("zeus.log.normal", "failed to falidate SIDH", e);
				if (listener != null) {
					listener.onCompleteValidateSIDH(null);
				}	
			}
		}
	}

	/** Avoid instantiate RCSignIn directly */
	private RCSignIn() {
	}

	private static RCSignIn sInstance;
}
