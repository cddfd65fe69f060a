/*
 * Holds one user-profile string and can be serialized; clone returns a new instance that points to
 * the same immutable String, so neither copy can change the other's value.
 */
package com.prilano.zeus;

import java.io.Serializable;

class RCSharedLogin implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	
	private String mUserProfile = null;
	
	public RCSharedLogin() {
	}
	
	public void setUserProfile(String profile) {
		mUserProfile = profile;
	}

	public String getUserProfile() {
		return mUserProfile;
	}
	
	@Override
	public RCSharedLogin clone() {
		RCSharedLogin l = new RCSharedLogin();
		l.mUserProfile = mUserProfile;
		
		return l;
	}
}
