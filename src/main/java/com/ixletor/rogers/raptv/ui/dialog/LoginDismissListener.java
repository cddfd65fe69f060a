package com.ixletor.rogers.raptv.ui.dialog;

import android.content.DialogInterface;

/**
 * Tells the listener once, then drops it and the dialog so the controller no longer reports or
 * touches a closed dialog.
 */
final class LoginDismissListener implements DialogInterface.OnDismissListener
{
   final LoginDialogController controller;

   LoginDismissListener( final LoginDialogController controller )
   {
      this.controller = controller;
   }

   @Override
   public final void onDismiss( final DialogInterface dialog )
   {
      // Only a newer dialog shown in its place is left alone; dismiss() has already set null.
      if ( controller.dialog != null && controller.dialog != dialog )
      {
         return;
      }

      if ( controller.listener != null )
      {
         controller.listener.onDismissed();
      }

      controller.listener = null;
      controller.dialog = null;
   }
}
