/*
 * Forwards a cancel of the password change dialog to the change listener's onCancelled, doing
 * nothing when no listener is set.
 */
package com.ixletor.rogers.raptv.ui.dialog;

import android.content.DialogInterface;

final class PasswordCancelListener implements DialogInterface.OnCancelListener
{
   final PasswordChangeDialog dialog;

   PasswordCancelListener( final PasswordChangeDialog dialog )
   {
      this.dialog = dialog;
   }

   @Override
   public final void onCancel( final DialogInterface dialog )
   {
      if ( this.dialog.listener != null )
      {
         this.dialog.listener.onCancelled();
      }
   }
}
