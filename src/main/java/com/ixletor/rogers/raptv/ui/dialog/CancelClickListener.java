/*
 * Handles the login cancel button: hides the soft keyboard, then cancels the controller's current
 * dialog, which runs LoginCancelListener.
 */
package com.ixletor.rogers.raptv.ui.dialog;

import android.app.Dialog;
import android.view.View;

final class CancelClickListener implements View.OnClickListener
{
   final LoginView view;

   CancelClickListener( final LoginView view )
   {
      this.view = view;
   }

   @Override
   public final void onClick( final View v )
   {
      view.hideKeyboard();
      
      final Dialog dialog = view.controller.dialog;

      // Empty once the controller has dismissed its dialog.
      if ( dialog != null )
      {
         dialog.cancel();
      }
   }
}
