/*
 * Validates the password change form on submit: both boxes must hold text and match before the
 * change listener's onSubmit runs.
 */
package com.ixletor.rogers.raptv.ui.dialog;

import android.view.View;

import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;

import com.ixletor.rodo.R;

import org.apache.commons.lang3.StringUtils;

final class PasswordSubmitListener implements View.OnClickListener
{
   final PasswordChangeDialog.PasswordChangeView view;

   PasswordSubmitListener( final PasswordChangeDialog.PasswordChangeView view )
   {
      this.view = view;
   }

   @Override
   public final void onClick( final View v )
   {
      final String repeat = view.repeatField.getText().toString();
      final String password = view.passwordField.getText().toString();
      
      boolean isValidPassword = false;

      // With either box empty, the click does nothing at all.
      if ( !StringUtils.isEmpty( repeat ) && !StringUtils.isEmpty( password ) )
      {
         if ( ( repeat != null ) && repeat.equals( password ) )
         {
            isValidPassword = true;
         }
         
         // On a mismatch, such as "abc" against "abd", both boxes are emptied and an
         // invalid-password alert is shown with the INVALID_PASSWORD page event; no submit
         // happens.
         if ( isValidPassword == false )
         {
            view.repeatField.setText("");
            view.passwordField.setText("");
            
            new ErrorDialogBuilder( view.getContext() ).setMessage( view.getContext().getString( R.string.label_invalid_password ))
            .setPageEvent( PageViewEvent.INVALID_PASSWORD ).build();
            
            return;
         }
         
         final PasswordChangeListener listener = view.dialog.listener;

         if ( listener != null )
         {
            // repeat equals password here, so it is sent as the new password.
            listener.onSubmit( view.getContext(), view.userName, repeat, view.oldPassword, view.signOutOthers );
         }
      }
   }
}
