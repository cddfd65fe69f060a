package com.ixletor.vstb.hidden.validation;

/**
 * Check for geography restrictions of the current VSTB library instance.
 *
 */
public class VstbGeoRestrictionCheck extends AbstractValidationCheck {

    private static VstbGeoRestrictionCheck sInstance = null;

    private VstbGeoRestrictionCheck() {

    }

    /**
     * Get the singleton instance.
     *
     * @return the singleton instance
     */
    public static synchronized VstbGeoRestrictionCheck getInstance() {
        if (sInstance == null) {
            sInstance = new VstbGeoRestrictionCheck();
        }
        return sInstance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean check() {
        return false;
    }
}
