/*
 * Forwards orientation-lock requests from the ScreenOrientationListener base to a details
 * activity, which applies the lock value unchanged.
 */
package com.ixletor.rogers.raptv.ui.activity;

import com.ixletor.rogers.raptv.common.ScreenOrientationListener;

final class ContentDetailsProgressListener extends ScreenOrientationListener
{
    private BaseContentDetailsActivity activity;

    public ContentDetailsProgressListener(final BaseContentDetailsActivity activity)
    {
        // The base class is given the application context, not the activity.
        super(activity.getApplicationContext());
        this.activity = activity;
    }

    @Override
    public final void onOrientationLock(final int lock)
    {
        activity.lockOrientation(lock);
    }
}
