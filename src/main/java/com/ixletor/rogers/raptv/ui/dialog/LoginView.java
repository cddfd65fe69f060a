/*
 * Inflates the login layout into a frame and connects each control to a small listener class.
 * Those listeners read the boxes back through this view's fields and reach the controller's
 * listener. Submit starts disabled and is re-enabled by LoginFieldWatcher, and the username is
 * prefilled from the saved credentials.
 */
package com.ixletor.rogers.raptv.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.account.LoginCredentials;
import com.ixletor.rogers.raptv.application.login.SignInManager;

final class LoginView extends FrameLayout
{
   /**
    * Gives every listener access to the current LoginListener2 and dialog.
    */
   final LoginDialogController controller;
   EditText usernameBox;
   EditText passwordBox;
   CheckBox rememberCheckBox;
   private Button forgotButton;
   Button submitButton;
   private Button cancelButton;

   public LoginView( final Context context, final LoginDialogController controller )
   {
      super( context );

      this.controller = controller;

      final LayoutInflater inflater = LayoutInflater.from( getContext() );
      inflater.inflate( R.layout.view_login, this );

      usernameBox = (EditText)findViewById( R.id.textbox_username );
      passwordBox = (EditText)findViewById( R.id.textbox_password );
      rememberCheckBox = ( CheckBox )findViewById( R.id.checkbox_remember );
      forgotButton = ( Button )findViewById( R.id.button_forgot );
      submitButton = ( Button )findViewById( R.id.button_submit );
      cancelButton = ( Button )findViewById( R.id.button_cancel );

      final View clickText = findViewById( R.id.checkbox_textview );
      // Tapping the text beside the checkbox toggles it, so the label acts as part of the control.
      clickText.setOnClickListener( new RememberToggleListener( this ) );
      
      // Disabled before the watcher is attached, and stays off until both boxes have text.
      submitButton.setEnabled( false );
      final LoginFieldWatcher watcher = new LoginFieldWatcher( this );
      usernameBox.addTextChangedListener( watcher );
      passwordBox.addTextChangedListener( watcher );
      passwordBox.setOnKeyListener( new EnterKeyListener( this ) );

      forgotButton.setOnClickListener( new ForgotClickListener( this ) );
      forgotButton.setOnKeyListener( new ForgotKeyListener( this ) );

      submitButton.setOnClickListener( new SubmitClickListener( this ) );
      submitButton.setOnKeyListener( new SubmitKeyListener( this ) );

      cancelButton.setOnClickListener( new CancelClickListener( this ) );
      cancelButton.setOnKeyListener( new CancelKeyListener( this ) );

      final LoginCredentials credentials = SignInManager.getInstance().getCredentials();
      // This runs after the watchers are attached, so LoginFieldWatcher checks the prefilled
      // username; with the password still empty, the button stays disabled.
      usernameBox.setText( credentials.getUsername() );
   }

   final void hideKeyboard()
   {
      final InputMethodManager manager = ( InputMethodManager ) getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
      // Uses this view's window token, so it hides the keyboard of the window the login dialog
      // shows in.
      manager.hideSoftInputFromWindow( getWindowToken(), 0 );
   }
}
