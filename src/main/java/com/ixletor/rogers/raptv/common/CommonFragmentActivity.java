/*
 * Base for fragment-hosting activities. On create it hides the support action bar and applies the
 * app theme and orientation. It closes on the home button and reports a page view named by the
 * subclass on each resume. Unlike CommonActivity, it does no permission check, application setup
 * or exit-broadcast registration.
 */
package com.ixletor.rogers.raptv.common;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.MenuItem;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.reporting.EventReporter;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.debug.AppLogger;

public abstract class CommonFragmentActivity extends AppCompatActivity
{
    private ActivityHelper helper = new ActivityHelper(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
    	final ActionBar bar = getSupportActionBar();
    	
    	if (bar != null)
    	{
    		bar.hide();
    	}
    	
    	setTheme(R.style.tvx_app_theme_style);

    	AppLogger.logInfo();
    	
    	ActivityHelper.applyOrientation(this);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                finish();
                
                return true;
            }
            
            default:
            {
                return super.onOptionsItemSelected(item);
            }
        }
    }

	/**
	 * Page that onResume reports each time the activity resumes.
	 */
	protected abstract PageViewEvent getPageViewEvent();
	
    @Override
    protected void onResume()
    {
    	super.onResume();
    	
    	AppLogger.logInfo();
    	
        EventReporter.reportPageViewWithContent(getPageViewEvent(), null);
    }

    /**
     * Resolves the action bar height in pixels. From Honeycomb on it uses the platform attribute,
     * before that the app's own attribute, and it returns 0 when the theme does not define the one
     * it checks.
     */
    protected final int getActionBarSize()
    {
		final TypedValue typedValue = new TypedValue();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
	    	if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true))
	    	{
	            return TypedValue.complexToDimensionPixelSize(typedValue.data,getResources().getDisplayMetrics());
	    	}
		}
		else
		{
	    	if (getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true))
	    	{
	            return TypedValue.complexToDimensionPixelSize(typedValue.data,getResources().getDisplayMetrics());
	    	}
		}
    	
    	return 0;
    }
}
