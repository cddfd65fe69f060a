/*
 * Hosts the main browse screen. Page tabs choose a ContentPageType: a custom action-bar view on
 * tablets and action-bar tabs on phones. selectPage then swaps the layout when needed, resets the
 * list adapter, reuses or requests that page's genres and reloads the banner ad. Genre lists are
 * cached per page in genreListsByPage with allGenre first, and the chosen genre per page lives in
 * selectedGenreByPage, where a missing entry means no filter. The genre spinner, the genre dialog
 * and their listeners write the selection into that map, then call updateGenreFilterVisibility and
 * updateGridAdapter. Selections survive recreation as page-name to genre-id pairs, which are
 * reapplied when each page's genres next load.
 */
package com.ixletor.rogers.raptv.vod;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.login.SignInManager;
import com.ixletor.rogers.raptv.application.reporting.EventReporter;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.application.service.openvideo.RequestExecutor;
import com.ixletor.rogers.raptv.common.AppContext;
import com.ixletor.rogers.raptv.common.BannerAd;
import com.ixletor.rogers.raptv.common.CommonApplication;
import com.ixletor.rogers.raptv.common.HiddenOptionsActivity;
import com.ixletor.rogers.raptv.content.ContentPageType;
import com.ixletor.rogers.raptv.genre.GenreList;
import com.ixletor.rogers.raptv.genre.GenreRequest;
import com.ixletor.rogers.raptv.genre.GenreType;
import com.ixletor.rogers.raptv.gridview.GenreItem;
import com.ixletor.rogers.raptv.gridview.GenreSpinnerAdapter;
import com.ixletor.rogers.raptv.gridview.GridDisplayActivity;
import com.ixletor.rogers.raptv.debug.AppLogger;
import com.ixletor.rogers.raptv.menu.OptionsMenuController;
import com.ixletor.rogers.raptv.modelactions.GenericList;
import com.ixletor.rogers.raptv.permissions.TVXPermission;
import com.ixletor.rogers.raptv.tabletsettings.MoreAppPreferenceActivity;
import com.ixletor.rogers.raptv.tabletsettings.TabletAppSettingsActivity;
import com.ixletor.rogers.raptv.tabletsettings.TabletMyAccountActivity;
import com.ixletor.rogers.raptv.tabletsettings.TabletSupportSettingsActivity;
import com.ixletor.rogers.raptv.ui.widget.ImageLoader;
import com.ixletor.rogers.raptv.ui.widget.LiveCategoryViewPager;
import com.ixletor.rogers.raptv.ui.widget.adapter.PagedBrowseAdapter;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public class MainActivity extends GridDisplayActivity {

    /**
     * Builds and refreshes the options menu; the menu callbacks skip it while the activity is
     * stopped.
     */
    OptionsMenuController optionsMenuManager = new OptionsMenuController(this);
    /**
     * Page shown now. selectPage reads it before overwriting it to decide whether the layout must
     * change, and every genre and adapter lookup is keyed by it.
     */
    ContentPageType currentPageType = ContentPageType.FEATURED;
    /**
     * Filled only by onGenresLoaded, always with allGenre at index 0; a page with no entry has not
     * loaded its genres yet. ConcurrentHashMap rejects null keys and values, so currentPageType
     * must not be null when it is used here.
     */
    final Map< ContentPageType, List<GenreType> > genreListsByPage = new ConcurrentHashMap<>();
    /**
     * Selected genre per page, compared by identity; a missing entry and allGenre both mean no
     * genre filter.
     */
    final Map<ContentPageType,GenreType> selectedGenreByPage = new ConcurrentHashMap<>();
    /**
     * Stands for the unfiltered choice and is matched by reference, not by id; its display name is
     * set in onCreate.
     */
    final GenreType allGenre = new GenreType();
    /**
     * Restored in onCreate and consumed entry by entry in onGenresLoaded, so each saved selection
     * is applied at most once.
     */
    Map<String, String> selectedGenreFilters; // <page type name, genre id>
    AlertDialog genreDialog = null;
    private final RequestExecutor openVideoClient = new RequestExecutor();
    private BannerAd bannerAd;
    /**
     * Set in onStop and cleared in onStart; while it is true, the options menu is neither built
     * nor prepared.
     */
    private boolean stopped = false;

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        AppLogger.debug();

        // Initialize the application if needed; if that fails, kill the process

        try {
            CommonApplication application = (CommonApplication)getApplication();
            if (!application.isInitialized()) {
                AppLogger.debug();
                application.initialize();
            }
        } catch (Exception e) {
            AppLogger.error();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }

        // RESTORE PREVIOUSLY SELECTED GENRES (selectedGenreFilters)
        if (icicle != null) {
            // The saved value is the HashMap written by onSaveInstanceState, which is what the
            // unchecked cast expects.
            if (icicle.containsKey("selected_genre_filter")) {
                selectedGenreFilters = (Map<String, String>) icicle
                        .getSerializable("selected_genre_filter");
            }
        }

        // The layout must be set before any findViewById. selectPage replaces it later when
        // leaving LIVE, or when entering LIVE on a phone.
        setContentView(R.layout.activity_grid_display);

        // Gives allGenre its localized name before any genre list that includes it is built.
        allGenre.setName(getString(R.string.genre_all));

        AppLogger.debug();
        ActionBar bar = this.getSupportActionBar();
        // Tablets get one custom action-bar view holding five tab buttons, and phones get five
        // standard action-bar tabs. In both cases the ContentPageType is stored as a tag.
        if (AppContext.isTablet()) {
            // tablet specific code
            LayoutInflater li = LayoutInflater.from(bar.getThemedContext());
            View customView = li.inflate(R.layout.action_bar_tablet_custom_tab_view, null);
            // The custom view fills the bar's width and takes its height from getActionBarHeight.
            Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, getActionBarHeight());
            bar.setCustomView(customView, params);
            bar.show();

            // One listener instance is shared by all five tab views, and each view's tag holds its
            // ContentPageType.
            TabClickListener listener = new TabClickListener(this);
            customView = this.getSupportActionBar().getCustomView().findViewById(R.id.tab_featured);
            customView.setOnClickListener(listener);
            customView.setTag(ContentPageType.FEATURED);
            customView.setSelected(true);

            customView = this.getSupportActionBar().getCustomView().findViewById(R.id.tab_livetv);
            customView.setOnClickListener(listener);
            customView.setTag(ContentPageType.LIVE);
            customView.setSelected(true);

            customView = this.getSupportActionBar().getCustomView().findViewById(R.id.tab_tvshows);
            customView.setOnClickListener(listener);
            customView.setTag(ContentPageType.TV_SHOWS);
            customView.setSelected(true);

            customView = this.getSupportActionBar().getCustomView().findViewById(R.id.tab_movies);
            customView.setOnClickListener(listener);
            customView.setTag(ContentPageType.MOVIES);
            customView.setSelected(true);

            customView = this.getSupportActionBar().getCustomView().findViewById(R.id.tab_channels);
            customView.setOnClickListener(listener);
            customView.setTag(ContentPageType.CHANNELS);
            customView.setSelected(true);

            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            bar.setDisplayShowTitleEnabled(false);
            // Select Featured by default
            this.getSupportActionBar().getCustomView().findViewById(R.id.tab_featured).performClick();
            // Loads the page held in currentPageType, whose initial value is FEATURED.
            selectPage(currentPageType);
        } else {
            bar.show();
            bar.setIcon(R.drawable.header_logo);

            ActionBar.TabListener tl = new TabSelectListener(this);
            // Tabs are added in display order, and each tab's tag is the page it stands for.
            addTabButton(R.drawable.ic_hud_featured, R.string.label_featured, tl, ContentPageType.FEATURED);
            addTabButton(R.drawable.ic_hud_livetv, R.string.label_live_tv, tl, ContentPageType.LIVE);
            addTabButton(R.drawable.ic_hud_tvshows, R.string.label_tv_shows, tl, ContentPageType.TV_SHOWS);
            addTabButton(R.drawable.ic_hud_movies, R.string.label_movies, tl, ContentPageType.MOVIES);
            addTabButton(R.drawable.ic_hud_channels, R.string.label_channels, tl, ContentPageType.CHANNELS);

            // Give every tab an equal share of the screen width
            for (int i = 0; i < bar.getTabCount(); i++) {
                View view = bar.getTabAt(i).getCustomView();
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Integer division drops the remainder: on a 1080-pixel-wide display each of the
                // five tabs gets 216 pixels, and at 1082 pixels the 2 leftover pixels stay unused.
                int width = metrics.widthPixels / bar.getTabCount();
                view.getLayoutParams().width = width;
            }

            // Tabs navigation mode is what displays the added tabs, and the title is hidden so the
            // tabs and home icon fill the bar.
            bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            bar.setDisplayShowTitleEnabled(false);
            bar.setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Saves one page-name to SOA-genre-id pair for each page that has a specific genre. Pages on
     * allGenre are left out and so come back unfiltered. For example, Movies filtered to a genre
     * with id g7 saves MOVIES to g7.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the selected genre of each page
        HashMap<String, String> genreFilters = new HashMap<>();
        Set<ContentPageType> keys = selectedGenreByPage.keySet();
        for (ContentPageType pageType : keys) {
            GenreType type = selectedGenreByPage.get(pageType);
            // This is an identity check, so only allGenre itself is skipped, not a loaded genre
            // that shares its name.
            if (type != allGenre) {
                genreFilters.put(pageType.name(), type.getSoaGenreId());
            }
        }
        // Serialize the map
        outState.putSerializable("selected_genre_filter", genreFilters);
    }


    /**
     * On API 23 and above, asks for runtime permissions when TVXPermission reports they are
     * needed, then re-enables the options menu callbacks.
     */
    @Override
    protected void onStart() {
        AppLogger.debug();
        super.onStart();

        // Checking RunTime Permissions from Marshmallows
        TVXPermission tvxPermission = new TVXPermission();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (tvxPermission.needsRuntimePermissions(getApplicationContext())) {
                AppLogger.debug();
                requestRuntimePermissions();
            }
        }
        stopped = false;

    }

    /**
     * Marks the activity stopped and cancels image loads that are still pending.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
        ImageLoader.cancelPendingLoads();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled: returning from it refreshes the sign-in menu item. Any
        // other code is ignored here.
        switch (requestCode) {
            case 1:
                optionsMenuManager.refreshSignInItem();
                break;
        }
    }

    /**
     * Releases the banner ad loaded by the last selectPage; bannerAd stays null if no page was
     * ever selected.
     */
    @Override
    protected void onDestroy() {
        if (bannerAd != null) {
            bannerAd.releaseAd();
        }
        super.onDestroy();
    }

    /**
     * Steps run in a fixed order. The layout is swapped first, because the later findViewById
     * calls must see the new views. currentPageType changes only after the layout check, which
     * compares against the previous page. Pending image loads are cancelled and the old adapter is
     * removed before the new page's content is requested.
     */
    final void selectPage(final ContentPageType type) {
        EventReporter.reportPageView(this.getPageViewEvent());

        // Only two transitions change the layout: leaving LIVE restores the grid, and entering
        // LIVE on a phone shows the live grid. Tablets keep the grid layout for LIVE.
        if ( ( this.currentPageType == ContentPageType.LIVE ) && ( type != ContentPageType.LIVE ) ) {
            // Restore the default content view
            this.setContentView(R.layout.activity_grid_display);
            gridContent = null; // Forces refind
        } else if ( ( type == ContentPageType.LIVE ) && ( !AppContext.isTablet() ) ) {
            // Show the live content view
            this.setContentView(R.layout.activity_live_grid_display);
            gridContent = null; // Forces refind
        }

        // The listener is attached on every call because setContentView may have replaced the
        // genre_filter view.
        this.findViewById(R.id.genre_filter).setOnClickListener(new GenreFilterClickListener(this));
        this.currentPageType = type;

        // Cancels image loads still pending for the previous page.
        ImageLoader.cancelPendingLoads();

        // The title view may be absent, in which case the header is left alone.
        TextView pageTitle = (TextView)this.findViewById(R.id.page_title);
        if (pageTitle != null) {
            switch (currentPageType) {
                case FEATURED:
                    pageTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_hud_featured, 0, 0, 0);
                    pageTitle.setText(R.string.label_featured);
                    break;
                case LIVE:
                    pageTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_hud_livetv, 0, 0, 0);
                    pageTitle.setText(R.string.label_live_tv);
                    break;
                case MOVIES:
                    pageTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_hud_movies, 0, 0, 0);
                    pageTitle.setText(R.string.label_movies);
                    break;
                case CHANNELS:
                    pageTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_hud_channels, 0, 0, 0);
                    pageTitle.setText(R.string.label_channels);
                    break;
                case TV_SHOWS:
                    pageTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_hud_tvshows, 0, 0, 0);
                    pageTitle.setText(R.string.label_tv_shows);
                    break;
            }
        }
        this.getHelper().setHomeEnabled(true);

        // Remove the existing adapter before switching pages
        if (this.getListView() instanceof HListView) {
            ((HListView) this.getListView()).setAdapter(null);
        } else {
            ((ListView) this.getListView()).setAdapter(null);
        }

        // -1 for the pages without genres (FEATURED, LIVE)
        int genreType = -1;
        // Only TV_SHOWS, MOVIES and CHANNELS get a code for GenreRequest.
        switch (currentPageType) {
            case TV_SHOWS:
                genreType = 1;
                break;
            case MOVIES:
                genreType = 2;
                break;
            case CHANNELS:
                genreType = 3;
                break;
        }

        // Runs before the genre lookup, so the filter is shown or hidden for the new page at once,
        // even while its genres are still loading.
        this.updateGenreFilterVisibility();
        List<GenreType> genres = this.genreListsByPage.get(this.currentPageType);
        if (genres != null) {
            // The genres for this page are already loaded, so populate the genre spinner and the content adapter
            // right away.
            this.populateGenreSpinner(this.currentPageType, genres);
            // Cached genres mean no request: the spinner is rebuilt from the cache, and content
            // loads with whatever genre is stored for this page.
            this.updateGridAdapter();
        } else if (genreType != -1) {
            // There's no genre data loaded for this page right now; start a genre request for the specified page
            // type.
            ContentPageType capture = this.currentPageType;
            // capture tells the callback which page the genres belong to, whatever currentPageType
            // is by the time they arrive.
            RequestExecutor.execute(new GenreRequest(genreType), new OpenVideoCallback(this, capture));
        } else {
            // There's no genre information for any other page, so we can just bootstrap the content adapter.
            this.updateGridAdapter();
        }

        // Ad location for the current page
        String location = null;
        // Maps the page to its ad location name; location stays null only for a page type without
        // a case.
        switch (currentPageType) {
            case FEATURED:
                location = "homepage";
                break;
            case LIVE:
                location = "live";
                break;
            case MOVIES:
                location = "movies";
                break;
            case CHANNELS:
                location = "channels";
                break;
            case TV_SHOWS:
                location = "shows";
                break;
        }

        // The banner view is looked up again on each call because the layout may have been
        // replaced above.
        bannerAd = (BannerAd) this.findViewById(R.id.banner_ad);
        bannerAd.loadAd(this, location, null);
    }

    /**
     * Inflates a button view with the given icon and label, wraps it in a new action-bar tab with
     * the listener, stores data as the tab's tag and appends the tab at the end.
     */
    private void addTabButton(int icon, int text, ActionBar.TabListener tabClickListener, Object data) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.view_action_bar_button, null);
        ((ImageView) view.findViewById(R.id.action_bar_button_icon)).setImageResource(icon);
        ((TextView) view.findViewById(R.id.action_bar_button_text)).setText(text);

        ActionBar.Tab tab = this.getSupportActionBar().newTab();
        tab.setTabListener(tabClickListener);
        tab.setTag(data);
        tab.setCustomView(view);
        this.getSupportActionBar().addTab(tab);
    }

    /**
     * Repeats the initialization guard from onCreate, but logs at debug level before killing the
     * process. The menu is built only while the activity is not stopped, and returning true lets
     * the menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        AppLogger.debug();

        // Initialize the application if needed; if that fails, kill the process

        try {
            CommonApplication application = (CommonApplication) getApplication();
            if (!application.isInitialized()) {
                AppLogger.debug();
                application.initialize();
            }
        } catch (Exception e) {
            AppLogger.debug();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }

        if (! stopped) {
            if (optionsMenuManager != null) {
                optionsMenuManager.createOptionsMenu(menu);
            }
        }
        return true;
    }

    /**
     * Prepares menu items only while the activity is not stopped, then lets the superclass decide
     * the return value.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        if (! stopped) {
            if (optionsMenuManager != null) {
                optionsMenuManager.prepareOptionsMenu(menu);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * Launches the matching activity for each settings item. sign_in_out asks for confirmation
     * before signing out, or otherwise starts sign-in with an ActivityEventListener. Handled items
     * return true, and anything else goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Intent intent = null;

        switch( item.getItemId() ) {
            case R.id.menu_account:
                if (!SignInManager.isSignedIn()) {
                    intent = new Intent(this, TabletMyAccountActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(this, TabletMyAccountActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.menu_appl:
                intent = new Intent(this, TabletAppSettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_more_apps:
                intent = new Intent(this, MoreAppPreferenceActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_about:
                intent = new Intent(this, TabletSupportSettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.sign_in_out:
                if (SignInManager.isSignedIn()) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                    alertBuilder.setTitle(this.getString(R.string.label_sign_out))
                            .setPositiveButton(this.getString(R.string.yes), new ConfirmClickListener(this))
                            .setNegativeButton(this.getString(R.string.no), new DismissClickListener(this))
                            .setMessage(this.getString(R.string.confirm_logout));
                    final AlertDialog alert = alertBuilder.create();
                    alert.show();
                } else {
                    SignInManager.signIn(this, new ActivityEventListener(this));
                }
                break;
            case R.id.menu_hidden_options:
                intent = new Intent(this, HiddenOptionsActivity.class);
                startActivity(intent);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Builds a new PageAdapter from the current page and its stored genre, which is null when the
     * page has no selection yet. It replaces the previous adapter on whichever list type the
     * layout provides, then starts loading content.
     */
    final void updateGridAdapter() {
        // Create a fresh adapter for the current page type and its selected genre.
        PagedBrowseAdapter pagedAdapter = new PageAdapter(this, this.selectedGenreByPage.get(this.currentPageType), this.currentPageType);

        // HListView is its own widget class, so it needs its own cast rather than the ListView
        // one.
        if (this.getListView() instanceof HListView) {
            ((HListView) this.getListView()).setAdapter(pagedAdapter);
        } else {
            ((ListView) this.getListView()).setAdapter(pagedAdapter);
        }

        // Start loading the content
        pagedAdapter.loadNextPage();
    }

    /**
     * Rebuilds the genre spinner for a page, if the layout has one. The starting position is the
     * genre whose SOA id equals the stored selection's id, or 0 when nothing matches, which is
     * allGenre in lists built by onGenresLoaded. For example, with [allGenre, Drama d, Comedy c]
     * and Comedy stored, Comedy is found when items.size() is 2, so the spinner starts at 2.
     */
    final void populateGenreSpinner(final ContentPageType card, final List< GenreType > genres) {
        // Only attempt to populate the spinner if it exists IN FACT.
        View component = this.findViewById(R.id.genre_filter_spinner);

        if (component instanceof Spinner) {
            // Wrap the genre list and find the position of the selected genre.
            GenreType activeGenre = this.selectedGenreByPage.get(card);
            int defaultIndex = 0;
            List<GenreItem> items = new ArrayList< GenreItem>();

            for ( GenreType sourceGenre : genres ) {
                String sourceId = sourceGenre.getSoaGenreId();

                // Ids are compared with equals, so a genre with a null id never becomes the
                // default. If several genres share the id, the last one wins.
                if ( ( activeGenre != null ) && ( sourceId != null ) && ( sourceId.equals(activeGenre.getSoaGenreId()) ) ) {
                    defaultIndex = items.size();
                }

                items.add(new GenreItem(sourceGenre));
            }

            // Proceed to wire the spinner up.
            Spinner spinner = (Spinner)component;

            // The adapter carries the page it was built for, and GenreSpinnerListener reads it to
            // ignore selections from a spinner whose page is no longer current.
            spinner.setAdapter(new GenreSpinnerAdapter(this, card, items));
            spinner.setOnItemSelectedListener(new GenreSpinnerListener(this));
            // setSelection may report this position to the listener. GenreSpinnerListener ignores
            // it when it equals the stored selection, or when it is allGenre and nothing is
            // stored.
            spinner.setSelection(defaultIndex);
        }
    }

    /**
     * Shows or hides the genre filter button and spinner for the current page.
     */
    final void updateGenreFilterVisibility() {
        final TextView button = (TextView) this.findViewById(R.id.genre_filter);
        final List< GenreType > genres = this.genreListsByPage.get(this.currentPageType);
        // A page counts as having genres only once its list is loaded and non-empty. Lists from
        // onGenresLoaded always contain allGenre, so they are never empty.
        boolean visible = ( genres != null ) && ( genres.size() != 0 );

        // We can only have genres appear on TV shows, movies, and channel views.
        visible = visible &&
                ( ( this.currentPageType == ContentPageType.TV_SHOWS ) || ( this.currentPageType == ContentPageType.MOVIES ) || ( this.currentPageType == ContentPageType.CHANNELS ) );


        if (visible) {
            ( (View)this.findViewById(R.id.genre_filter) ).setVisibility(View.VISIBLE);
            View spinner = this.findViewById(R.id.genre_filter_spinner);
            if (spinner != null) {
                spinner.setVisibility(View.VISIBLE);
            }
            // Show the selected genre's name, or nothing for all genres.
            GenreType selectedGenre = this.selectedGenreByPage.get(this.currentPageType);
            if (selectedGenre != null && selectedGenre != allGenre) {
                button.setText(selectedGenre.getName());
            } else {
                button.setText("");
            }
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout, so nearby views
            // stay in place when genres appear.
            button.setVisibility(View.INVISIBLE);
            View spinner = this.findViewById(R.id.genre_filter_spinner);
            if (spinner != null) {
                spinner.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Maps the current page to its reporting event and falls back to FEATURED for any page type
     * without a case.
     */
    @Override
    protected final PageViewEvent getPageViewEvent() {
        PageViewEvent result;

        switch (this.currentPageType) {

            case FEATURED:
                result = PageViewEvent.FEATURED;
                break;

            case LIVE:
                result = PageViewEvent.LIVE_TV;
                break;

            case MOVIES:
                result = PageViewEvent.MOVIES;
                break;

            case CHANNELS:
                result = PageViewEvent.CHANNELS;
                break;

            case TV_SHOWS:
                result = PageViewEvent.TV_SHOWS;
                break;

            default:
                result = PageViewEvent.FEATURED;
                break;

        }

        return result;
    }


    /**
     * Expands the options menu's search view instead of calling the default search behaviour;
     * returning true marks the request as handled.
     */
    @Override
    public boolean onSearchRequested() {
        this.optionsMenuManager.expandSearch();
        return true;
    }

    // Shows the given content list in the live gallery, if there is one
    final void setLiveContent(ArrayList list) {
        LiveCategoryViewPager pager = (LiveCategoryViewPager) this.findViewById(R.id.gallery);
        if (pager != null) {
            pager.setContentList(new GenericList(list));
        }
    }

    // Shows the genre picker dialog for the current page, unless one is already showing
    final void showGenreFilterDialog() {
        if (this.genreDialog == null || !this.genreDialog.isShowing()) {
            List<GenreType> genres = this.genreListsByPage.get(this.currentPageType);
            if (genres != null && genres.size() != 0) {
                View dialogView = LayoutInflater.from(this).inflate(R.layout.option_dialog, null, false);
                ListView settingsList = (ListView) dialogView.findViewById(R.id.settings_list);
                // The activity is passed twice: once as the owner whose genre state the adapter
                // reads, and once as the Context used to inflate rows.
                settingsList.setAdapter(new GenreFilterAdapter(this, this, genres));
                Dialog dialog = new AlertDialog.Builder(this).setTitle(R.string.label_genre_filter).setView(dialogView)
                        .setInverseBackgroundForced(true).setNegativeButton(R.string.cancel_button, new DialogDismissListener(this))
                        .create();
                // The click listener is attached after create because it needs the dialog so it
                // can dismiss it when a genre is picked.
                settingsList.setOnItemClickListener(new GenreItemClickListener(this, dialog, genres));
                dialog.show();
            }
        }
    }

    // Stores the genres loaded for a page, restoring any saved selection, then updates the UI
    final void onGenresLoaded(ContentPageType type, GenreList genreList) {
        // A null list posts only a UI refresh and caches nothing, so the next selectPage for this
        // page requests genres again.
        if (genreList == null) {
            this.runOnUiThread(new RefreshUiRunnable(this));
        } else {
            // remove consumes the saved id, so a later reload of the same page does not reapply
            // it. For example, a saved MOVIES to g7 selects the movie genre with id g7 on that
            // page's first load only.
            String savedGenreId = this.selectedGenreFilters != null ? this.selectedGenreFilters.remove(type.name()) : null;
            List<GenreType> genres = new ArrayList<>();
            for (GenreType genre : genreList.getContentList()) {
                String soaGenreId = genre.getSoaGenreId();
                // The "all" genre is replaced by allGenre below
                if (!StringUtils.isEmpty(soaGenreId) && soaGenreId.trim().equalsIgnoreCase("all")) {
                    // Trimming and ignoring case means ids such as " ALL " are dropped too.
                    continue;
                }
                genres.add(genre);
                // A saved id that names no genre in the new list leaves the page unfiltered.
                if (soaGenreId != null && soaGenreId.equals(savedGenreId)) {
                    this.selectedGenreByPage.put(type, genre);
                }
            }
            // allGenre goes first, so it is spinner position 0 and the default when no saved genre
            // matched.
            genres.add(0, this.allGenre);
            this.genreListsByPage.put(type, genres);
            // Both outcomes are posted with runOnUiThread, so this method may run on a background
            // thread; the maps it writes are ConcurrentHashMaps.
            this.runOnUiThread(new LoadPageRunnable(this, type, genres));
        }
    }
}
