/*
 * Updates the main activity's genre filter visibility and then its grid adapter, in that order.
 */
package com.ixletor.rogers.raptv.vod;

final class RefreshUiRunnable implements Runnable {
    final MainActivity activity;

    RefreshUiRunnable(MainActivity activity) {this.activity = activity;}

    public final void run() {
        this.activity.updateGenreFilterVisibility();
        this.activity.updateGridAdapter();
    }

}
