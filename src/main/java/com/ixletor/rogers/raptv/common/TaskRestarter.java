/*
 * Brings this app back to the front by relaunching the top activity of the first running task that
 * belongs to this package. It returns whether such a relaunch was started.
 */
package com.ixletor.rogers.raptv.common;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ixletor.rogers.raptv.debug.AppLogger;

public final class TaskRestarter
{
	public static final boolean restartTopActivity(final Context context)
	{
		final ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		
		for (final ActivityManager.RunningTaskInfo runningTaskInfo : am.getRunningTasks(Integer.MAX_VALUE))
		{
			if (runningTaskInfo.numActivities > 0)
			{
				final ComponentName componentName = runningTaskInfo.topActivity;
				
				// Tasks whose top activity belongs to another package are skipped.
				if (componentName != null && componentName.getPackageName().equals(context.getPackageName()))
				{
					try
					{
						final Intent intent = new Intent(context, Class.forName(componentName.getClassName()));
						
						// SINGLE_TOP and REORDER_TO_FRONT bring an existing instance forward
						// instead of stacking a new one on top.
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						
						context.startActivity(intent);
						
						return true;
					}
					catch (Exception e)
					{
						// If the class cannot be loaded or started, the error is logged and the
						// loop moves to the next task; false means no task could be restarted.
						AppLogger.logError();
					}
				}
			}
		}
		
		return false;
	}

}
