/*
 * Stand-in for the old ad SDK's AdRequest (the outside ad service is not part of this build): it
 * only carries the network extras handed to it.
 */
package com.google.ads;

import com.google.ads.doubleclick.DfpExtras;

public final class AdRequest {

    private DfpExtras networkExtras;

    public AdRequest setNetworkExtras(final DfpExtras extras) {
        this.networkExtras = extras;
        return this;
    }

}
