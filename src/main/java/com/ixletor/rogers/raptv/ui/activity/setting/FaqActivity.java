/*
 * Shows the FAQ screen. onCreate hides the shared settings list, turns on the loading indicator
 * and sends a FaqRequest with a FaqListener. When results arrive, showFaqs hands the list to
 * FaqPopulateTask, which runs on the UI thread.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ListView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.application.service.openvideo.RequestExecutor;
import com.ixletor.rogers.raptv.application.service.request.FaqRequest;
import com.ixletor.rogers.raptv.common.CommonActivity;

import java.util.List;

public class FaqActivity extends CommonActivity {
    
    private RequestExecutor service = new RequestExecutor();

    /**
     * Static entry point for the listener. runOnUiThread makes the list filling run on the main
     * thread, whichever thread calls this method.
     */
    static void showFaqs(FaqActivity activity, List list) {
        activity.runOnUiThread(new FaqPopulateTask(activity, list));
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.in_app_settings);
        
        // Customize the ActionBar
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.faq) + "</font>"));
        getSupportActionBar().show();
        
        ListView settings = (ListView)findViewById(R.id.settings_list);
        // The layout is shared with other settings screens; hiding the settings list clears space
        // for the FAQ content.
        settings.setVisibility(View.GONE);
        
        // The indicator is turned on before the request is sent, so it covers the whole wait.
        this.getHelper().setLoadingVisible(true);
        RequestExecutor.execute(new FaqRequest(), new FaqListener(this));
    }
    
    @Override
    protected final PageViewEvent getPageViewEvent() {
        return PageViewEvent.FAQ_PAGE;
    }

}
