/*
 * Submits the login form when Enter is pressed in the password box, after the same non-empty
 * checks as the submit button.
 */
package com.ixletor.rogers.raptv.ui.dialog;

import android.view.KeyEvent;
import android.view.View;

import org.apache.commons.lang3.StringUtils;

final class EnterKeyListener implements View.OnKeyListener
{
   final LoginView view;

   EnterKeyListener( final LoginView view )
   {
      this.view = view;
   }

   @Override
   public final boolean onKey( final View v, final int keyCode, final KeyEvent event )
   {
      boolean result = false;

      // Every Enter event is consumed, but only the key-up with both fields filled submits, so one
      // press sends one request.
      if ( event.getKeyCode() == KeyEvent.KEYCODE_ENTER )
      {
         final String username = view.usernameBox.getText().toString();
         final String password = view.passwordBox.getText().toString();
         final boolean remember = view.rememberCheckBox.isChecked();

         if ( event.getAction() == KeyEvent.ACTION_UP && !StringUtils.isEmpty( username ) && !StringUtils.isEmpty( password ) )
         {
            view.hideKeyboard();
            
            // Null after the login dialog has been dismissed, in which case nothing is sent.
            final LoginListener2 listener = view.controller.listener;

            if ( listener != null )
            {
               listener.onSubmit( view.getContext(), username, password, remember );
            }
         }

         result = true;
      }

      return result;
   }
}
