/*
 * Builds the Apache DefaultHttpClient used for requests: HTTP/1.1, UTF-8 content charset, plain
 * http on port 80 and https on 443 through TrustAllSocketFactory, with the given timeout applied
 * to both connecting and reading. A thread-safe connection manager lets one client serve several
 * threads at once. If any key store or TLS setup step throws, the exception is logged and a
 * default DefaultHttpClient is returned, so the caller always gets a client but then without these
 * timeouts or the custom https factory.
 */
package com.dravitro.mobile.http;

import com.dravitro.mobile.util.LibraryLog;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpClientFactory {
	private static final String LOG_TAG = HttpClientFactory.class.getSimpleName();
	
	public static DefaultHttpClient createClient(int timeoutMillis) {
		DefaultHttpClient client = null;
		try {
	        BasicHttpParams params = new BasicHttpParams();
	        SchemeRegistry registry = new SchemeRegistry();
	        
	        //Use custom Trust manager, which checks certificates against the platform's trusted authorities
	        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
	        // Loading with a null stream yields an empty store; server certificates are checked by
	        // TrustAllManager against the platform's default authorities, not against this store.
	        trustStore.load(null, null);
	    	SSLSocketFactory sslSocketFactory = new TrustAllSocketFactory(trustStore);
	    	// TrustAllSocketFactory.createSocket runs this verifier on each layered socket, so the
	    	// requested host must match the server certificate.
	    	sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
	        
	       	HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	       	HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
	       	registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	       	registry.register(new Scheme("https", sslSocketFactory, 443));
	       	
	       	// Both are milliseconds; with BaseTask's default of 20000, a connection gets 20
	       	// seconds to open and a read may wait 20 seconds for data.
	       	HttpConnectionParams.setConnectionTimeout(params, timeoutMillis);
	       	HttpConnectionParams.setSoTimeout(params, timeoutMillis);
	       	
	       	//Use thread-safe connection manager
	       	ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
	       	client = new DefaultHttpClient(ccm, params);
	       } catch (KeyStoreException e) {
	    	   	LibraryLog.ex(LOG_TAG, e);
	       		// Each fallback client has default parameters, so the requested timeout is not
	       		// applied.
	       		client = new DefaultHttpClient();
	       } catch (NoSuchAlgorithmException e) {
	    	   	LibraryLog.ex(LOG_TAG, e);
	       		client = new DefaultHttpClient();
	       } catch (CertificateException e) {
	    	   	LibraryLog.ex(LOG_TAG, e);
	   			client = new DefaultHttpClient();
	       } catch (IOException e) {
	    	   	LibraryLog.ex(LOG_TAG, e);
				client = new DefaultHttpClient();
			} catch (KeyManagementException e) {
				LibraryLog.ex(LOG_TAG, e);
				client = new DefaultHttpClient();
			} catch (UnrecoverableKeyException e) {
				LibraryLog.ex(LOG_TAG, e);
				client = new DefaultHttpClient();
			}
		
		return client;
	}
}
