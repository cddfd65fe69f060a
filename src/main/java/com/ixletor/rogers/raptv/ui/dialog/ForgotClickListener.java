/*
 * Passes a tap on the forgot button to the login listener's onLoginRequested with the view's
 * context; nothing happens once the listener is cleared.
 */
package com.ixletor.rogers.raptv.ui.dialog;

import android.view.View;

final class ForgotClickListener implements View.OnClickListener
{
   final LoginView view;

   ForgotClickListener( final LoginView view )
   {
      this.view = view;
   }

   @Override
   public final void onClick( final View v )
   {
      final LoginListener2 listener = view.controller.listener;

      if ( listener != null )
      {
         listener.onLoginRequested( view.getContext() );
      }
   }
}
