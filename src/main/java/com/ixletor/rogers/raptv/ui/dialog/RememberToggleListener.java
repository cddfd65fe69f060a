/*
 * Flips the remember checkbox when its label is tapped, so the label behaves like part of the box.
 */
package com.ixletor.rogers.raptv.ui.dialog;

import android.view.View;

final class RememberToggleListener implements View.OnClickListener
{
   final LoginView view;

   RememberToggleListener( final LoginView view )
   {
      this.view = view;
   }

   @Override
   public final void onClick( final View v )
   {
      view.rememberCheckBox.setChecked( !view.rememberCheckBox.isChecked() );
   }
}
