/*
 * Interface fields are implicitly static final, so one provider is shared.
 */
package com.ixletor.rogers.raptv.location;

interface LocationProviderHolder {
    LocationProvider instance = new LocationProvider();
}
