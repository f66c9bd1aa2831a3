package com.dravitro.mobile.http;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Custom X509TrustManager. Fully trusts all certificates
 */
final class TrustAllManager implements X509TrustManager {

	TrustAllManager(TrustAllSocketFactory factory) {
	}
	
	/* (non-Javadoc)
	 * @see javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.X509Certificate[], java.lang.String)
	 */
	@Override
	public final void checkClientTrusted(X509Certificate[] chain, String authType) { /*Ignored*/ }
	/* (non-Javadoc)
	 * @see javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.X509Certificate[], java.lang.String)
	 */
	@Override
	public final void checkServerTrusted(X509Certificate[] chain, String authType) { /*Ignored*/ }
	/* (non-Javadoc)
	 * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
	 */
	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return null;
	}
}
