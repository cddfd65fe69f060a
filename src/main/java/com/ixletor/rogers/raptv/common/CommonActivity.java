/*
 * Base for the app's activities. On create it hides the support action bar and applies the app
 * theme. Unless runtime permissions are still missing, it then finishes application setup, applies
 * orientation and registers a receiver that closes the activity on the exit broadcast. Each resume
 * reports a page view named by the subclass. When permissions are missing,
 * requestRuntimePermissions shows a non-cancelable dialog whose three listeners share a Bundle to
 * tell a Yes click from any other dismissal, and onRequestPermissionsResult recreates the activity
 * once anything is granted.
 */
package com.ixletor.rogers.raptv.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.reporting.EventReporter;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.debug.AppLogger;
import com.ixletor.rogers.raptv.permissions.TVXPermission;

import java.util.List;

public abstract class CommonActivity extends AppCompatActivity
{
	/**
	 * Action of the broadcast that makes each CommonActivity that registered its receiver finish;
	 * it is the canonical class name followed by ".Exit".
	 */
	public final static String EXIT_ACTION = CommonActivity.class.getCanonicalName() + ".Exit";
	
	/**
	 * Stays null when onCreate took the missing-permission branch, which is why onDestroy checks
	 * it before unregistering.
	 */
	private ExitReceiver exitReceiver;
	
    private ActivityHelper helper = new ActivityHelper(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	AppLogger.logInfo();
    	
    	super.onCreate(savedInstanceState);
    	
    	final ActionBar bar = getSupportActionBar();
    	
    	if (bar != null)
    	{
    		bar.hide();
    	}
    	
    	setTheme(R.style.tvx_app_theme_style);
    	
    	// We have to do runtime permission checks only in Android 6.0+.
    	if (Build.VERSION.SDK_INT < 23 || (Build.VERSION.SDK_INT >= 23 && !new TVXPermission().hasMissingPermissions(getApplicationContext())))
    	{
    		// Application setup may have been skipped in CommonApplication.onCreate while
    		// permissions were missing, so it runs here once they are present.
    		try
    		{
		        final CommonApplication application = (CommonApplication)getApplication();
		        
		        if (!application.isInitialized())
		        {
		        	AppLogger.logInfo();
		        	application.initialize();
		        }
    		}
    		catch (Exception e)
    		{
    			// Any failure during setup ends the whole process instead of leaving a
    			// half-initialized app running.
    			Process.killProcess(Process.myPid());
    			System.exit(0);
    		}
    		
	    	ActivityHelper.applyOrientation(this);
	    	
	        exitReceiver = new ExitReceiver(this);
	        
	        registerReceiver(exitReceiver, IntentFilter.create(EXIT_ACTION, "*/*"));
    	}
    	else
    	{
    		// With permissions missing, nothing is initialized, orientation is not applied and no
    		// exit receiver is registered.
    		AppLogger.logInfo();
    	}
    }

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
        if (exitReceiver != null)
        {
        	unregisterReceiver(exitReceiver);
        }		
	}

	/**
	 * Subclasses name the page that onResume reports each time the activity resumes.
	 */
	protected abstract PageViewEvent getPageViewEvent();
	
    @Override
    protected void onResume()
    {
    	AppLogger.logInfo();
    	
    	super.onResume();
    	
        EventReporter.reportPageViewWithContent(getPageViewEvent(), null);
    }
    
    /**
     * Resolves the theme's actionBarSize attribute to pixels, returning 0 when the theme does not
     * define it.
     */
    protected final int getActionBarHeight()
    {
		final TypedValue typedValue = new TypedValue();
		
		if (getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true))
		{
			return TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
		}
		
		return 0;
    }
    
    public final ActivityHelper getHelper()
    {
        return helper;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The home/up button closes this activity instead of navigating to a parent screen.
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
     * request runtime permission
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	protected final void requestRuntimePermissions()
    {
		// The same TVXPermission instance lists the missing permissions here and, through the
		// positive listener, requests them.
		TVXPermission permission = new TVXPermission();
		// Bundle to pass around the results to verify if user has pressed Yes or No button
		final Bundle bundleData = new Bundle();
		if (this == null || isFinishing())
		{
			return;
		}
		// find which runtime permissions are missing
		// then proceed further
		final Activity activity = this;
		// The missing permissions decide the dialog text that createMessageView builds.
		final List<TVXPermission.AndroidMPermission> missingPermissions = permission.getMissingPermissions(activity);
		final Resources res = activity.getResources();
		final String title = res.getString(R.string.tvx_request_runtime_permission_title);
		final TextView message = TVXPermission.createMessageView(activity,missingPermissions,res);
		final String positiveText = res.getString(R.string.tvx_request_runtime_permission_positive_brn_title);
		final String negativeText = res.getString(R.string.tvx_request_runtime_permission_negative_brn_title);
		final AlertDialog.Builder alertDialog  = new AlertDialog.Builder(activity);
		final LinearLayout layout = TVXPermission.createLayout(activity);
		layout.addView(message,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		alertDialog.setTitle(title);
		alertDialog.setView(layout);
		// Yes sets POSITIVE_FLAG in bundleData before dismissing. The dismiss listener reads that
		// flag and recreates the activity only when it is absent. No finishes the activity.
		alertDialog.setPositiveButton(positiveText,new PermissionPositiveListener(this,bundleData,permission,activity));
		alertDialog.setNegativeButton(negativeText,new PermissionNegativeListener(this,activity));
		alertDialog.setOnDismissListener(new PermissionDismissListener(this,bundleData,activity));
		AppLogger.logInfo();
		// Non-cancelable, so the dialog can close only through its buttons.
		alertDialog.setCancelable(false);
		alertDialog.create().show();
	}
    
    /**
	 * call back function as result 
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode,permissions,grantResults);
		TVXPermission permission = new TVXPermission();
		// grantResults array has either Grant or Denied as its content
		// if none of them is Granted then the denial is handled
		// remember this is the call back after your request permission code
		// so, this function is called only when user takes any action on request dialog
		// either Grant or Denied
		AppLogger.logInfo();
		// Starts true and drops to false at the first granted entry, so an empty grantResults
		// array counts as all denied.
		boolean isNoItemGranted = true;
		for(int item : grantResults)
		{
			if(item == PackageManager.PERMISSION_GRANTED)
			{
				isNoItemGranted = false;
				break;
			}
		}
		if(isNoItemGranted)
		{
			// Leave into handleDenied function for further action
			permission.handleDenied(this);
		}
		else
		{
			// At least one permission was granted, so recreate runs onCreate again, which checks
			// the permissions afresh.
			recreate();
		}
	}
}
