/*
 * Owns the login dialog. show() builds a fresh Dialog around a LoginView and wires the cancel and
 * dismiss listeners. The other methods reach into the stored dialog to clear the password or
 * toggle the waiting icon, and do nothing when no dialog is stored.
 */
package com.ixletor.rogers.raptv.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.ixletor.rodo.R;

public final class LoginDialogController
{
   /**
    * Read by the view's listeners; LoginDismissListener clears it after onDismissed, so later
    * events reach no one.
    */
   LoginListener2 listener;
   Dialog dialog;

   public LoginDialogController( final LoginListener2 listener )
   {
      this.listener = listener;
   }

   public final void show( final Context context )
   {
      // Closes any previous dialog first, so only one is kept.
      dismiss();

      dialog = new Dialog( context, R.style.LoginDialog );
      dialog.setTitle( context.getResources().getString( R.string.title_activity_login ) );
      dialog.setCancelable( true );
      dialog.setOnCancelListener( new LoginCancelListener( this ) );
      dialog.setContentView( new LoginView( context, this ) );
      dialog.setOnDismissListener( new LoginDismissListener( this ) );
      dialog.show();
   }

   public final void dismiss()
   {
      if ( dialog != null )
      {
         dialog.dismiss();
         dialog = null;
      }
   }

   public final void clearPassword()
   {
      if ( dialog != null )
      {
         final EditText passwordBox = ( EditText )dialog.findViewById( R.id.textbox_password );
         // Setting null empties the box and runs LoginFieldWatcher, which disables submit.
         passwordBox.setText( null );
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
}
