/*
 * Shows a password change form in a Dialog and keeps the values it will report. show() replaces
 * any current dialog with one holding a PasswordChangeView. That view carries the user name, old
 * password and sign-out flag until PasswordSubmitListener passes them with the new password to
 * onSubmit. The remaining methods act on the stored dialog and do nothing when none is stored, and
 * PasswordDismissListener clears both dialog and listener once it closes.
 */
package com.ixletor.rogers.raptv.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.ixletor.rodo.R;

public final class PasswordChangeDialog
{
   /**
    * Cleared by PasswordDismissListener, so after the first dialog closes this instance reports
    * nothing more.
    */
   PasswordChangeListener listener;
   Dialog dialog;

   public PasswordChangeDialog( final PasswordChangeListener listener )
   {
      this.listener = listener;
   }

   public final void show( final Context context, final String userName, final String oldPassword, final boolean signOutOtherDevices )
   {
      dismiss();
      
      dialog = new Dialog( context, R.style.LoginDialog );
      dialog.setTitle( context.getResources().getString( R.string.title_activity_password_change ) );
      dialog.setCancelable( true );
      // The view receives this object so its listeners can reach the stored dialog and listener.
      dialog.setContentView( new PasswordChangeView( context, userName, oldPassword, signOutOtherDevices, this ) );
      dialog.setOnDismissListener( new PasswordDismissListener( this ) );
      dialog.setOnCancelListener( new PasswordCancelListener( this ) );
      dialog.show();
   }

   /**
    * Unlike dismiss(), this also runs PasswordCancelListener, which reports onCancelled.
    */
   public final void cancel()
   {
      if ( dialog != null )
      {
         dialog.cancel();
         dialog = null;
      }
   }

   public final void dismiss()
   {
      if ( dialog != null )
      {
         dialog.dismiss();
         dialog = null;
      }
   }

   public final void showWaiting()
   {
      if ( dialog != null )
      {
         final View view = dialog.findViewById( R.id.waiting_icon );

         if ( view != null )
         {
            view.setVisibility( View.VISIBLE );
         }
      }
   }

   public final void hideWaiting()
   {
      if ( dialog != null )
      {
         final View view = dialog.findViewById( R.id.waiting_icon );

         if ( view != null )
         {
            view.setVisibility( View.GONE );
         }
      }
   }

   public final void clearPasswords()
   {
      if ( dialog != null )
      {
         final EditText passwordBox = ( EditText )dialog.findViewById( R.id.textbox_password );
         // Both boxes are emptied, and the text changes run PasswordFieldWatcher, which turns
         // submit off.
         passwordBox.setText( null );

         final EditText passwordRepeatBox = ( EditText )dialog.findViewById( R.id.textbox_password_repeat );
         passwordRepeatBox.setText( null );
      }
   }

   /**
    * Holds the two password boxes plus the values from show() that PasswordSubmitListener reads on
    * submit.
    */
   public static class PasswordChangeView extends FrameLayout
   {
      final PasswordChangeDialog dialog;
      final EditText passwordField;
      final EditText repeatField;
      final String userName;
      final String oldPassword;
      final boolean signOutOthers;

      public PasswordChangeView( final Context context, final String userName, final String oldPassword, final boolean signOutOthers, final PasswordChangeDialog dialog )
      {
         super( context );

         this.userName = userName;
         this.oldPassword = oldPassword;
         this.signOutOthers = signOutOthers;
         this.dialog = dialog;

         final LayoutInflater inflater = LayoutInflater.from( getContext() );
         inflater.inflate( R.layout.view_password_change, this );

         // Both boxes are looked up before the listeners below, which read them through these
         // fields.
         repeatField = ( EditText )findViewById( R.id.textbox_password_repeat );
         passwordField = ( EditText )findViewById( R.id.textbox_password );

         final View submitButton = findViewById( R.id.button_submit );
         submitButton.setOnClickListener( new PasswordSubmitListener( this ) );

         final View cancelButton = findViewById( R.id.button_cancel );
         cancelButton.setOnClickListener( new PasswordCancelClickListener( this ) );

         // One watcher serves both boxes and rechecks both on every edit.
         final PasswordFieldWatcher watcher = new PasswordFieldWatcher( this, submitButton );
         passwordField.addTextChangedListener( watcher );
         repeatField.addTextChangedListener( watcher );
      }
   }
}
