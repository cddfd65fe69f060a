/*
 * Broadcast receiver that finishes the activity it was created for whenever it receives an intent,
 * whatever the intent contains.
 */
package com.ixletor.rogers.raptv.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ExitReceiver extends BroadcastReceiver
{
	final CommonActivity activity;
	
	ExitReceiver(final CommonActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent)
	{
		activity.finish();
	}
}
