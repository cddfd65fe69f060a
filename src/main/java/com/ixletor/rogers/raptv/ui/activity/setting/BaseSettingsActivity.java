/*
 * Base screen for settings pages. onCreate turns on the action bar title and up navigation. Both
 * setTitle overloads render the title in white through HTML. showLoading and hideLoading switch
 * the helper's loading indicator. onDestroy turns that indicator off.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import android.os.Bundle;
import android.text.Html;

import com.ixletor.rogers.raptv.common.CommonActivity;

public abstract class BaseSettingsActivity extends CommonActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Customize the ActionBar
        this.getSupportActionBar().setDisplayShowTitleEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().show();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so an indicator left on by a request that is still pending
        // is switched off with the screen.
        hideLoading();
    }
    
    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        // Both overloads first call the framework setTitle and then replace the action bar title
        // with a white HTML-styled copy.
        this.getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(titleId) + "</font>"));
    }
    
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The title is joined into the HTML as raw text, so any markup inside it is also
        // interpreted by Html.fromHtml.
        this.getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + title + "</font>"));
    }
    
    protected final void showLoading() {
        this.getHelper().setLoadingVisible(true);
    }
    
    protected final void hideLoading() {
        this.getHelper().setLoadingVisible(false);
    }
	
}
