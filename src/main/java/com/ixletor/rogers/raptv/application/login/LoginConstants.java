package com.ixletor.rogers.raptv.application.login;

/**
 * Holds the shared session manager instance.
 */
interface LoginConstants {
	/**
	 * The session manager instance.
	 */
	SignInManager SESSION_MANAGER = new SignInManager();
}
