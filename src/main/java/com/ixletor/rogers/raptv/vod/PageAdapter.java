/*
 * Paged browse adapter for one content page type of the main activity. The constructor picks a
 * page size and a content request for the type, and createPageView picks the view that draws each
 * page. appendPage and onPageError pass results to the grid and post follow-up work through
 * mainHandler: hiding the loading indicator, handing over live shows, and showing error dialogs.
 * The posted runnables compare pageType with the activity's current page, so results for a page
 * the user has left are dropped there.
 */
package com.ixletor.rogers.raptv.vod;

import android.content.Context;

import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.application.service.request.FeaturedContentRequest;
import com.ixletor.rogers.raptv.application.service.request.LiveListRequest;
import com.ixletor.rogers.raptv.application.service.request.MovieListRequest;
import com.ixletor.rogers.raptv.application.service.request.TvShowsListRequest;
import com.ixletor.rogers.raptv.channel.ChannelListRequest;
import com.ixletor.rogers.raptv.common.AppContext;
import com.ixletor.rogers.raptv.content.ContentPageType;
import com.ixletor.rogers.raptv.content.ContentType;
import com.ixletor.rogers.raptv.genre.GenreType;
import com.ixletor.rogers.raptv.model.BaseContent;
import com.ixletor.rogers.raptv.modelactions.RTContentList;
import com.ixletor.rogers.raptv.ui.widget.adapter.PagedBrowseAdapter;
import com.ixletor.rogers.raptv.ui.widget.browseview.BrowsePageView;
import com.ixletor.rogers.raptv.ui.widget.browseview.ChannelBrowsePageView;
import com.ixletor.rogers.raptv.ui.widget.browseview.DefaultBrowsePageView;
import com.ixletor.rogers.raptv.ui.widget.browseview.FeaturedBrowsePagePhoneView;
import com.ixletor.rogers.raptv.ui.widget.browseview.FeaturedBrowsePageTabletView;

import java.util.ArrayList;
import java.util.List;

final class PageAdapter extends PagedBrowseAdapter {
    final MainActivity activity;
    /**
     * Fixed at construction; it decides the page size, loader and page view, and the posted
     * runnables compare it with the activity's currentPageType.
     */
    final ContentPageType pageType;

    protected PageAdapter(MainActivity activity, GenreType genre, ContentPageType pageType) {
        super(activity.getApplicationContext());
        this.activity = activity;
        this.pageType = pageType;
        // Tablets always get 3 items per page; phones get 5 for FEATURED and 6 for each other
        // listed type. A type with no case gets neither a page size nor a loader.
        switch (this.pageType) {
            case FEATURED:
                if (AppContext.isTablet())
                    setPageSize(3);
                else
                    setPageSize(5);
                setContentLoader(new FeaturedContentRequest(activity.getApplicationContext()));
                return;
            case LIVE:
                if (AppContext.isTablet())
                    setPageSize(3);
                else
                    setPageSize(6);
                setContentLoader(new LiveListRequest(activity.getApplicationContext()));
                return;
            case MOVIES:
                String genreId;
                int pageSize;
                if (AppContext.isTablet())
                    pageSize = 3;
                else
                    pageSize = 6;
                setPageSize(pageSize);
                // With no genre chosen, the request gets a null genre id; otherwise it gets the
                // genre's getSoaGenreId value.
                if (genre != null)
                    genreId = genre.getSoaGenreId();
                else
                    genreId = null;
                setContentLoader(new MovieListRequest(genreId));
                return;
            case CHANNELS:
                String genreId2;
                int pageSize2;
                if (AppContext.isTablet())
                    pageSize2 = 3;
                else
                    pageSize2 = 6;
                setPageSize(pageSize2);
                if (genre != null)
                    genreId2 = genre.getSoaGenreId();
                else
                    genreId2 = null;
                setContentLoader(new ChannelListRequest(genreId2, activity.getApplicationContext()));
                return;
            case TV_SHOWS:
                String genreId3;
                int pageSize3;
                if (AppContext.isTablet())
                    pageSize3 = 3;
                else
                    pageSize3 = 6;
                setPageSize(pageSize3);
                if (genre != null)
                    genreId3 = genre.getSoaGenreId();
                else
                    genreId3 = null;
                setContentLoader(new TvShowsListRequest(genreId3));
                return;
            default:
                return;
        }
    }

    @Override
    public final BrowsePageView createPageView(Context context) {
        BrowsePageView view;
        // On tablets, FEATURED and LIVE pages share the tablet featured view. On phones LIVE uses
        // the default view, as do movies, TV shows and any other type without a case.
        switch (this.pageType) {
            case FEATURED:
                if (AppContext.isTablet()) {
                    view = new FeaturedBrowsePageTabletView(context);
                    break;
                } else {
                    view = new FeaturedBrowsePagePhoneView(context);
                    break;
                }
            case LIVE:
                if (AppContext.isTablet()) {
                    view = new FeaturedBrowsePageTabletView(context);
                    break;
                } else {
                    view = new DefaultBrowsePageView(context);
                    break;
                }
            case CHANNELS:
                view = new ChannelBrowsePageView(context);
                break;
            default:
                view = new DefaultBrowsePageView(context);
                break;
        }
        // Every page view reports clicks to the activity's content click listener.
        view.setClickListener(this.activity.getContentClickListener());
        return view;
    }

    /**
     * Does nothing once the activity is finishing; otherwise it posts the hiding of the loading
     * indicator before any items are appended.
     */
    protected final void appendPage(List<BaseContent> assets, boolean check) {
        if (!this.activity.isFinishing() && !this.activity.isFinishing()) {
            this.mainHandler.post(new PostLoadRunnable(this));
            // Phone LIVE pages are split: CONTAINER_LIVE_SHOW and APP_STUB items go to the
            // activity, ASSET_LIVE items go into the grid, and other types are dropped. For
            // example, one show, two live assets and one other item post a one-item show list and
            // append two assets. Null assets skip the split.
            if (assets != null && this.pageType == ContentPageType.LIVE && !AppContext.isTablet()) {
                List<BaseContent> assetList = new ArrayList<BaseContent>();
                List<BaseContent> showList = new ArrayList<BaseContent>();
                for (BaseContent c : assets)
                    if (c.getContentType() == ContentType.CONTAINER_LIVE_SHOW || c.getContentType() == ContentType.APP_STUB)
                        showList.add(c);
                    else if (c.getContentType() == ContentType.ASSET_LIVE)
                        assetList.add(c);
                // Posted rather than called directly, so the runnable can skip setLiveContent if
                // the user has already changed page.
                this.mainHandler.post(new PostItemsRunnable(this, (ArrayList) showList));
                super.appendPage(assetList, check);
                return;
            }
            super.appendPage(assets, check);
        }
    }

    /**
     * The superclass handles the error first; the dialog is then posted and shown only while the
     * activity still shows this page type.
     */
    protected final void onPageError(OpenVideoResult<RTContentList> response) {
        super.onPageError(response);
        this.mainHandler.post(new PostErrorRunnable(this, response));
    }

}
