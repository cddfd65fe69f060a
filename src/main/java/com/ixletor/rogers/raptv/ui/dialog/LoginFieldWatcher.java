/*
 * Keeps the login submit button enabled only while both the username and password boxes hold text,
 * rechecking after any edit to either.
 */
package com.ixletor.rogers.raptv.ui.dialog;

import android.text.Editable;
import android.text.TextWatcher;

import org.apache.commons.lang3.StringUtils;

final class LoginFieldWatcher implements TextWatcher
{
   final LoginView view;

   LoginFieldWatcher( final LoginView view )
   {
      this.view = view;
   }

   @Override
   public final void onTextChanged( final CharSequence s, final int start, final int before, final int count )
   {
   }

   @Override
   public final void beforeTextChanged( final CharSequence s, final int start, final int count, final int after )
   {
   }

   @Override
   public final void afterTextChanged( final Editable s )
   {
      // Both boxes are read, not just the edited one, because one watcher serves both.
      final boolean enable =
            !StringUtils.isEmpty( view.usernameBox.getText().toString() ) &&
            !StringUtils.isEmpty( view.passwordBox.getText().toString() );
     
      view.submitButton.setEnabled( enable );
   }
}
