/*
 * Holds the current sign-in session: the credentials, how the user signed in and the start
 * action's reply. load reads the credentials from SettingsStore, and every saveCredentials writes
 * the user name, remember-me flag and password back, so the stored values follow the held object.
 * clear keeps only the user name, and clearTokens drops the access token and user id before a new
 * sign-in. The credential methods that lock use this object's monitor; startAction is volatile so
 * its getters need no lock.
 */
package com.ixletor.rogers.raptv.application.login;

import com.ixletor.rogers.raptv.application.account.LoginCredentials;
import com.ixletor.rogers.raptv.application.reporting.SignInType;
import com.ixletor.rogers.raptv.application.service.model.StartActionResponse;
import com.ixletor.rogers.raptv.configuration.SettingsStore;

import org.apache.commons.lang3.StringUtils;

public final class SessionState {
    private String sessionKey;
    private String sessionId;
    private String pendingId;
    private LoginCredentials credentials;
    private SignInType signInType;
    /**
     * Volatile so that getHelpUrl and getLiveChatUrl, which take no lock, see a reply set by
     * setStartAction on another thread.
     */
    private volatile StartActionResponse startAction;

    
    public SessionState() {
        // no code
    }

    public synchronized LoginCredentials getCredentials() {
        return new LoginCredentials(credentials);
    }

    // "5.0" holds the last user name, "4.1" the remembered password
    synchronized void saveCredentials(LoginCredentials loginCredentials) {
        // The reference is kept as given, so with rememberMe off the password stays in memory even
        // though the stored password is written as null.
        this.credentials = loginCredentials;
        if (loginCredentials != null) {
            SettingsStore.getInstance().putString("5.0", loginCredentials.getUsername());
            SettingsStore.getInstance().putBoolean("user_remember_me", loginCredentials.isRememberMe());

            // remember check box
            if (loginCredentials.isRememberMe()) {
                SettingsStore.getInstance().putString("4.1", loginCredentials.getPassword());
            } else {
                SettingsStore.getInstance().putString("4.1", null);
            }

        } else {
            // A null argument writes null to both stored strings and false to remember-me, so the
            // next load builds credentials with no user name or password and rememberMe false.
            SettingsStore.getInstance().putString("5.0", null);
            SettingsStore.getInstance().putBoolean("user_remember_me", false);
            SettingsStore.getInstance().putString("4.1", null);
        }
    }
    
    /**
     * Sets the credentials and sign in type
     */
    void saveCredentials(LoginCredentials loginCredentials, SignInType signInType) {
        // Goes through the locked overload first, then records the type that getSignInType returns
        // and that SignInManager.signOut passes to the sign-out report.
        saveCredentials(loginCredentials);
        this.signInType = signInType;
    }

    /**
     * Keeps only the username of the credentials and forgets the rest of the sign in state.
     */
    void clear() {
        // The credentials are replaced by a fresh object holding only the user name, and saving it
        // through saveCredentials rewrites the stored values from that object as well. With no
        // credentials, nothing is saved, and only pendingId and signInType are reset.
        if (credentials != null) {
            String secondName = credentials.getUsername();
            LoginCredentials tokens = new LoginCredentials(); 
            tokens.setUsername(secondName);
            saveCredentials(tokens);
        }
        pendingId = null;
        signInType = null;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getSessionId() {
        return sessionId;
    }

    void load() {
        LoginCredentials credentials = new LoginCredentials();
        credentials.setUsername(SettingsStore.getInstance().getString("5.0"));
        credentials.setPassword(SettingsStore.getInstance().getString("4.1"));

        // If the remember-me key was never written, it is inferred from the stored values. For
        // example, user name "u" with password "p" gives true, while an empty or missing password
        // gives false.
        boolean rememberMe = false;
        if (SettingsStore.getInstance().contains("user_remember_me")) {
            rememberMe = SettingsStore.getInstance().getBoolean("user_remember_me");

        } else if (!StringUtils.isEmpty(credentials.getUsername()) && !StringUtils.isEmpty(credentials.getPassword())) {
            rememberMe = true;
        }

        credentials.setRememberMe(rememberMe);

        // Assigned directly rather than through saveCredentials, since these values were just read
        // from settings and need no write back.
        this.credentials = credentials;
    }
    
    /**
     * The user name and password are kept so a following sign-in can reuse them. Once the token is
     * dropped, getAccessToken returns null and SignInManager.isSignedIn reports false.
     */
    synchronized void clearTokens() {
        if (credentials != null) {
            credentials.setAccessToken(null);
            credentials.setUserId(null);
        }
    }

    /**
     * Returns null both when there are no credentials and when the token has been cleared.
     */
    public synchronized String getAccessToken() {
        String sessionToken = null;
        if(credentials != null) {
            sessionToken = credentials.getAccessToken();
        }
        return sessionToken;
    }

    /**
     * Keeps the start action's reply, which names the help and live chat pages.
     */
    void setStartAction(StartActionResponse startAction) {
        this.startAction = startAction;
    }

    /**
     * @return the forgotten password page of the start action's reply, or null before it arrives
     */
    public String getHelpUrl() {
        return startAction != null ? startAction.getForgotPasswordUrl() : null;
    }

    /**
     * @return the customer care chat page of the start action's reply, or null before it arrives
     */
    public String getLiveChatUrl() {
        return startAction != null ? startAction.getRogersChatCustomerCare() : null;
    }

    /**
     * @return how the user signed in, or null if not known
     */
    public SignInType getSignInType() {
        return signInType;
    }
}
