/*
 * Serves as the error alert's negative button, cancelling the dialog so that its OnCancelListener
 * runs, if one was given.
 */
package com.ixletor.rogers.raptv.ui.dialog;

import android.content.DialogInterface;

final class CancelOnClickListener implements DialogInterface.OnClickListener
{
   final ErrorDialogBuilder builder;

   CancelOnClickListener( final ErrorDialogBuilder builder )
   {
      this.builder = builder;
   }

   @Override
   public final void onClick( final DialogInterface dialog, final int which )
   {
      dialog.cancel();
   }
}
