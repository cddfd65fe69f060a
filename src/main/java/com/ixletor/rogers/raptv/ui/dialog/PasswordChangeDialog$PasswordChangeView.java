package com.ixletor.rogers.raptv.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.ixletor.rodo.R;

/**
 * Content view of the password change dialog; it carries the user name, old password and sign-out
 * choice to the submit listener.
 */
public class PasswordChangeDialog$PasswordChangeView extends FrameLayout
{
   final PasswordChangeDialog dialog;
   final EditText passwordField;
   final EditText repeatField;
   final String userName;
   final String oldPassword;
   final boolean signOutOthers;

   public PasswordChangeDialog$PasswordChangeView( final Context context, final String userName, final String oldPassword, final boolean signOutOthers, final PasswordChangeDialog dialog )
   {
      super( context );

      this.userName = userName;
      this.oldPassword = oldPassword;
      this.signOutOthers = signOutOthers;
      this.dialog = dialog;

      final LayoutInflater inflater = LayoutInflater.from( getContext() );
      // Inflates into this FrameLayout, so the fields below are found in this view's own tree.
      inflater.inflate( R.layout.view_password_change, this );

      repeatField = ( EditText )findViewById( R.id.textbox_password_repeat );
      passwordField = ( EditText )findViewById( R.id.textbox_password );

      final View submitButton = findViewById( R.id.button_submit );
      submitButton.setOnClickListener( new PasswordSubmitListener( this ) );

      final View cancelButton = findViewById( R.id.button_cancel );
      cancelButton.setOnClickListener( new PasswordCancelClickListener( this ) );

      // One watcher serves both fields, so submit is enabled only when both are non-empty.
      final PasswordFieldWatcher watcher = new PasswordFieldWatcher( this, submitButton );
      passwordField.addTextChangedListener( watcher );
      repeatField.addTextChangedListener( watcher );
   }
}
