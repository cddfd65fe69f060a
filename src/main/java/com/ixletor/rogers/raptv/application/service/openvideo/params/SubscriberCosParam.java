package com.ixletor.rogers.raptv.application.service.openvideo.params;

import com.ixletor.rogers.raptv.application.service.openvideo.RequestParam;
import com.ixletor.rogers.raptv.configuration.AppConfiguration;

/**
 * Captures value of x-up-subscriber-cos header / parameter.
 *
 * Returns the build code in debug mode, null otherwise.
 */
public final class SubscriberCosParam extends RequestParam {

    public SubscriberCosParam() {
        super("x-up-subscriber-cos", getSubscriberCos());
    }

    private static String getSubscriberCos() {
        AppConfiguration.getInstance();
        // Outside debug mode the value is null, so the parameter is sent with no value.
        if (AppConfiguration.getDefaultConfiguration().isDebugMode()) {
            AppConfiguration.getInstance();
            return AppConfiguration.getBuildCode();
        } return null;
    }
}
