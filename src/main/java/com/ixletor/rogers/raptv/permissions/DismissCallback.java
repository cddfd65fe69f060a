/*
 * Empty interface with no methods, held as a field by the dialog fragment.
 */
package com.ixletor.rogers.raptv.permissions;

public interface DismissCallback
{
}
