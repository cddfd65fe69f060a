/*
 * Classifies the running device as a phone or a tablet once and caches the answer in a single
 * process-wide instance. The first getInstance call builds that instance with the given Context,
 * and later calls return it unchanged whatever Context they pass. Classification looks at the API
 * level and at the physical screen diagonal in inches, worked out from the display's pixel size
 * and density and compared against a seven-inch threshold.
 */
package com.ixletor.vstb.hidden.internal;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Retrieves information about the device that the application is running on.
 */
public class DeviceManager
{
    /**
     * Screen diagonal in inches at or above which the device is counted as a tablet.
     */
    private static final double MIN_TABLET_DIAGONAL = 7;
    
    /* ============================================================================= */
    /*  Class variables.                                                             */
    /* ============================================================================= */
    
    private static final String SERVICE_NAME = decode("");
    /**
     * Values returned by getDeviceType; callers compare against these constants.
     */
    public static final String SMARTPHONE = decode("");
    public static final String TABLET = decode("");

    /* ============================================================================= */
    /*  Instance members.                                                            */
    /* ============================================================================= */

    private String mDeviceType = SMARTPHONE;

    /**
     * Holds the one instance, created lazily inside getInstance.
     */
    private static DeviceManager sInstance = null;

    // Decodes a string stored in encoded form.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        return new String(chars).intern();
    }

    /* ============================================================================= */
    /*  Class properties.                                                            */
    /* ============================================================================= */
        
    /**
     * Get the singleton instance of this class.
     * 
     * @param context The current Android context.
     * @return a singleton instance of Device Manager.
     */
    public final static synchronized DeviceManager getInstance(Context context)
    {
        // getInstance is synchronized on the class, so two threads making the first call cannot
        // each create an instance. The Context is used only during construction and is not kept.
        if (sInstance == null)
        {
            sInstance = new DeviceManager(context);
        }
        
        return sInstance;
    }

    /* ============================================================================= */
    /*  Instance constructors and initializers.                                      */
    /* ============================================================================= */

    private DeviceManager(Context context)
    {
        initializeDeviceType(context);
    }

    /* ============================================================================= */
    /*  Instance properties.                                                         */
    /* ============================================================================= */
    
    /**
     * Get the detected device type of this device.
     * 
     * @return either {@link #TABLET} or {@link #SMARTPHONE}
     */
    public String getDeviceType()
    {
        return mDeviceType;
    }
    
    /* ============================================================================= */
    /*                                                                               */
    /*  Private methods.                                                             */
    /*                                                                               */
    /* ============================================================================= */
    
    private void initializeDeviceType(Context context)
    {
        boolean isDebugLevel = LibraryLogger.SecurityLevel.isDebugLevel;

        //  API Level 11, 12 & 13 are tablet API levels, so return early
        if (android.os.Build.VERSION.SDK_INT == 11 || android.os.Build.VERSION.SDK_INT == 12 || android.os.Build.VERSION.SDK_INT == 13)
        {
            mDeviceType = TABLET;
            if (!isDebugLevel)
            {
                return;
            }
        }

        // The service looked up by SERVICE_NAME is cast to WindowManager, so that lookup must
        // return one.
        WindowManager windowManager = (WindowManager)context.getSystemService(SERVICE_NAME);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
    
        //  Just in case values returned aren't valid, keep the current device type
        if (!(displayMetrics.xdpi > 0 && displayMetrics.ydpi > 0))
        {
            // A zero density would otherwise divide below to infinity, or to NaN when the pixel
            // count is also zero.
            return;
        }
        
        // Pixels divided by pixels per inch gives inches; for example, 1080 by 1920 pixels at 400
        // dpi on both axes is 2.7 by 4.8 inches.
        double screenWidthInches  = displayMetrics.widthPixels / displayMetrics.xdpi;
        double screenHeightInches = displayMetrics.heightPixels / displayMetrics.ydpi;
        // Pythagoras on the two sides: the example gives sqrt(2.7² + 4.8²), about 5.51 inches,
        // which is below 7, so the SMARTPHONE branch is taken.
        double screenDiagonalSize = Math.sqrt((screenHeightInches * screenHeightInches) + (screenWidthInches * screenWidthInches));
    
        // A diagonal of exactly 7.0 is not below the threshold and so reaches the TABLET
        // assignment.
        if (screenDiagonalSize < MIN_TABLET_DIAGONAL)
        {
            mDeviceType = SMARTPHONE;
            if (!isDebugLevel)
            {
                return;
            }
        }
        mDeviceType = TABLET;
    }
}
