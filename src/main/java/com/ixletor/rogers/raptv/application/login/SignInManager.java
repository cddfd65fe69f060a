package com.ixletor.rogers.raptv.application.login;

import android.content.Context;

import com.ixletor.rogers.raptv.application.reporting.EventReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;

public final class SignInManager {
    private SessionState session;
    private final List<Object> callbacks = new ArrayList<Object>();
    @SuppressWarnings("unused") private final AtomicInteger requestCounter = new AtomicInteger(1);
    private LoginController loginController = new LoginController();


    private SignInManager() {}
    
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
    
    public static boolean isLoggedIn() {
        synchronized (LoginConstants.SESSION_MANAGER) {
            SessionState session = SignInManager.getSession();
            return session != null && session.getCredentials() != null && !StringUtils.isEmpty(session.getCredentials().getAccessToken());
        }
    }
    
    public synchronized static void signOut() {
        synchronized (LoginConstants.SESSION_MANAGER) {
            SessionState session = SignInManager.getSession();
            if(null != session)  {
                if (isLoggedIn()) {
                    EventReporter.reportSignOut(session.getSignInType());
                }
                session.clear();
            }
        }
        
        EventReporter.setUserAccountInfo(null, null, null);
    }

    public static void autoSignIn(Context context, LoginListener2 listener) {
        SignInManager manager = LoginConstants.SESSION_MANAGER;
        synchronized (manager) {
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
            getSession().clearTokens();
            manager.loginController.silentSignIn(context, listener);
        }
    }

}
