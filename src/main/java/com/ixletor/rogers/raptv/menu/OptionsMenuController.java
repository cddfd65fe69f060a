/*
 * Builds the action bar for the main activity: a search widget, a settings button, and a settings
 * dialog that lists account, application, more apps, about, sign in/out and, in debug mode, hidden
 * options. Each create or prepare pass clears the menu and rebuilds everything, replacing the
 * stored search view and menu items, and the listener classes in this package reach the current
 * widgets and the activity through the package-private fields. Sign-in state is read from
 * SignInManager whenever titles are built, and refresh() pushes a change into both the tablet menu
 * item and the dialog list.
 */
package com.ixletor.rogers.raptv.menu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.SearchView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.login.SignInManager;
import com.ixletor.rogers.raptv.common.AppContext;
import com.ixletor.rogers.raptv.configuration.AppConfiguration;
import com.ixletor.rogers.raptv.debug.AppLogger;
import com.ixletor.rogers.raptv.ui.activity.setting.SettingsType;
import com.ixletor.rogers.raptv.vod.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Class responsible for setting up the Android ActionBar menu for search and settings.
 */
public final class OptionsMenuController {

    /**
     * Set by each setupSearchMenu pass; collapseSearch relies on the menu having been built first.
     */
    private MenuItem searchItem;

    private SubMenu settingsMenu;

    /**
     * The search view of the search menu item, held as a plain Object.
     */
    Object searchView;

    /**
     * Only assigned on tablets, where the settings submenu is inflated; on handsets it stays null
     * and refreshSignInItem does nothing.
     */
    private MenuItem hiddenOptionsItem;

    /**
     * Holds the dialog's list once showSettingsDialog has run, so refreshSettingsList can swap in
     * a new adapter while the dialog is open.
     */
    ListView settingsList;

    ArrayAdapter<SettingsEntry> adapter;

    /**
     * Supplies resources, the action bar context, system services and menu invalidation, and the
     * listener classes reach it through this field.
     */
    MainActivity activity;

    /**
     * Kept so showSettingsDialog will not open a second copy while one shows and so
     * dismissSignOutDialog can close it.
     */
    Dialog settingsDialog;

    /**
     * @param mainActivity the activity that owns this menu.
     */
    public OptionsMenuController(final MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * Asks the user to confirm signing out.
     */
    void showSignOutDialog() {
        // The yes button hands this controller to SignOutConfirmListener; no only dismisses the
        // dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(this.getString(R.string.label_sign_out));
        builder.setPositiveButton(this.getString(R.string.yes), new SignOutConfirmListener(this));
        builder.setNegativeButton(this.getString(R.string.no), new DialogDismissListener(this));
        builder.setMessage(this.getString(R.string.confirm_logout));
        builder.create();
        builder.show();
    }

    /**
     * Only the tablet sign-in item is retitled here; refresh() also rebuilds the dialog list.
     */
    void signOut() {
        SignInManager.signOut();
        this.refreshSignInItem();
    }

    /**
     * Lets the user sign in; the sign-in item is refreshed once it succeeds.
     */
    void signIn() {
        SignInManager.signIn(this.activity, new UiThreadCallback(this));
    }

    /**
     * Closes the settings dialog, if it is showing.
     */
    void dismissSignOutDialog() {
        if (this.settingsDialog != null) {
            this.settingsDialog.dismiss();
            // Dropping the reference means a later showSettingsDialog builds a new dialog.
            this.settingsDialog = null;
        }
    }

    /**
     * Brings the sign-in item and the settings list up to date with the sign-in state.
     */
    public void refresh() {
        this.refreshSignInItem();
        this.refreshSettingsList();
    }

    /**
     * The settings screen may have signed the user in or out.
     */
    public void handleActivityResult() {
        this.refresh();
    }

    /**
     * A new page closes the search box.
     */
    public void onPageChanged() {
        this.resetSearch();
    }

    public void startSearch() {
        this.expandSearch();
    }

    public boolean createMenu(final Menu menu) {
        return this.createOptionsMenu(menu);
    }

    public boolean prepareMenu(final Menu menu) {
        return this.prepareOptionsMenu(menu);
    }

    /**
     * Rebuilds the adapter of the settings list.
     */
    void refreshSettingsList() {
        // A new adapter is built on every call, so the sign in/out title follows the current
        // state; before the dialog has ever been shown, settingsList is null and only the adapter
        // field changes.
        this.adapter = new ArrayAdapter<SettingsEntry>(this.activity,
                R.layout.option_dialog_list_view_item, this.buildSettingsItems());
        if (this.settingsList != null) {
            this.settingsList.setAdapter(this.adapter);
            this.settingsList.invalidateViews();
        }
    }

    /**
     * Initializes the Search Menu and adds it to the menu
     *
     * @param menu the menu that this search will be added to
     */
    private void setupSearchMenu(final Menu menu) {

        final Resources resources = this.activity.getResources();
        final String search = resources.getString(R.string.search_hint);

        // Built from the action bar's themed context so the widget takes the action bar's styling.
        final SearchView view = new SearchView(this.activity.getSupportActionBar().getThemedContext());

        /**
         * Set Maximum width of search widget especially for tablet.
         */
        view.setMaxWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200,
                resources.getDisplayMetrics()));


        // The query text field inside the SearchView gets the focused-button color for both hint
        // and text.
        final AutoCompleteTextView searchTextView =
                (AutoCompleteTextView) view.findViewById(R.id.search_src_text);
        searchTextView.setHintTextColor(this.activity.getResources()
                .getColor(R.color.button_focused));
        searchTextView.setTextColor(this.activity.getResources().getColor(R.color.button_focused));

        final int color = this.activity.getResources().getColor(R.color.button_focused);
        // tint the text cursor through the hidden TextView fields
        try {
            // Reflection reads the cursor drawable's resource id and the editor object, then
            // replaces the editor's two-element cursor drawable array with two tinted copies;
            // SRC_IN keeps each drawable's shape and fills it with the color. Any failure, such as
            // a field missing on some Android version, is swallowed so the search box keeps its
            // default cursor.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            final int mCursorDrawableRes = f.getInt(searchTextView);
            f = TextView.class.getDeclaredField("mEditor");
            f.setAccessible(true);
            final Object editor = f.get(searchTextView);
            f = editor.getClass().getDeclaredField("mCursorDrawable");
            f.setAccessible(true);
            final Drawable[] drawables = new Drawable[2];
            drawables[0] = searchTextView.getContext().getResources()
                    .getDrawable(mCursorDrawableRes);
            drawables[1] = searchTextView.getContext().getResources()
                    .getDrawable(mCursorDrawableRes);
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            f.set(editor, drawables);
        } catch (final Throwable ignore) {
        }

        view.setQueryHint(search);

        this.searchView = view;

        // The item's title is the hint text, and the SearchView is its always-visible action view.
        this.searchItem = menu.add(search);
        this.searchItem.setIcon(R.drawable.search_normal).setActionView(view)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // The activity's searchable info tells the widget where its queries and suggestions go.
        final SearchableInfo searchInfo =
                ((SearchManager) this.activity.getSystemService(Context.SEARCH_SERVICE))
                        .getSearchableInfo(this.activity.getComponentName());

        view.setSearchableInfo(searchInfo);

        view.setOnSuggestionListener(new SuggestionClickListener(this));


        // Losing focus invalidates the options menu, which asks the activity to build it again.
        view.setOnQueryTextFocusChangeListener(new SearchFocusListener(this));

        view.setOnQueryTextListener(new SearchQueryListener(this));

        final MenuInflater inflater = this.activity.getMenuInflater();

        // add dropdown menu
        this.settingsMenu = menu.addSubMenu(R.string.menu_settings);

        // add submenu for tablet
        if (AppContext.isTablet()) {
            // Only tablets get inflated items in the settings submenu; on handsets the submenu's
            // own item gets a click listener instead.
            inflater.inflate(R.menu.options, this.settingsMenu);

            AppConfiguration.getInstance();
            // Outside debug mode the hidden options item is removed before the index lookup below.
            if (!AppConfiguration.getDefaultConfiguration().isDebugMode()) {
                this.settingsMenu.removeItem(R.id.menu_hidden_options);
            }

            // Index 4 is taken after the possible removal above; refreshSignInItem gives this item
            // its sign in or sign out title.
            this.hiddenOptionsItem = this.settingsMenu.getItem(4);
            this.refreshSignInItem();
        }

        // SubMenu.getItem() returns the submenu's own item in the parent menu, which becomes the
        // settings button in the action bar.
        final MenuItem settingsItem = this.settingsMenu.getItem();
        if (settingsItem != null) {
            // popup menu for handset.
            if (!AppContext.isTablet()) {
                settingsItem.setOnMenuItemClickListener(new MenuItemClickListener(this));
            }

            settingsItem.setIcon(R.drawable.settings_normal);
            settingsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    /**
     * Refresh the title of "Sign in/out" menu
     */
    public void refreshSignInItem() {
        if (this.hiddenOptionsItem != null) {
            if (SignInManager.isSignedIn()) {
                this.hiddenOptionsItem.setTitle(R.string.label_sign_out);
            } else {
                this.hiddenOptionsItem.setTitle(R.string.login_signin_button);
            }
        }
    }

    /**
     * @param menu The menu used to populate the options (Search box)
     * @return returns true as we've creating the menu.
     */
    public boolean createOptionsMenu(final Menu menu) {
        // Clearing first keeps repeated passes from stacking duplicate search and settings items.
        menu.clear();
        this.setupSearchMenu(menu);
        return true;
    }

    /**
     * @param menu the menu where the search box will be placed.
     * @return true to display the menu.
     */
    public boolean prepareOptionsMenu(final Menu menu) {
        AppLogger.debug();
        // Prepare rebuilds exactly as create does, so each pass makes a new SearchView and
        // replaces searchView; SuggestionClickListener reads the field rather than a captured
        // view.
        menu.clear();
        this.setupSearchMenu(menu);
        return true;
    }

    public void collapseSearch() {
        // Needs the menu to have been built; searchItem is null before the first pass.
        this.searchItem.collapseActionView();
        // hide and show the action view again
        this.searchItem.getActionView().setVisibility(View.INVISIBLE);
        this.searchItem.getActionView().setVisibility(View.VISIBLE);

        // The keyboard is hidden using the search view's window token.
        final InputMethodManager imm =
                (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((SearchView) this.searchView).getWindowToken(), 0);
    }

    public void resetSearch() {
        // Null before the menu is built, so a page change then does nothing; otherwise the widget
        // is expanded and then iconified.
        if ((SearchView) this.searchView != null) {
            ((SearchView) this.searchView).setIconified(false);
            ((SearchView) this.searchView).setIconified(true);
        }
    }


    public void expandSearch() {
        // Null before the menu is built; otherwise the search box is expanded.
        if ((SearchView) this.searchView != null) {
            ((SearchView) this.searchView).setIconified(false);
        }
    }

    /**
     * Build array of SettingsEntry
     */
    final SettingsEntry[] buildSettingsItems() {
        // The order is fixed: account, application, more apps, about, sign in/out, then hidden
        // options only in debug mode, giving five or six entries.
        final List<SettingsEntry> itemList = new ArrayList<SettingsEntry>();
        itemList.add(new SettingsEntry(SettingsType.MY_ACCOUNT, this.getString(R.string.label_account)));
        itemList.add(new SettingsEntry(SettingsType.APPLICATION, this.getString(R.string.label_appl)));
        itemList.add(new SettingsEntry(SettingsType.MORE_APPS, this.getString(R.string.label_more_apps)));
        itemList.add(new SettingsEntry(SettingsType.ABOUT, this.getString(R.string.label_about)));

        // set title for Sign in/out
        String signInTitle;
        // The title reflects SignInManager at build time, so the list has to be rebuilt after a
        // sign-in change.
        if (SignInManager.isSignedIn()) {
            signInTitle = getString(R.string.label_sign_out);
        } else {
            signInTitle = getString(R.string.login_signin_button);
        }
        itemList.add(new SettingsEntry(SettingsType.SIGN_IN_OUT, signInTitle));
        AppConfiguration.getInstance();
        if (AppConfiguration.getDefaultConfiguration().isDebugMode()) {
            itemList.add(new SettingsEntry(SettingsType.HIDDEN_OPTIONS, this.getString(R.string.label_hidden_options)));
        }

        return itemList.toArray(new SettingsEntry[itemList.size()]);
    }

    private String getString(final int id) {
        return this.activity.getResources().getString(id);
    }

    /**
     * Display settings dialog
     */
    public void showSettingsDialog() {
        /**
         * Check the dialog status.
         */
        if (this.settingsDialog != null && this.settingsDialog.isShowing()) {
            // A dialog still showing is left alone so repeated taps don't stack dialogs; a null or
            // dismissed one is replaced.
            return;
        }
        // inflate layout
        final LayoutInflater inflater = LayoutInflater.from(this.activity);
        // Inflated with no parent because the dialog takes the view through setView.
        final View layout = inflater.inflate(R.layout.option_dialog, null, false);

        // Adapter for list
        adapter = new ArrayAdapter<SettingsEntry>(this.activity,
                R.layout.option_dialog_list_view_item, this.buildSettingsItems());
        // List and adapter are kept in fields so refreshSettingsList can update the open dialog.
        this.settingsList = (ListView) layout.findViewById(R.id.settings_list);
        this.settingsList.setAdapter(adapter);

        // Listener for list
        this.settingsList.setOnItemClickListener(new SettingsItemClickListener(this));

        // build dialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);

        // custom title: a text view wrapped in a layout
        final LinearLayout titleLayout = new LinearLayout(this.activity);
        // The custom title is a full-width white bar holding the black settings label.
        titleLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        titleLayout.setBackgroundColor(this.activity.getResources().getColor(android.R.color.white));

        final TextView titleTextView = new TextView(this.activity);
        titleTextView.setText(R.string.menu_settings);
        // The float overload of setTextSize takes scaled pixels, so this is 25 sp.
        titleTextView.setTextSize(25f);
        /**
         * Black text on the white title background
         */
        titleTextView.setTextColor(this.activity.getResources()
                .getColor(android.R.color.black));
        // Padding values are raw pixels, not dp.
        titleTextView.setPadding(25, 20, 20, 20);
        titleTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        titleTextView.setGravity(Gravity.CENTER_VERTICAL);

        titleLayout.addView(titleTextView);

        builder.setCustomTitle(titleLayout);
        builder.setInverseBackgroundForced(true);

        builder.setIcon(R.drawable.settings_gear_icon);
        builder.setView(layout);
        // The cancel button and a cancel from a back press go to separate listeners.
        builder.setNegativeButton(this.getString(R.string.cancel_button),
                new DialogCancelClickListener(this));
        builder.setOnCancelListener(new DialogCancelListener(this));
        builder.setCancelable(true);
        // Stored before showing so the guard above and dismissSignOutDialog see this dialog.
        this.settingsDialog = builder.create();
        this.settingsDialog.show();
    }
}
