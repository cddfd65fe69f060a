/*
 * Callbacks the login dialog raises for forgot, submit with the remember flag, cancel and dismiss.
 */
package com.ixletor.rogers.raptv.ui.dialog;

import android.content.Context;

public interface LoginListener2
{
   void onLoginRequested( Context context );
   void onSubmit( Context context, String username, String password, boolean remember );
   void onCancelled();
   void onDismissed();
}
