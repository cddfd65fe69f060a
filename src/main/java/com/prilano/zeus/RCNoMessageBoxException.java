/*
 * Checked exception with a fixed message saying the error box is disabled or missing.
 */
package com.prilano.zeus;

class RCNoMessageBoxException extends Exception {

    public RCNoMessageBoxException () {
        super("Error box is disabled or doesn't exist.");
    }
}
