/*
 * Dialog fragment that builds an alert dialog from four string arguments: title, message, and the
 * positive and negative button labels. handleDenied in TVXPermission fills these arguments and
 * shows the fragment. On dismissal the fragment drops its two callback references.
 */
package com.ixletor.rogers.raptv.permissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class TVXDialogMsgPermission extends DialogFragment
{
  PermissionCallback callback = null;
  DismissCallback dismissCallback = null;

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    Activity activity = getActivity();
    Dialog dialog = null;

    // With no activity, or one that is finishing, no dialog is built and the method returns null.
    if (activity != null && !activity.isFinishing())
    {
      // Each key may be absent, which yields null; the title and message are set as given, while
      // null labels are handled below.
      Bundle arguments = getArguments();
      final String title  = arguments.getString("TVX_DIALOG_TITLE");
      final String content = arguments.getString("TVX_DIALOG_CONTENT");
      final String positiveBtnTitle = arguments.getString("TVX_DIALOG_POSBTN_TITLE");
      final String negativeBtnTitle = arguments.getString("TVX_DIALOG_NEGBTN_TITLE");

      // One listener serves both buttons and learns which button was pressed from the which
      // argument of onClick.
      DialogInterface.OnClickListener listener = new DialogClickListener(this);

      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setMessage(content);

      // A button is added only if its label is non-null and not blank, so the dialog can have
      // zero, one or two buttons.
      if (positiveBtnTitle != null && !positiveBtnTitle.trim().isEmpty())
      {
        builder.setPositiveButton(positiveBtnTitle, listener);
      }
      if (negativeBtnTitle != null && !negativeBtnTitle.trim().isEmpty())
      {
        builder.setNegativeButton(negativeBtnTitle, listener);
      }

      builder.setTitle(title);

      dialog =  builder.create();
    }

    return dialog;
  }

  @Override
  public void onDismiss(DialogInterface dialog)
  {
    super.onDismiss(dialog);
    // Both references are cleared on every dismissal, so the fragment holds neither callback
    // afterwards.
    if (callback != null)
    {
      callback = null;
    }
    if (dismissCallback != null)
    {
      dismissCallback = null;
    }
  }
}
