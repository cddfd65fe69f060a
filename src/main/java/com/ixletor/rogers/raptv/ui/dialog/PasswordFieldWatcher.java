package com.ixletor.rogers.raptv.ui.dialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import org.apache.commons.lang3.StringUtils;

/**
 * Enables submit only while both password fields are non-empty; matching is checked on submit.
 */
final class PasswordFieldWatcher implements TextWatcher
{
   final PasswordChangeDialog$PasswordChangeView view;
   final View button;

   PasswordFieldWatcher( final PasswordChangeDialog$PasswordChangeView view, final View button )
   {
      this.view = view;
      this.button = button;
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
      final String repeat = view.repeatField.getText().toString();
      final String password = view.passwordField.getText().toString();

      final boolean enable = !StringUtils.isEmpty( repeat ) && !StringUtils.isEmpty( password );

      button.setEnabled( enable );
   }
}
