/*
 * Wraps the platform's default X509 trust manager and forwards every check to it, so client and
 * server chains are accepted or rejected exactly as the system trust store decides. The factory
 * argument is not used by the constructor.
 */
package com.dravitro.mobile.http;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Custom X509TrustManager. Checks certificates against the platform's trusted authorities
 */
final class TrustAllManager implements X509TrustManager {

	private final X509TrustManager platformManager;

	TrustAllManager(TrustAllSocketFactory factory) throws NoSuchAlgorithmException, KeyStoreException {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory use the system's default trusted certificate
		// authorities.
		tmf.init((KeyStore) null);
		// Takes the first manager returned; the cast throws ClassCastException if it is not an
		// X509TrustManager.
		platformManager = (X509TrustManager) tmf.getTrustManagers()[0];
	}
	
	/* (non-Javadoc)
	 * @see javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.X509Certificate[], java.lang.String)
	 */
	@Override
	public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platformManager.checkClientTrusted(chain, authType);
	}
	/* (non-Javadoc)
	 * @see javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.X509Certificate[], java.lang.String)
	 */
	@Override
	public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// Throws CertificateException when the chain does not lead to a trusted authority, which
		// fails the TLS handshake.
		platformManager.checkServerTrusted(chain, authType);
	}
	/* (non-Javadoc)
	 * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
	 */
	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return platformManager.getAcceptedIssuers();
	}
}
