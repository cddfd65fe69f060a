/*
 * Handles a click on a details screen's back control: it first tracks the activity's page view
 * event, then runs the activity's own back handling.
 */
package com.ixletor.rogers.raptv.ui.activity;

import android.view.View;

final class ContentDetailsBackButtonListener implements View.OnClickListener
{
    final BaseContentDetailsActivity activity;

    ContentDetailsBackButtonListener(BaseContentDetailsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        activity.getPageViewEvent().track();
        activity.onBackPressed();
    }
}
