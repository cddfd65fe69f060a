/*
 * Clears the owner's dialog and listener whenever the password change dialog closes, so its
 * waiting, clear and cancel methods then do nothing and no further callbacks are sent.
 */
package com.ixletor.rogers.raptv.ui.dialog;

import android.content.DialogInterface;

final class PasswordDismissListener implements DialogInterface.OnDismissListener
{
   final PasswordChangeDialog dialog;

   PasswordDismissListener( final PasswordChangeDialog dialog )
   {
      this.dialog = dialog;
   }

   @Override
   public final void onDismiss( final DialogInterface dialog )
   {
      this.dialog.dialog = null;
      this.dialog.listener = null;
   }
}
