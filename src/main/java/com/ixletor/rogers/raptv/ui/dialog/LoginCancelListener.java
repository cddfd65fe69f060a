/*
 * Tells the login listener the dialog was cancelled, whether by the cancel button, the back key or
 * another cancel() call; nothing is sent after the listener is cleared.
 */
package com.ixletor.rogers.raptv.ui.dialog;

import android.content.DialogInterface;

final class LoginCancelListener implements DialogInterface.OnCancelListener
{
   final LoginDialogController controller;

   LoginCancelListener( final LoginDialogController controller )
   {
      this.controller = controller;
   }

   @Override
   public final void onCancel( final DialogInterface dialog )
   {
      final LoginListener2 listener = controller.listener;

      if ( listener != null )
      {
         listener.onCancelled();
      }
   }
}
