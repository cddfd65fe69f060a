package com.ixletor.rogers.raptv.vstb;

import android.content.Context;

import com.ixletor.rogers.raptv.configuration.AppConfiguration;
import com.ixletor.vstb.exposed.model.LibraryInitializationParameters;

/**
 * VSTB library initialization parameters
 */
public final class VstbInitParameters extends LibraryInitializationParameters {
    public VstbInitParameters(Context context) {
        super(context);

        // ID of the application (generic application ID)
        setParameter(Key.APPLICATION_ID, Integer.toString(VstbConstants.APP_ID));

        // the version of the client application
        setParameter(Key.CLIENT_VERSION, VstbConstants.APP_VERSION);

        // the build number of the client application
        setParameter(Key.CLIENT_BUILD, VstbConstants.BUILD);

        // the carrier ID
        setParameter(Key.CARRIER_ID, "3");

        // the locale of the device, which is used when communicating with the server
        setParameter(Key.LOCALE, VstbConstants.LOCALE);

        // Device name
        setParameter(Key.DEVICE_NAME, AppConfiguration.getInstance().getDeviceType());

        // URL of VSTB Server
        setParameter(Key.VSTB_SERVER_URL, AppConfiguration.getInstance().getDefaultConfiguration().getVstbUrl());


        // Startup download parameters
        setParameter(Key.DOWNLOAD_VOD_BITS_PER_SECOND, VstbConstants.DOWNLOAD_VOD_BITS_PER_SECOND);
        // This must name the same service class that PlayerStarter looks for among running
        // services.
        setParameter(Key.SERVICE_CLASS_NAME, MyVstbService.class.getName());

        // Flags are passed as the strings "true" and "false", since parameters take string values.
        setParameter(Key.EVENT_REPORTING_ENABLED, Boolean.TRUE.toString());
        setParameter(Key.FORCE_HDMI_RESTRICTION, Boolean.FALSE.toString());


        setParameter(Key.LOGGING_ENABLED, Boolean.TRUE.toString());
    }
}
