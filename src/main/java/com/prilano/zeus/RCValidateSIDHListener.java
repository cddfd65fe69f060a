/*
 * Callback that receives the SIDH string once its validation completes.
 */
package com.prilano.zeus;

public interface RCValidateSIDHListener {

    void onCompleteValidateSIDH(String sSIDH);
}
