/*
 * Static pass-throughs to SignInManager, so both names read and change the same signed-in state.
 */
package com.ixletor.rogers.raptv.application.session;

import com.ixletor.rogers.raptv.application.login.SignInManager;

/**
 * The session calls of SignInManager, under the name the menu uses.
 */
public final class SessionManager {

    private SessionManager() {
    }

    public static boolean isSignedIn() {
        return SignInManager.isSignedIn();
    }

    public static void signOut() {
        SignInManager.signOut();
    }
}
