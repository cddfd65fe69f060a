/*
 * Reports whether the password prompt was confirmed or cancelled.
 */
package com.ixletor.rogers.raptv.ui.dialog;

public interface ResultCallback
{
   void onSuccess();
   void onFailure();
}
