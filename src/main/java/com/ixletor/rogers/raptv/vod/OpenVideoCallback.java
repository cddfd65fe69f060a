/*
 * Passes the result of a genre request for one page type back to the activity; both outcomes end
 * in onGenresLoaded, so the activity hears back even when the request fails.
 */
package com.ixletor.rogers.raptv.vod;

import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResponse;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.application.service.openvideo.ResponseCallback;
import com.ixletor.rogers.raptv.content.ContentPageType;
import com.ixletor.rogers.raptv.genre.GenreList;

final class OpenVideoCallback implements ResponseCallback {
    final MainActivity activity;
    final ContentPageType pageType;

    OpenVideoCallback(MainActivity activity, ContentPageType pageType) {
        this.activity = activity;
        this.pageType = pageType;
    }

    @Override
    public final void onSuccess(OpenVideoResponse response) {
        // A success response must be a GenreList; any other response type throws
        // ClassCastException here.
        final GenreList genreList = (GenreList) response;
        this.activity.onGenresLoaded(this.pageType, genreList);
    }

    @Override
    public final void onFailure(OpenVideoResult openVideoError) {
        // A null list tells the activity that no genres were loaded for this page type.
        this.activity.onGenresLoaded(this.pageType, null);
    }

}
