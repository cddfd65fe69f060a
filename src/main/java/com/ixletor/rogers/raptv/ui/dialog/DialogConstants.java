/*
 * Declares no fields or methods; the class is final and empty.
 */
package com.ixletor.rogers.raptv.ui.dialog;

public final class DialogConstants
{
}
