/*
 * Builds the about screen on the in_app_settings layout. It hides the settings list and shows the
 * about container. It then fills a list with three read-only cards: version, build time and device
 * id.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.common.AppContext;
import com.ixletor.rogers.raptv.common.CommonActivity;
import com.ixletor.rogers.raptv.configuration.AppConfiguration;
import com.ixletor.rogers.raptv.ui.widget.CardData;
import com.ixletor.rogers.raptv.ui.widget.adapter.SettingsListAdapter;
import com.ixletor.rogers.raptv.util.BuildUtils;
import com.ixletor.vstb.hidden.utils.ExposedPhoneUtil;

import java.util.ArrayList;

public class AboutApplicationActivity extends CommonActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.in_app_settings);
		
		// Customize the ActionBar
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The title is wrapped in an HTML font tag, so the action bar shows it in white.
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>"+getString(R.string.label_appl)+"</font>"));
		getSupportActionBar().show();
		
		ListView settings = (ListView)findViewById(R.id.settings_list);
		// The shared layout also holds the settings list; hiding it leaves only the about section
		// on screen.
		settings.setVisibility(View.GONE);
		
		LinearLayout aboutapp = (LinearLayout)findViewById(R.id.about_app_container);
		aboutapp.setVisibility(View.VISIBLE);
		// Name and code are combined with a trailing space. For example, name "2.1" and code 45
		// give "2.1 (45) ".
		String versionName = AppContext.getVersionName() + " (" + AppContext.getVersionCode() + ") ";
		
		// Only in debug configurations, "Env: " and the configuration's name() are appended after
		// that trailing space.
		if(AppConfiguration.getInstance().getDefaultConfiguration().isDebugMode()) {
		    versionName += "Env: " + AppConfiguration.getInstance().getDefaultConfiguration().name();
		}
		
		CardData version = new CardData(versionName, getString(R.string.app_version_text));
		
		// Despite the variable name lastLogin, this card shows the app's formatted build time.
		String lastUpdated = BuildUtils.formatTime(BuildUtils.getBuildTime(this));
		CardData lastLogin = new CardData(
		        lastUpdated,
		        getString(R.string.last_updated_text));
		CardData deviceID = new CardData(ExposedPhoneUtil.getDeviceID(AppContext.getContext()), getString(R.string.label_device_id));

		// Insertion order sets display order: version, last updated, then device id.
		ArrayList<CardData> items = new ArrayList<CardData>();
		items.add(version);
		items.add(lastLogin);
		items.add(deviceID);
		SettingsListAdapter adapter = new SettingsListAdapter(this, items);
		
		ListView list = (ListView)findViewById(R.id.about_appl_list);
		// The rows only display values and are not clickable.
		list.setClickable(false);
		
		list.setAdapter(adapter);
	}

    @Override
    protected final PageViewEvent getPageViewEvent() {
        return PageViewEvent.ABOUT_APPLICATION_PAGE;
    }

}
