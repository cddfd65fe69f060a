package com.ixletor.rogers.raptv.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixletor.rogers.raptv.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment base that holds runnables queued until onActivityCreated and then runs them once.
 */
public class CommonFragment extends Fragment
{
	private boolean activityCreated = false;
	
	private List<Runnable> pendingActions = new ArrayList<Runnable>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		AppLogger.logInfo();

		// The queued actions run and the flag is set under one lock, so an action added at the
		// same time is neither lost nor run twice.
		synchronized (this.pendingActions)
		{
			for (Runnable r : this.pendingActions)
			{
				r.run();
			}

			this.pendingActions.clear();
			this.activityCreated = true;
		}
	}

	/**
	 * Allows a fragment to execute a Runnable on the UI thread (queued until onActivityCreated if it has not run yet).
	 * 
	 * @param r the action to run
	 */
	public final void postToUi(final Runnable r)
	{
		synchronized (this.pendingActions)
		{
			if (!this.activityCreated)
			{
				this.pendingActions.add(r);
				return;
			}
		}

		final Activity activity = this.getActivity();

		if (activity != null)
		{
			activity.runOnUiThread(r);
		}
	}
}
