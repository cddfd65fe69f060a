/*
 * Application class that does one-time setup. At process start it runs that setup only when no
 * runtime permissions are missing; otherwise CommonActivity calls initialize later. initialize
 * sets up the context holder, the video library and its plugins, the device type, event logging,
 * the start-action request, cookies, StrictMode and a chained crash handler. It sets the
 * initialized flag last, so a failure midway leaves it false.
 */
package com.ixletor.rogers.raptv.common;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.view.ViewConfiguration;
import android.webkit.CookieSyncManager;

import com.ixletor.rogers.raptv.application.login.StartActionCallback;
import com.ixletor.rogers.raptv.application.reporting.EventReporter;
import com.ixletor.rogers.raptv.application.service.openvideo.RequestExecutor;
import com.ixletor.rogers.raptv.application.service.request.StartActionRequest;
import com.ixletor.rogers.raptv.compat.StrictModeCompat;
import com.ixletor.rogers.raptv.configuration.AppConfiguration;
import com.ixletor.rogers.raptv.errorstrategy.ChainedExceptionHandler;
import com.ixletor.rogers.raptv.debug.AppLogger;
import com.ixletor.rogers.raptv.permissions.TVXPermission;
import com.ixletor.rogers.raptv.ui.widget.ImageLoader;
import com.ixletor.vstb.eventlogger.exposed.EventLoggerVstbPlugin;
import com.ixletor.vstb.exposed.LibraryManager;
import com.ixletor.vstb.exposed.plugins.PluginManager;
import com.ixletor.vstb.hidden.utils.ExposedPhoneUtil;
import com.ixletor.vstb.nexplayer.exposed.NexPlayerVstbPlugin;

import java.lang.reflect.Field;

public class CommonApplication extends Application
{
	/**
	 * CommonActivity reads this to decide whether initialize still has to run.
	 */
	private boolean initialized = false;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		AppLogger.logInfo();

		this.initialized = false;
        // We have to do runtime permission checks only in Android 6.0+.
        final TVXPermission permission = new TVXPermission();
        // if either the build version is less than 6.0 or no permissions are missing
		if (Build.VERSION.SDK_INT < 23 || (Build.VERSION.SDK_INT >= 23 && !permission.hasMissingPermissions(getApplicationContext())))
		{
			initialize();
		}
	}
	
	public final boolean isInitialized()
	{
		return this.initialized;
	}
	
	public final void initialize()
	{
		AppLogger.logInfo();
		// Store the application context so that it is always available.
		AppHolder.app.init(getApplicationContext());
		// AppHolder is set up before the isTablet check below, which reads from it.
		LibraryManager.onApplicationCreateImpl(this.getApplicationContext());
    	PluginManager.getInstance().loadPlugin(new NexPlayerVstbPlugin());
    	PluginManager.getInstance().loadPlugin(new EventLoggerVstbPlugin());
    	
    	// The library gets the device type from the same tablet check that BannerAd uses to pick
    	// its ad unit.
    	if (AppHolder.app.isTablet())
    	{
	        ExposedPhoneUtil.setDeviceType(ExposedPhoneUtil.DeviceType.Tablet);
    	}
    	else
    	{
	        ExposedPhoneUtil.setDeviceType(ExposedPhoneUtil.DeviceType.Phone);
    	}
    	
    	final Context appContext = getApplicationContext();
    	
    	AppConfiguration.getInstance();
    	EventReporter.initEventLogging(appContext, AppConfiguration.getDefaultConfiguration().isDebugMode());
    	// Sends the start-action request through RequestExecutor, with StartActionCallback
    	// handling the reply.
    	RequestExecutor.execute(new StartActionRequest(), new StartActionCallback());
    	
    	CookieSyncManager.createInstance(this);

        // StrictMode is turned on in debug mode and explicitly off otherwise, and only where
        // StrictModeCompat reports it as available.
        if (StrictModeCompat.isStrictModeAvailable())
        {
        	final StrictModeCompat strictMode = new StrictModeCompat();
        	
        	AppConfiguration.getInstance();
        	if (AppConfiguration.getDefaultConfiguration().isDebugMode())
        	{
        		strictMode.enableStrictMode();
        	}
        	else
        	{
        		strictMode.disableStrictMode();
        	}
        }
        
    	// The new handler is given the previous default handler so it can pass crashes on to it.
    	Thread.setDefaultUncaughtExceptionHandler(new ChainedExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()));
    	
    	/*
    	 *  Clear sHasPermanentMenuKey so that the overflow menu is shown even on devices with a menu button.
    	 */
    	try
    	{
	    	// Reflection on a private framework field; any failure, such as the field not
	    	// existing, is logged and otherwise ignored.
	    	final ViewConfiguration config = ViewConfiguration.get(this);
		    
		    Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
		    
		    if(menuKeyField != null)
		    {
		        menuKeyField.setAccessible(true);
		        menuKeyField.setBoolean(config, false);
		    }
    	}
    	catch (Exception e)
    	{
    		AppLogger.logInfo();
    	}

		// Set last, so an exception anywhere above leaves the flag false.
		this.initialized = true;
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		
        // Frees the image cache when the system reports low memory.
        ImageLoader.clearCache();
	}
}
