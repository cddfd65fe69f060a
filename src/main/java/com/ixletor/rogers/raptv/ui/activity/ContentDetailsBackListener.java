/*
 * Click handler for a details screen's back control that records the activity's page view event
 * before handing off to the activity's back-press handling.
 */
package com.ixletor.rogers.raptv.ui.activity;

import android.view.View;

final class ContentDetailsBackListener implements View.OnClickListener
{
    final BaseContentDetailsActivity activity;

    ContentDetailsBackListener(BaseContentDetailsActivity activity)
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
