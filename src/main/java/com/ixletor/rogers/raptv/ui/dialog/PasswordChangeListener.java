/*
 * Receives the new password with the user name, old password and sign-out choice, or a cancel.
 */
package com.ixletor.rogers.raptv.ui.dialog;

import android.content.Context;

public interface PasswordChangeListener
{
   void onSubmit( Context context, String userName, String newPassword, String oldPassword, boolean signOutOthers );
   void onCancelled();
}
