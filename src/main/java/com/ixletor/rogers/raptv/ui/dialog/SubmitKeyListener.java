/*
 * Consumes Enter on the login submit button, down and up alike, so the button's own key handling
 * skips it; any other key passes through.
 */
package com.ixletor.rogers.raptv.ui.dialog;

import android.view.KeyEvent;
import android.view.View;

final class SubmitKeyListener implements View.OnKeyListener
{
   final LoginView view;

   SubmitKeyListener( final LoginView view )
   {
      this.view = view;
   }

   @Override
   public final boolean onKey( final View v, final int keyCode, final KeyEvent event )
   {
      boolean result = false;

      if ( event.getKeyCode() == KeyEvent.KEYCODE_ENTER )
      {
         result = true;
      }

      return result;
   }
}
