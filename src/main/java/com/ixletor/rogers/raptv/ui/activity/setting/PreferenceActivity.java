/*
 * Shows one settings list whose content depends on the SettingsType passed in the launching intent
 * under settings_type. Each type sets the page-view event, the action bar title and the list
 * items, and attaches the click listener that maps row positions to screens. The static lists are
 * built here. MORE_APPS instead starts a link fetch whose results arrive through
 * LinkUpdateListener and the two link runnables, which fill items, toggle progressBar and
 * emptyView, and refresh the adapter. The package-private fields are shared with those helper
 * classes, and passwordConfirmed survives recreation through the saved state.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.common.AppContext;
import com.ixletor.rogers.raptv.common.CommonActivity;
import com.ixletor.rogers.raptv.configuration.AppConfiguration;
import com.ixletor.rogers.raptv.configuration.ZeusIntegration;
import com.ixletor.rogers.raptv.ui.widget.CardData;
import com.ixletor.rogers.raptv.ui.widget.adapter.SettingsListAdapter;
import com.prilano.zeus.RCLinkManager;

import java.util.ArrayList;

/**
 * List of application settings
 */
public class PreferenceActivity extends CommonActivity {
    /**
     * This is the adapter's backing list; helper classes append to it and then notify the adapter.
     */
    ArrayList<CardData>          items;
    SettingsListAdapter          adapter;
    private RCLinkManager        linkManager;
    private LinkUpdateListener   linkUpdateListener;
    /**
     * The empty view and the progress bar are toggled by the link runnables to show loading or an
     * empty result.
     */
    View                         emptyView;
    ProgressBar                  progressBar;
    /**
     * Read and set by MyAccountItemClickListener, and saved across recreation under
     * password_confirmation.
     */
    boolean                      passwordConfirmed;
    /**
     * Stays null for types that have no case in the switch, and getPageViewEvent then reports
     * SETTINGS.
     */
    private PageViewEvent        pageViewEvent;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Restoring the flag means a recreated activity does not ask for the password again.
        if(savedInstanceState != null && savedInstanceState.containsKey("password_confirmation"))
        {
            passwordConfirmed = savedInstanceState.getBoolean("password_confirmation");
        }
        
        setContentView(R.layout.in_app_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        
        getSupportActionBar().show();
        
        items = new ArrayList<CardData>();
        adapter = new SettingsListAdapter(this, items);
        /**
         * 
         * setting list empty view, what needs to be displayed when list is
         * empty.
         */
        emptyView = findViewById(R.id.empty_message);
        /**
         * 
         * setting up the progress; getting the instance of the progress bar
         * displayed at loading screen.
         */
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        ListView listView = (ListView) findViewById(R.id.settings_list);
        
        listView.setAdapter(adapter);
        
        // The extra must be present, because switching on a null enum throws NullPointerException.
        SettingsType settingsType = (SettingsType) getIntent().getSerializableExtra("settings_type");

        // Types without a case here, such as SIGN_IN_OUT, leave the list empty and attach no click
        // listener.
        switch (settingsType)
        {
        case APPLICATION:
            pageViewEvent = PageViewEvent.APPLICATION_SETTINGS;
            getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.label_appl) 
                + "</font>"));
            addApplicationItems();
            listView.setOnItemClickListener(new ApplicationItemClickListener(this));
            break;
        case ABOUT:
            pageViewEvent = PageViewEvent.ABOUT;
            getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.label_about) 
                + "</font>"));
            addAboutItems();
            listView.setOnItemClickListener(new PreferenceItemClickListener(this));
            break;
        case MY_ACCOUNT:
            pageViewEvent = PageViewEvent.MY_ACCOUNT_SETTINGS;
            getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.label_account) 
                + "</font>"));
            addMyAccountItems();
            listView.setOnItemClickListener(new MyAccountItemClickListener(this));
            break;
		case MORE_APPS:
			pageViewEvent = PageViewEvent.MORE_APPS;
			getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.label_more_apps) 
	                + "</font>"));
			// Only the link runnables hide the progress bar, so it stays visible when no
			// integration configuration exists.
			progressBar.setVisibility(View.VISIBLE);
            AppConfiguration appConfiguration = AppConfiguration.getInstance();
            ZeusIntegration zeusConfiguration = appConfiguration.getDefaultConfiguration()
                    .getRogersZeusIntegration();
            if (zeusConfiguration != null)
            {
                linkUpdateListener = new LinkUpdateListener();
                linkUpdateListener.attachActivity(this);
                // The client and secret key pair is chosen by device type from the integration
                // configuration.
                String clientKey = AppContext.isTablet() ? zeusConfiguration.getTabletClientKey() : zeusConfiguration
                        .getPhoneClientKey();
                String secretKey = AppContext.isTablet() ? zeusConfiguration.getTabletSecretKey() : zeusConfiguration
                        .getPhoneSecretKey();

                // An existing manager is reused, and updateLinks starts the fetch whose outcome
                // reaches linkUpdateListener.
                if (linkManager == null)
                {
                    linkManager = new RCLinkManager(this, clientKey, secretKey, null, linkUpdateListener);
                }
                linkManager.updateLinks();
            }
            // Link cards are handled through the adapter's listener rather than a ListView item
            // listener, and that listener reads each card's tag.
            adapter.setListener(new AppLinkClickListener(this));
			break;
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Paired with the restore in onCreate.
        outState.putBoolean("password_confirmation", passwordConfirmed);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Detaching clears the weak reference so that link updates arriving after destruction are
        // ignored.
        if (linkUpdateListener != null)
        {
            linkUpdateListener.detachActivity();
            linkUpdateListener = null;
        }
    }

    /**
     * Builds four About cards. Their positions 0 to 3 are the indexes that
     * PreferenceItemClickListener switches on.
     */
    private void addAboutItems()
    {
        int stringCount = 4;
        CardData items0[] = new CardData[stringCount];
        for(int index =0; index < stringCount; index++)
        {
            items0[index] = new CardData();
        }
        items0[0].setTitle(getString(R.string.label_appl));
        items0[0].setSubtitle(getString(R.string.about_description));

        items0[1].setTitle(getString(R.string.help_list));
        items0[1].setSubtitle(getString(R.string.help_description));

        items0[2].setTitle(getString(R.string.faq));
        items0[2].setSubtitle(getString(R.string.faq_description));

        items0[3].setTitle(getString(R.string.contact_us_list));
        items0[3].setSubtitle(getString(R.string.contactus_description));
        
        for(int index=0; index < stringCount; index++)
        {
            // Inserting at each index keeps the cards in array order at the head of items.
            items.add(index,items0[index]);
        }
    }
    
    /**
     * Builds the two application cards in the order ApplicationItemClickListener expects.
     */
    private void addApplicationItems()
    {
        int stringCount = 2;
        // Only the first stringCount slots are filled and added.
        CardData items0[] = new CardData[4];
        for(int index =0; index < stringCount; index++)
        {
            items0[index] = new CardData();
        }
        items0[0].setTitle(getString(R.string.vidsettings));
        items0[0].setSubtitle(getString(R.string.vidsettings_description));       
        
        items0[1].setTitle(getString(R.string.language));
        items0[1].setSubtitle(getString(R.string.language_description));

        for(int index=0; index < stringCount; index++)
        {
            items.add(index,items0[index]);
        }
    
    }
    
    /**
     * Builds the three account cards in the order MyAccountItemClickListener expects.
     */
    private void addMyAccountItems()
    {
        int stringCount = 3;
        CardData items0[] = new CardData[4];
        for(int index =0; index < stringCount; index++)
        {
            items0[index] = new CardData();
        }
        items0[0].setTitle(getString(R.string.my_rentals_title));
        items0[0].setSubtitle(getString(R.string.my_rentals_subtext));

        items0[1].setTitle(getString(R.string.personal_info_txt));
        items0[1].setSubtitle(getString(R.string.personal_info_subtext));

        items0[2].setTitle(getString(R.string.my_rogers));
        items0[2].setSubtitle(getString(R.string.my_rogers_subtext));

        for(int index=0; index < stringCount; index++)
        {
            items.add(index,items0[index]);
        }
    }


    @Override
    protected final PageViewEvent getPageViewEvent()
    {
        // Falls back to SETTINGS when onCreate set no event.
        return pageViewEvent != null ? pageViewEvent : PageViewEvent.SETTINGS;
    }
}
