/*
 * Throws when a check fails while the package-visible checksEnabled flag is true:
 * IllegalArgumentException for a false argument, and IllegalStateException when running on the
 * Android main looper's thread.
 */
package com.obmelia.drmagent.v2.internal.util;

import android.os.Looper;

public final class Preconditions2
{
	static boolean checksEnabled = true;

	public static void checkArgument( boolean expression )
	{
		if ( checksEnabled && !expression )
			throw new IllegalArgumentException();
	}
	
	public static void checkNotMainThread()
	{
		if ( checksEnabled && ( Looper.myLooper() == Looper.getMainLooper() ) )
			throw new IllegalStateException( "In applications main thread" );
	}
}
