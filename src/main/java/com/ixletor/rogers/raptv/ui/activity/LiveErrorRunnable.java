/*
 * Reports a failed live content load. It detaches and ends any pending loader; then, unless the
 * activity is finishing, it hides the loading indicator and builds an error dialog for the current
 * content. Cancelling that dialog finishes the activity through LiveErrorCancelListener.
 */
package com.ixletor.rogers.raptv.ui.activity;

import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.ui.dialog.ErrorDialogBuilder;

final class LiveErrorRunnable implements Runnable
{
    final OpenVideoResult error;
    final LiveContentDetailsActivity activity;

    LiveErrorRunnable(LiveContentDetailsActivity activity, OpenVideoResult error)
    {
        this.activity = activity;
        this.error = error;
    }

    @Override
    public final void run()
    {
        if (activity.openVideoLoader != null)
        {
            activity.openVideoLoader.clearActivity();
            LiveContentDetailsActivity.endLoadRequest(activity);
        }
        // The finishing check keeps a dialog from being built on a screen that is already closing.
        if (!activity.isFinishing())
        {
            activity.hideLoading();
            ErrorDialogBuilder builder = new ErrorDialogBuilder(activity);
            builder.setServerError(error);
            builder.setContent(activity.currentContent);
            builder.setCancelListener(new LiveErrorCancelListener(this));
            builder.setPageEvent(PageViewEvent.ASSET_DETAILS);
            builder.build();
        }
    }
}
