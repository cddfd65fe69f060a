/*
 * Stand-in for the old ad SDK's DfpExtras (the outside ad service is not part of this build): the
 * custom targeting key/values of an ad request.
 */
package com.google.ads.doubleclick;

import java.util.HashMap;
import java.util.Map;

public final class DfpExtras {

    private final Map<String, Object> extras = new HashMap<String, Object>();

    public DfpExtras setExtras(final Map<String, Object> values) {
        extras.clear();
        extras.putAll(values);
        return this;
    }

    public DfpExtras addExtra(final String key, final Object value) {
        extras.put(key, value);
        return this;
    }

}
