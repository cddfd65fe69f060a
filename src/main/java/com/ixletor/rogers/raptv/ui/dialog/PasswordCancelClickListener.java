/*
 * Cancels the password change dialog from its cancel button, which runs PasswordCancelListener and
 * so reports onCancelled.
 */
package com.ixletor.rogers.raptv.ui.dialog;

import android.view.View;

final class PasswordCancelClickListener implements View.OnClickListener
{
   final PasswordChangeDialog.PasswordChangeView view;

   PasswordCancelClickListener( final PasswordChangeDialog.PasswordChangeView view )
   {
      this.view = view;
   }

   @Override
   public final void onClick( final View v )
   {
      view.dialog.cancel();
   }
}
