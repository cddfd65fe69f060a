/*
 * Sends the login form to the listener's onSubmit when the submit button is tapped, after hiding
 * the keyboard.
 */
package com.ixletor.rogers.raptv.ui.dialog;

import android.view.View;

import org.apache.commons.lang3.StringUtils;

final class SubmitClickListener implements View.OnClickListener
{
   final LoginView view;

   SubmitClickListener( final LoginView view )
   {
      this.view = view;
   }

   @Override
   public final void onClick( final View v )
   {
      final String username = view.usernameBox.getText().toString();
      final String password = view.passwordBox.getText().toString();
      final boolean remember = view.rememberCheckBox.isChecked();

      // LoginFieldWatcher keeps the button disabled while a box is empty, and this check also
      // keeps an empty field from ever submitting.
      if ( !StringUtils.isEmpty( username ) && !StringUtils.isEmpty( password ) )
      {
         view.hideKeyboard();

         final LoginListener2 listener = view.controller.listener;

         if ( listener != null )
         {
            listener.onSubmit( view.getContext(), username, password, remember );
         }
      }
   }
}
