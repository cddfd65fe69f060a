package com.prilano.zeus;

import android.app.Activity;
import android.util.Log;

// RCLog class. This class outputs log to the output console.
class RCLog {
	/// Tag name to distinguish internal logs
    public static final String TAG_NORMAL = "zeus.log.normal";
    /**
     * Per-area tags, so log output can be filtered by feature.
     */
    public static final String TAG_ACTIVITY = "zeus.log.activity";
    public static final String TAG_NETWORK = "zeus.log.network";
    public static final String TAG_LINK = "zeus.log.link";
    public static final String TAG_NOTIFICATION = "zeus.log.notification";
    public static final String TAG_DATASHARING = "zeus.log.datasharing";
    public static final String TAG_SHAREDLOGIN = "zeus.log.sharedlogin";
    
	/// Log message for public message.
    /// @param msg Log message
    public static void logPublic(String msg) {
    	// Null messages are dropped because Log.d does not accept a null message.
    	if (msg != null) {
    		Log.d(TAG_NORMAL, msg);
    	}
    }
    
	/// Log public message with specific tag.
	/// @param tag Tag
	/// @param msg Log message
    public static void logPublic(String tag, String msg) {
    	if (msg != null) {
    		Log.d(tag, msg);
    	}
    }

	/// Log private message. Does nothing in this build.
    /// @param tag Tag
    /// @param msg Log message
    public static void logPrivate(String tag, String msg) {
	}
	
	/// Log private message with exception. Does nothing in this build.
    /// @param tag Tag
    /// @param msg Log message
    /// @param e Exception
    public static void logPrivate(String tag, String msg, Exception e) {
    }
    
    /// Activity logging hook. Does nothing in this build.
    /// @param msg Log message
    /// @param activity Activity
    public static void logActivity(String msg, Activity activity) {
	}
}
