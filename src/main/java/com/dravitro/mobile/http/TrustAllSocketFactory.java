/*
 * Supplies TLS sockets for the Apache client's https scheme from a private SSLContext whose only
 * trust manager is TrustAllManager. The layered createSocket wraps an existing connection and runs
 * the configured hostname verifier before returning it; the no-argument form returns an
 * unconnected socket from the same context.
 */
package com.dravitro.mobile.http;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Custom SSLSocketFactory that wraps an instance
 * of our own custom trust manager
 * 
 * see {@link org.apache.http.conn.ssl.SSLSocketFactory}
 */
final class TrustAllSocketFactory extends SSLSocketFactory {
	
	private SSLContext sslContext;
	
	public TrustAllSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		// The superclass constructor needs a key store, but the sockets returned below come from
		// sslContext rather than from the superclass.
		super(truststore);
		
		this.sslContext = SSLContext.getInstance("TLS");
		TrustManager tm = new TrustAllManager(this);
		
		//Default key managers and secure random number
		this.sslContext.init(null, new TrustManager[] { tm }, null);
	}
	
	/* (non-Javadoc)
	 * @see org.apache.http.conn.scheme.SocketFactory#createSocket(java.net.Socket, java.lang.String, int, boolean)
	 */
	@Override
	public final Socket createSocket(Socket socket, String host, int port, boolean autoclose) throws IOException {
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoclose);
		// verify throws an IOException when the host name does not match, so the socket reaches
		// the caller only after the check passes.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

	/* (non-Javadoc)
	 * @see org.apache.http.conn.scheme.SocketFactory#createSocket()
	 */
	@Override
	public final Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}	
}
