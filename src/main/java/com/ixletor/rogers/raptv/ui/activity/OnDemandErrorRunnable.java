/*
 * Shows an error dialog for a failed on-demand request unless the activity is already finishing.
 * It hides the loading indicator, attaches the server error, the current content and the page
 * event, and makes cancelling the dialog finish the activity.
 */
package com.ixletor.rogers.raptv.ui.activity;

import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoErrorType;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.ui.dialog.ErrorDialogBuilder;

final class OnDemandErrorRunnable implements Runnable
{
    final OnDemandContentDetailsActivity activity;
    final OpenVideoResult error;


    OnDemandErrorRunnable(OnDemandContentDetailsActivity activity, OpenVideoResult error)
    {
        this.activity = activity;
        this.error = error;
    }

    @Override
    public final void run()
    {
        if (!activity.isFinishing())
        {
            activity.hideLoading();
            ErrorDialogBuilder builder = new ErrorDialogBuilder(activity);
            // Only the content-not-available error code also sets the server's own message on the
            // dialog; every other code relies on setServerError alone.
            if (OpenVideoErrorType.findByCode(error.getErrorCode()) == OpenVideoErrorType.CONTENT_NOT_AVAILABLE)
            {
                builder.setMessage(error.getErrorMessage());
            }

            builder.setServerError(error);

            builder.setContent(activity.currentContent);
            builder.setCancelListener(new OnDemandErrorCancelListener(this));
            builder.setPageEvent(PageViewEvent.ASSET_DETAILS);
            builder.build();
        }
    }
}
