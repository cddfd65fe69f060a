/*
 * Builds the "x-up-subno" request parameter, whose value is fixed once at construction from the
 * app configuration's debug flag.
 */
package com.ixletor.rogers.raptv.application.service.openvideo.params;

import android.content.Context;

import com.ixletor.rogers.raptv.application.service.openvideo.RequestParam;
import com.ixletor.rogers.raptv.common.AppContext;
import com.ixletor.rogers.raptv.configuration.AppConfiguration;
import com.ixletor.vstb.hidden.utils.ExposedPhoneUtil;

/**
 * Captures value of x-up-subno header / parameter.
 *
 * Returns the device id in debug mode, null otherwise.
 */
public final class PhoneNumberParam extends RequestParam {

    public PhoneNumberParam() {
        super("x-up-subno", getPhoneNumber());
    }

    private static String getPhoneNumber() {
        AppConfiguration.getInstance();
        // Outside debug mode the parameter is still created, with a null value, since RequestParam
        // keeps null as null.
        if (AppConfiguration.getDefaultConfiguration().isDebugMode()) {
            Context context = AppContext.getContext();
            return ExposedPhoneUtil.getDeviceID(context);
        } return null;
    }
}
