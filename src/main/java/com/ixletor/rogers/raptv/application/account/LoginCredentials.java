/*
 * Mutable holder for one user's sign-in data: the user name, password and remember-me flag entered
 * at login, plus the user id, access token and account type copied from a login response. The copy
 * constructor gives callers a separate object to fill in, so later setter calls on the copy leave
 * the source untouched.
 */
package com.ixletor.rogers.raptv.application.account;

public final class LoginCredentials {
	// //////////////////////
	// Data Members
	// //////////////////////
	private String userId;
	private String username;
	private String password;
	private String accessToken;
	/**
	 * The sign-in flows read this flag, together with a non-empty user name and password, to
	 * decide whether stored credentials allow an automatic login.
	 */
	private boolean rememberMe;
	private String accountType;

	public LoginCredentials() {
	}

	/**
	 * Copy Constructor
	 */
	public LoginCredentials(LoginCredentials other) {
		// A null source leaves every field at its default, with null strings and rememberMe false,
		// the same as the no-argument constructor.
		if (other == null) {
			return;
		}
		this.userId = other.userId;
		this.username = other.username;
		this.password = other.password;
		this.accessToken = other.accessToken;
		this.rememberMe = other.rememberMe;
		this.accountType = other.accountType;
	}

	// //////////////////////
	// Accessors and Mutators
	// //////////////////////
	public final String getUserId() {
		return userId;
	}

	public final void setUserId(String userId) {
		this.userId = userId;
	}

	public final String getUsername() {
		return username;
	}

	public final void setUsername(String username) {
		this.username = username;
	}

	public final String getPassword() {
		return password;
	}

	public final void setPassword(String password) {
		this.password = password;
	}

	public final String getAccessToken() {
		return accessToken;
	}

	public final void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public final boolean isRememberMe() {
		return rememberMe;
	}

	public final void setRememberMe(boolean rememberMe) {
		this.rememberMe = rememberMe;
	}

	public final String getAccountType() {
		return accountType;
	}

	public final void setAccountType(String accountType) {
		this.accountType = accountType;
	}
}
