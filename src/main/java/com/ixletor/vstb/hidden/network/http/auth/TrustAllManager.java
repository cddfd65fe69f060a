/*
 * A non-instantiable holder for one package-visible static int.
 */
package com.ixletor.vstb.hidden.network.http.auth;

/**
 * Holds the counter that {@link TrustAllSSLSocketFactory} keeps while creating sockets.
 */
final class TrustAllManager {

    static int guard;

    private TrustAllManager() {
    }
}
