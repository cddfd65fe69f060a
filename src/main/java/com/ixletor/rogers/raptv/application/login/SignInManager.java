/*
 * Single entry point for sign-in state, backed by one SessionState that is created and loaded from
 * settings the first time getSession runs. The static methods lock the shared instance from
 * LoginConstants.SESSION_MANAGER, so session creation, sign-out, clearing and each hand-off to
 * LoginController run one at a time. Every sign-in path first clears the stored tokens, then lets
 * LoginController sign in with or without the dialog. Sign-out reports the event when a token is
 * present, clears the session down to the user name and then resets the reporting account info.
 */
package com.ixletor.rogers.raptv.application.login;

import android.content.Context;

import com.ixletor.rogers.raptv.application.account.LoginCredentials;
import com.ixletor.rogers.raptv.application.reporting.EventReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;

public final class SignInManager {
    /**
     * Created on first use by getSession and never replaced afterwards in this class.
     */
    private SessionState session;
    private final List<Object> callbacks = new ArrayList<Object>();
    @SuppressWarnings("unused") private final AtomicInteger requestCounter = new AtomicInteger(1);
    /**
     * Handles dialog, automatic and silent sign-in, and is only called here while the manager's
     * lock is held.
     */
    private LoginController loginController = new LoginController();


    SignInManager() {}
    
    public static SignInManager getInstance() {
        return LoginConstants.SESSION_MANAGER;
    }

    public String getAccessToken() {
        return getSession().getAccessToken();
    }

    public String getSessionId() {
        return getSession().getSessionId();
    }

    public LoginCredentials getCredentials() {
        return getSession().getCredentials();
    }

    /**
     * The lock on the shared manager ensures that only one SessionState is created and that load
     * runs on it once, even when several threads call at the same time.
     */
    public static SessionState getSession() {
        SignInManager manager = LoginConstants.SESSION_MANAGER;
        synchronized (manager) {
            if (manager.session == null) {
                manager.session = new SessionState();
                manager.session.load();
            }
            
            return manager.session;
        }
    }
    
    public static boolean isSignedIn() {
        synchronized (LoginConstants.SESSION_MANAGER) {
            SessionState session = SignInManager.getSession();
            // Signed in means the held credentials carry a non-empty access token, so clearTokens
            // makes this false while the user name and password remain.
            return session != null && session.getCredentials() != null && !StringUtils.isEmpty(session.getCredentials().getAccessToken());
        }
    }
    
    public synchronized static void signOut() {
        synchronized (LoginConstants.SESSION_MANAGER) {
            SessionState session = SignInManager.getSession();
            if(null != session)  {
                // The sign-out event is reported only when a token is present, and before clear
                // resets signInType, so the report still carries how the user signed in.
                if (isSignedIn()) {
                    EventReporter.reportSignOut(session.getSignInType());
                }
                session.clear();
            }
        }
        
        // Runs after the lock is released and after the session is cleared, resetting the user id,
        // name and account type attached to later events.
        EventReporter.setUserAccountInfo(null, null, null);
    }

    /**
     * Forgets the sign in, keeping only the username.
     */
    public static void clearSession() {
        synchronized (LoginConstants.SESSION_MANAGER) {
            getSession().clear();
        }
    }

    /**
     * Signs in with the remembered credentials, or through the login dialog when there are none.
     */
    public static void signIn(Context context, LoginListener2 listener) {
        autoSignIn(context, listener);
    }

    /**
     * Calls the listener at once when signed in, else signs in first.
     */
    public static void ensureSignedIn(Context context, LoginListener2 listener) {
        // When already signed in, the listener is called at once on the caller's thread; otherwise
        // it hears the outcome from the automatic sign-in.
        if (isSignedIn()) {
            listener.onSuccess();
        } else {
            signIn(context, listener);
        }
    }

    /**
     * Signs in again with the remembered credentials, showing nothing; the listener hears the
     * outcome.
     */
    public static void renewLogin(Context context, LoginListener2 listener) {
        silentSignIn(context, listener);
    }

    /**
     * Shows the login dialog.
     */
    public static void promptSignIn(Context context, LoginListener2 listener) {
        SignInManager manager = LoginConstants.SESSION_MANAGER;
        synchronized (manager) {
            manager.loginController.showLoginDialog(context, listener);
        }
    }

    public static void autoSignIn(Context context, LoginListener2 listener) {
        SignInManager manager = LoginConstants.SESSION_MANAGER;
        synchronized (manager) {
            // Tokens are cleared before the controller starts, so getAccessToken and isSignedIn
            // report no token while the controller's sign-in runs.
            getSession().clearTokens();
            manager.loginController.autoSignIn(context, listener);
        }
    }
    
    /**
     * Clears the stored tokens and hands the sign in to the login controller.
     */
    public static void silentSignIn(Context context, LoginListener2 listener) {
        SignInManager manager = LoginConstants.SESSION_MANAGER;
        synchronized (manager) {
            // Follows the same order as autoSignIn: the old token is dropped first, then the
            // silent sign-in begins.
            getSession().clearTokens();
            manager.loginController.silentSignIn(context, listener);
        }
    }

}
