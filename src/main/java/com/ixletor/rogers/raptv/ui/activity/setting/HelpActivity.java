/*
 * Shows the help screen on the shared in_app_settings layout. It sets a white title, hides the
 * settings list, shows the help container and reports HELP_PAGE as its page view. No data is
 * loaded.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.common.CommonActivity;

public class HelpActivity extends CommonActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.in_app_settings);
		
		// Customize the ActionBar
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>"+getString(R.string.help_list)+"</font>"));
		getSupportActionBar().show();
		
		ListView settings = (ListView)findViewById(R.id.settings_list);
		// The shared layout holds the settings list as well; hiding it keeps it from showing above
		// the help section.
		settings.setVisibility(View.GONE);
		
		LinearLayout help = (LinearLayout)findViewById(R.id.help_container);
		// Showing this container is all the screen does beyond setting the title.
		help.setVisibility(View.VISIBLE);
	}

    @Override
    protected final PageViewEvent getPageViewEvent() {
        return PageViewEvent.HELP_PAGE;
    }

}
