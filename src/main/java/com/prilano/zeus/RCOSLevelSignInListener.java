/*
 * Single-method callback that receives an identity provider string.
 */
package com.prilano.zeus;

interface RCOSLevelSignInListener {
	void didCheckOSLevelSignIn(String identityProvider);
}
