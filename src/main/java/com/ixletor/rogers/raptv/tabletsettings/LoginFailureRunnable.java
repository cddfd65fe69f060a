/*
 * Closes the account settings activity held by the given listener; it is posted to the UI thread
 * after sign-in fails.
 */
package com.ixletor.rogers.raptv.tabletsettings;

final class LoginFailureRunnable implements Runnable {
    final SignInCheckListener host;

    LoginFailureRunnable(SignInCheckListener host) {
        this.host = host;
    }

    @Override
    public final void run() {
       host.activity.finish();
    }
    
}
