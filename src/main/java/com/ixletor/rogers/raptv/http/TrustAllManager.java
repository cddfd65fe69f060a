/*
 * X509 trust manager that forwards every client check, server check and accepted-issuer query to
 * the platform's default trust manager. The constructor builds that delegate once from the default
 * TrustManagerFactory algorithm.
 */
package com.ixletor.rogers.raptv.http;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustAllManager
		implements
		X509TrustManager {

	private final X509TrustManager defaultTrustManager;

	public TrustAllManager()
			throws NoSuchAlgorithmException, KeyStoreException {
		super();
		final TrustManagerFactory factory =
				TrustManagerFactory.getInstance(TrustManagerFactory
						.getDefaultAlgorithm());
		// A null KeyStore makes the factory load the platform's default trust store.
		factory.init((KeyStore)null);
		if (factory.getTrustManagers().length == 0) {
			throw new NoSuchAlgorithmException("no trust manager found");
		}
		// Only the first manager is used. It must be an X509TrustManager, or the cast throws
		// ClassCastException.
		defaultTrustManager = (X509TrustManager)factory.getTrustManagers()[0];
	}

	@Override
	public final void checkClientTrusted(final X509Certificate[] chain,
			final String authType) throws CertificateException {
		defaultTrustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public final void checkServerTrusted(final X509Certificate[] chain,
			final String authType) throws CertificateException {
		defaultTrustManager.checkServerTrusted(chain, authType);
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return defaultTrustManager.getAcceptedIssuers();
	}

}
