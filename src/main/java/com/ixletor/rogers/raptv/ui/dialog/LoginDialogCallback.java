package com.ixletor.rogers.raptv.ui.dialog;

/**
 * Callbacks from the login dialog, under the name the sign-in flow gives them.
 */
public interface LoginDialogCallback extends LoginListener2
{
}
