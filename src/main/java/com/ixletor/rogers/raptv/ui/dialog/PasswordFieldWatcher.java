/*
 * Enables the password change submit button only when both the password and repeat boxes hold
 * text; PasswordSubmitListener checks that they match.
 */
package com.ixletor.rogers.raptv.ui.dialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import org.apache.commons.lang3.StringUtils;

final class PasswordFieldWatcher implements TextWatcher
{
   final PasswordChangeDialog.PasswordChangeView view;
   final View button;

   PasswordFieldWatcher( final PasswordChangeDialog.PasswordChangeView view, final View button )
   {
      this.view = view;
      this.button = button;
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
      final String repeat = view.repeatField.getText().toString();
      final String password = view.passwordField.getText().toString();

      // For example, "abc" in one box and nothing in the other keeps it disabled, while any text
      // in both enables it, even if they differ.
      final boolean enable = !StringUtils.isEmpty( repeat ) && !StringUtils.isEmpty( password );

      button.setEnabled( enable );
   }
}
