package com.ixletor.rogers.raptv.ui.dialog;

import android.text.Editable;
import android.text.TextWatcher;

import org.apache.commons.lang3.StringUtils;

/**
 * Enables submit only while both user name and password are non-empty.
 */
final class LoginFieldWatcher implements TextWatcher
{
   final LoginView view;

   LoginFieldWatcher( final LoginView view )
   {
      this.view = view;
   }

   @Override
   public final void onTextChanged( final CharSequence p1, final int p2, final int p3, final int p4 )
   {
   }

   @Override
   public final void beforeTextChanged( final CharSequence p1, final int p2, final int p3, final int p4 )
   {
   }

   @Override
   public final void afterTextChanged( final Editable p1 )
   {
      // Both fields are read on every change, since one watcher serves both.
      final boolean enable =
            !StringUtils.isEmpty( view.usernameBox.getText().toString() ) &&
            !StringUtils.isEmpty( view.passwordBox.getText().toString() );
     
      view.submitButton.setEnabled( enable );
   }
}
