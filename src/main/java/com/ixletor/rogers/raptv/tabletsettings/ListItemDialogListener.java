/*
 * Carries a header-list click that was held back behind the password prompt. When the prompt
 * reports success, it marks the activity's password as confirmed and replays the stored list view,
 * row view, position and id through performListItemClick.
 */
package com.ixletor.rogers.raptv.tabletsettings;

import android.view.View;
import android.widget.ListView;

import com.ixletor.rogers.raptv.ui.dialog.ResultCallback;

final class ListItemDialogListener implements ResultCallback {
    final TabletMyAccountActivity    activity;
    final ListView l;
    final View v;
    final int position;
    final long id;

    ListItemDialogListener(TabletMyAccountActivity activity, ListView l, View v, int position, long id) {
        this.activity = activity;
        this.l = l;
        this.v = v;
        this.position = position;
        this.id = id;
    }

    @Override
    public final void onFailure() {

    }

    @Override
    public final void onSuccess() {
        activity.passwordConfirmed = true;
        activity.performListItemClick(l, v, position, id);
    }
}
