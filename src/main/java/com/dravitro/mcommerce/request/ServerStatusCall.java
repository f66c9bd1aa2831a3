/*
 * Sends one GET to the ServerStatus path and turns the reply into a StatusFlagResponse. The
 * ToggleState payload of the wrapped request chooses between the active server and the other
 * server. call() only delegates to performRequest, which builds the URL and headers and runs the
 * request with a new client and the session's HttpContext. A non-200 status, a timeout or any
 * other exception is mapped to a response status. Each return path copies the payload's
 * availability check into the response when the payload is non-null, and posts a ServiceResult
 * wrapping that response when the request has a handler.
 */
package com.dravitro.mcommerce.request;

import android.os.Message;

import com.dravitro.mcommerce.model.StatusFlagResponse;
import com.dravitro.mcommerce.model.ToggleState;
import com.dravitro.mobile.enums.ResponseStatus;
import com.dravitro.mobile.http.HttpClientFactory;
import com.dravitro.mobile.result.ServiceResult;
import com.dravitro.mobile.util.LibraryLog;
import com.dravitro.mobile.util.SessionSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * Probes the server status endpoint and returns a StatusFlagResponse. Whenever the request has a
 * handler, the outcome is also posted to it as a ServiceResult.
 */
public final class ServerStatusCall implements Callable {
	/**
	 * The wrapped request supplies the payload, the UI handler copied into each result and the
	 * handler that receives the posted message. It is read on every path, including inside the
	 * catch block, so it must not be null.
	 */
	private ServiceRequestBase request = null;

	public ServerStatusCall(ServiceRequestBase theRequest){
		request = theRequest;
	}



	/**
	 * A new StatusFlagResponse is built on each path. Success is marked only when the whole body
	 * equals "OK". Any other 200 reply leaves success and response status unset by this method.
	 */
	private StatusFlagResponse performRequest() {
		ServiceResult result = null;
		StatusFlagResponse callResult = null;
		ToggleState mFlag = null;

		HttpGet httpGet = null;
		DefaultHttpClient mHttpClient = null;
		HttpEntity httpEntity = null;
		InputStream is = null;
		BufferedReader reader = null;
		String requestUrl = null;
		String jsonString = null;

		try {
			mFlag = (ToggleState)request.getPayload();
			// An other-server flag sends the probe to the other server; a null flag or one
			// without it probes the active server.
			if(mFlag != null && mFlag.getOtherServer())
			{
				requestUrl = SessionSettings.getInstance().getOtherServerAddress() + "/CCWebMobile/ServerStatus";
			}
			else
			{
				requestUrl = SessionSettings.getInstance().getActiveServerAddress() + "/CCWebMobile/ServerStatus";
			}
			
			LibraryLog.d(ServiceRequestBase.logTag, "Service request: " + requestUrl);
			
			final URI uri = new URI(requestUrl);
			httpGet = new HttpGet();
			httpGet.setURI(uri);

			
			// Passed to HttpClientFactory as 5000 milliseconds for the client built for this
			// probe.
			final int connectionTimeout = 5000;
			// These identifying headers go with every probe; the device id comes from the MAC
			// address stored in the session.
			httpGet.addHeader("deviceId", SessionSettings.getInstance().getMacAddress());
			httpGet.addHeader("deviceType", "3");
			httpGet.addHeader("track", "YOUR_TRACK_TOKEN");
			httpGet.addHeader("version", "1.54.40");
		    httpGet.addHeader("accept", "application/json");
		    
			// get a preconfigured HTTP client
		    // and the HTTP context to be used
			mHttpClient = HttpClientFactory.createClient(connectionTimeout);
		    // The session-wide context is passed to execute, so the probe shares whatever state
		    // that context holds with other calls.
		    HttpContext httpContext = SessionSettings.getInstance().getHttpContext();
			// execute the HTTP method
			HttpResponse httpResponse = mHttpClient.execute(httpGet, httpContext);
			StatusLine statusLine = httpResponse.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			// Any status other than 200 reports SERVER_ERROR without reading the body.
			if(statusCode!=HttpStatus.SC_OK){
				result = new ServiceResult();
				result.setHandler(request.getUiHandler());
				result.setMessage(requestUrl);
				result.setStatus(ResponseStatus.SERVER_ERROR);
				callResult = new StatusFlagResponse();
				callResult.setResponseStatus(ResponseStatus.SERVER_ERROR);
				if(mFlag != null)
				{
					callResult.setAvailabilityCheck(mFlag.getAvailabilityCheck());
				}
				result.setPayload(callResult);
				if(null != request.getHandler()){
					final Message handlerMsg = request.getHandler().obtainMessage();
					if(handlerMsg!=null){
						// standard pattern is to send the server result
						handlerMsg.obj = result;
						request.getHandler().sendMessage(handlerMsg);
					}
				}
				return callResult;
			}

			// get HttpResponse Entity
			// and read its content
			httpEntity = httpResponse.getEntity();
			is = httpEntity.getContent();
			// InputStreamReader is built without a charset, so the platform default charset
			// decodes the body.
			reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line = null;
			// readLine drops line breaks, so a body of "OK" followed by a newline still becomes
			// "OK" and counts as success.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			
			LibraryLog.d(ServiceRequestBase.logTag, "Service response: " + sb);
			jsonString = sb.toString();
			callResult = new StatusFlagResponse();
			// The match is exact and case-sensitive: "ok" or " OK" does not set success.
			if(jsonString != null && jsonString.contentEquals("OK"))
			{
				callResult.setSuccess(true);
				callResult.setResponseStatus(ResponseStatus.SUCCESS);
			}
		} catch (Exception e) {  
            LibraryLog.e(ServiceRequestBase.logTag, "call(): " + e.getClass() + " thrown " + e.getMessage() );
            LibraryLog.ex(ServiceRequestBase.logTag, e);
            callResult = new StatusFlagResponse();
			// This branch does not return. It falls through to the tail after the finally block,
			// which copies the availability check again and posts the result.
			if(e instanceof URISyntaxException)
			{
				callResult.setResponseStatus(ResponseStatus.INVALID_WEBSERVICE_CALLER_IMPLEMENTATION);
				mFlag = (ToggleState)request.getPayload();
				if(mFlag != null)
				{
					callResult.setAvailabilityCheck(mFlag.getAvailabilityCheck());
				}
			}
			else
			{
				result = new ServiceResult();
				result.setHandler(request.getUiHandler());
				result.setMessage(requestUrl);
				// A read timeout (SocketTimeoutException) and a connect timeout
				// (ConnectTimeoutException) both report SERVER_TIMEOUT, in the ServiceResult and
				// in the returned response. Every other exception reports SERVER_ERROR.
				if ( e instanceof SocketTimeoutException){
					result.setStatus(ResponseStatus.SERVER_TIMEOUT);
					callResult.setResponseStatus(ResponseStatus.SERVER_TIMEOUT);
				}else if ( e instanceof ConnectTimeoutException){
					result.setStatus(ResponseStatus.SERVER_TIMEOUT);
					callResult.setResponseStatus(ResponseStatus.SERVER_TIMEOUT);
				}else{
					result.setStatus(ResponseStatus.SERVER_ERROR);
					callResult.setResponseStatus(ResponseStatus.SERVER_ERROR);
				}			
				mFlag = (ToggleState)request.getPayload();
				if(mFlag != null)
				{
					callResult.setAvailabilityCheck(mFlag.getAvailabilityCheck());
				}
				result.setPayload(callResult);
				if(null != request.getHandler()){
					final Message handlerMsg = request.getHandler().obtainMessage();
					if(handlerMsg!=null){
						// standard pattern is to send the server result
						handlerMsg.obj = result;
						request.getHandler().sendMessage(handlerMsg);
					}
				}
				return callResult;
			}
        }  finally {
        	// max effort to close resources
        	try{
	        	if (is != null) {
	        		is.close();
	        	}
        	}catch(IOException ie){
        		 LibraryLog.e(ServiceRequestBase.logTag, "Not able to close the stream from HTTP Client");
      		     LibraryLog.ex(ServiceRequestBase.logTag, ie);
			} 
        
        	try{
	        	if (reader != null) {
	        		reader.close();
	        	}
        	}catch(IOException ie){
        		 LibraryLog.e(ServiceRequestBase.logTag, "Not able to close the stream from HTTP Client");
      		     LibraryLog.ex(ServiceRequestBase.logTag, ie);
			} 
        	try{
	        	if (httpEntity != null) {
	        		httpEntity.consumeContent();
	        	}
        	}catch(IOException ie){
        		 LibraryLog.e(ServiceRequestBase.logTag, "Not able to consume content of response");
      		     LibraryLog.ex(ServiceRequestBase.logTag, ie);
			} 
        	if (httpGet != null) {
        		// abort runs on every path, including the non-200 return, where the body was never
        		// read.
        		httpGet.abort();
        	}

        	if (mHttpClient != null) {
				ClientConnectionManager connectionManager = mHttpClient
				.getConnectionManager();
				// Close all expired connections
				connectionManager.closeExpiredConnections();
				connectionManager.shutdown();
        	}
        }
		// Reached only after a 200 reply or a URISyntaxException. Both cases get the availability
		// check here before the result is posted.
		mFlag = (ToggleState)request.getPayload();
		if(mFlag != null)
		{
			callResult.setAvailabilityCheck(mFlag.getAvailabilityCheck());
		}
        // Unlike the error paths, this ServiceResult gets no status of its own; the outcome is
        // carried only in the payload's response status.
        result = new ServiceResult();
		result.setPayload(callResult);	
		result.setHandler(request.getUiHandler());
		result.setMessage(requestUrl);
		

		if(null != request.getHandler()){
			final Message handlerMsg = request.getHandler().obtainMessage();
			if(handlerMsg!=null){
				// standard pattern is to send the server result
				handlerMsg.obj = result;
				request.getHandler().sendMessage(handlerMsg);
			}
		}
		return callResult;

	}

	/**
	 * The Callable is raw, so callers receive an Object and must cast it to StatusFlagResponse.
	 */
	@Override
	public final Object call() {
		
		return performRequest();
	}
}
