/*
 * Lists other apps as rows of a preference screen. onCreate loads the base XML and places a
 * centered progress bar and a hidden empty-state view over the content area, then shows the bar.
 * When the default configuration has integration settings, it attaches a MoreAppController to this
 * activity and starts a link update through an RCLinkManager given that controller. displayLinks
 * turns a list of links into rows: it hides the bar, adds one LinkPreference per named link, and
 * shows the empty view when the screen ends with no rows. onDestroy detaches the controller.
 */
package com.ixletor.rogers.raptv.tabletsettings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ProgressBar;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.common.ActivityHelper;
import com.ixletor.rogers.raptv.common.AppContext;
import com.ixletor.rogers.raptv.configuration.AppConfiguration;
import com.ixletor.rogers.raptv.configuration.ZeusIntegration;
import com.prilano.zeus.RCLanguage;
import com.prilano.zeus.RCLink;
import com.prilano.zeus.RCLinkManager;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * This activity displays more apps as a {@link PreferenceScreen}.
 *
 */
public class MoreAppPreferenceActivity extends PreferenceActivity {
    /**
     * Set up in onCreate and shown or hidden in displayLinks.
     */
    View emptyView;
    ProgressBar progressBar;

    private MoreAppController linkListener;
    private RCLinkManager linkManager;

    /**
     * Rows are only added, never cleared, so each call appends to the screen. A null list counts
     * as empty. Example: link A with only an English name, B with no names and C with only a
     * French name give two rows, A and C.
     */
    void displayLinks(List<RCLink> links) {
        progressBar.setVisibility(View.INVISIBLE);
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        if (links != null) {
            for (RCLink link : links) {
                // skip links that have no app name in either language
                if (StringUtils.isEmpty(link.getAppName(RCLanguage.English))
                        && StringUtils.isEmpty(link.getAppName(RCLanguage.French))) {
                    continue;
                }
                // The installed flag is read once, when the row is built, so it reflects install
                // state at the time of this call.
                Preference preference = new LinkPreference(this, link, RCLinkManager.isLinkInstalled(this, link));
                preference.setLayoutResource(R.layout.settings_listview_row_item);
                preference.setOnPreferenceClickListener(new LinkClickListener(this, link));
                preferenceScreen.addPreference(preference);
            }
        }
        // The count includes rows from more_apps_prefs, so the empty view shows only when neither
        // the XML nor the links add a row; this method never hides it again.
        if (preferenceScreen.getPreferenceCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setOrientation(this, 2);
        getActionBar().setTitle(getString(R.string.label_more_apps));
        addPreferencesFromResource(R.xml.more_apps_prefs);
        getPreferenceScreen().setTitle(R.string.label_more_apps);
        ViewGroup contentView = (ViewGroup)findViewById(android.R.id.content);
        progressBar = new ProgressBar(this);
        progressBar.setId(R.id.waiting_icon);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.INVISIBLE);
        // Size comes from dimension resources, so it follows screen density.
        LayoutParams parms = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.progress_bar_width),getResources().getDimensionPixelSize(R.dimen.progress_bar_height));
        parms.gravity = Gravity.CENTER;
        contentView.addView(progressBar, parms);
        // The parent is passed only to resolve layout params and is not attached here (false); the
        // view is added below with full-size, centered params.
        emptyView = LayoutInflater.from(this).inflate(R.layout.more_rogers_apps_empty_view, contentView, false);
        emptyView.setVisibility(View.INVISIBLE);
        LayoutParams parms2 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        parms2.gravity = Gravity.CENTER;
        contentView.addView(emptyView,parms2);
        // Stays visible until displayLinks hides it.
        progressBar.setVisibility(View.VISIBLE);
        final ZeusIntegration integration = AppConfiguration.getInstance().getDefaultConfiguration().getRogersZeusIntegration();
        // Without integration settings no controller or link manager is created and no update is
        // requested.
        if(integration!=null){
            linkListener = new MoreAppController();
            linkListener.attach(this);
            // Tablets use the tablet URLs; other devices use the phone URLs.
            String tvAndroidTabletUrl = AppContext.isTablet()?integration.getTabletUrl():integration.getPhoneUrl();
            String tvAndroidTabletSupportUrl = AppContext.isTablet()?integration.getTabletSupportUrl():integration.getPhoneSupportUrl();
            if(linkManager == null){
                linkManager = new RCLinkManager(this, tvAndroidTabletUrl, tvAndroidTabletSupportUrl, null, linkListener);
            }
            linkManager.updateLinks();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Override the default actionBar View Back arrow icon
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayUseLogoEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setIcon(R.drawable.logo_normal);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            // The action bar's up arrow behaves like Back.
            case android.R.id.home:
                onBackPressed();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller exists only if an integration was found in onCreate, hence the null
        // check.
        if(linkListener!=null){
            linkListener.detach();
            linkListener=null;
        }
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return true;
    }
}
