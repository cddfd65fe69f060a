/*
 * Gives an HTTPS socket factory whose sockets come from its own TLS context, not from the trust
 * store given to the superclass. That context holds a single trust manager whose client and server
 * checks return without throwing, and the inherited host name verifier is replaced with
 * ALLOW_ALL_HOSTNAME_VERIFIER. Both createSocket overloads are overridden so that every socket,
 * plain or layered on an existing connection, comes from that context.
 */
package com.prilano.zeus;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * HTTPS socket factory that accepts every certificate and host name. Used only when untrusted
 * certificates are allowed (RCNetwork.allowUntrustCertificate).
 */
class RCSSLSocketFactory extends SSLSocketFactory {

	/**
	 * Field initializers run after super(truststore) returns but before the rest of the
	 * constructor body, so the context exists before init is called below. SSLContext.getInstance
	 * can throw NoSuchAlgorithmException, which is one reason the constructor declares it.
	 */
	private final SSLContext mSSLContext = SSLContext.getInstance("TLS");

	public RCSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
			KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		super(truststore);

		TrustManager trustAll = new X509TrustManager() {
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}

			public void checkClientTrusted(X509Certificate[] certs, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] certs, String authType) {
			}
		};
		// Null key managers mean no client certificate is offered; a null SecureRandom lets the
		// provider pick its default source.
		mSSLContext.init(null, new TrustManager[] { trustAll }, null);
		setHostnameVerifier(ALLOW_ALL_HOSTNAME_VERIFIER);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// The layered form wraps a socket that is already connected, for example a tunnel through
		// a proxy. autoClose decides whether closing the TLS socket also closes that socket.
		return mSSLContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		return mSSLContext.getSocketFactory().createSocket();
	}
}
