/*
 * Follows HTTP redirects like the default handler but rejects a target with the "rodo" scheme,
 * turning a bad location into the unchecked RequestException.
 */
package com.ixletor.rogers.raptv.application.service.openvideo;

import com.ixletor.rogers.raptv.http.RequestException;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

public final class RedirectHandler2 extends DefaultRedirectHandler {

    @Override
    public URI getLocationURI(HttpResponse response, HttpContext context) {
        try {
            URI uri = super.getLocationURI(response, context);
            if ("rodo".equals(uri.getScheme())) {
                throw new RequestException("Server redirected unknown scheme " + uri);
            }
            return uri;
        } catch (ProtocolException e) {
            // The override declares no checked exceptions, so the parent's ProtocolException is
            // wrapped to pass out.
            throw new RequestException(e);
        }
    }
}
