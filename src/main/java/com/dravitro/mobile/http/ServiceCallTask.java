/*
 * Runs one REST call described by a ServiceCall and turns every outcome into a BaseResponse.
 * call() hands off to executeRequest, which builds a GET or POST with device headers, runs it on a
 * client made with the caller's timeout, and reads a 200 body into JSON. Non-200 replies and
 * failures are turned into error JSON, parsed through the caller's parseResult, wrapped in a
 * ServiceResult and posted to the caller's handler when one is set; a successful reply is wrapped
 * the same way. Streams, the request and the client's connection manager are released in finally,
 * before the final parse runs.
 */
package com.dravitro.mobile.http;

import static com.dravitro.mobile.http.BaseTask.LOG_TAG;
import static com.dravitro.mobile.http.BaseTask.createErrorJson;

import android.os.Message;

import com.dravitro.mcommerce.request.StartTripRequest;
import com.dravitro.mobile.enums.ResponseStatus;
import com.dravitro.mobile.util.LibraryLog;
import com.dravitro.mobile.util.SessionSettings;
import com.dravitro.mobile.result.ServiceResult;
import com.dravitro.mobile.vo.BaseResponse;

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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Implements the raw Callable so the request can be submitted to an executor; the result comes
 * back typed as Object.
 */
public final class ServiceCallTask implements Callable {

    private ServiceCall caller = null;

    public ServiceCallTask(ServiceCall caller) {
        this.caller = caller;
    }

    /**
     * Returns the parsed response and also posts it, wrapped in a ServiceResult, to the caller's
     * handler when one is set.
     */
    private BaseResponse executeRequest() {

        HttpUriRequest req = null;
        BaseResponse resultReturn = null;
        JSONObject jsonResponse = null;
        DefaultHttpClient httpclient = null;
        URI url = null;
        InputStream instream = null;
        HttpEntity entity = null;
        BufferedReader reader = null;
        String validURI = null;

        try {
            StringBuilder sb = null;

            // validURI is set before the URI is built, so every error reply can carry the
            // requested URL as its message.
            validURI = caller.getUrl();
            LibraryLog.d(LOG_TAG, "Service request: " + validURI);

            // A malformed URL throws URISyntaxException here, before any request or client exists,
            // so finally has nothing to release.
            url = new URI(validURI);

            // As ServiceCall documents, a call that asks for POST is sent as POST and any other
            // call as GET.
            if (caller.isPost()) {
                req = new HttpPost();
            } else {
                req = new HttpGet();
            }
            ((HttpRequestBase) req).setURI(url);

            // Each request carries device headers; deviceId takes the session's MAC address and
            // version the client app version.
            req.addHeader("deviceId", SessionSettings.getInstance().getMacAddress());
            req.addHeader("deviceType", "3");
            req.addHeader("track", "YOUR_TRACK_TOKEN");
            req.addHeader("version", SessionSettings.getInstance().getClientAppVersion());
            req.addHeader("accept", "application/json");

            String pinValue = SessionSettings.getInstance().getPin();

            // The pin header is added only when the caller is a StartTripRequest and the session
            // PIN is neither null nor empty.
            if ((caller instanceof StartTripRequest) && ((pinValue != null) && (!"".equals(pinValue)))) {
                req.addHeader("pin", pinValue);
            }

            // A client is created for each call with the caller's timeout and is shut down in
            // finally.
            httpclient = HttpClientFactory.createClient(caller.getTimeout());

            HttpResponse response = httpclient.execute(req, SessionSettings.getInstance().getHttpContext());

            int statusCode = response.getStatusLine().getStatusCode();

            // Only 200 counts as success; any other status, such as 204 or 500, takes the error
            // branch.
            if (statusCode == HttpStatus.SC_OK) {

                entity = response.getEntity();
                instream = entity.getContent();
                reader = new BufferedReader(new InputStreamReader(instream));

                sb = new StringBuilder();

                String line;
                // readLine drops line terminators, so a multi-line body is joined into one string
                // before parsing.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                LibraryLog.d(LOG_TAG, "Service response: " + sb);
                // A body that is not a JSON object throws here and is reported by the catch below
                // as SERVER_ERROR.
                jsonResponse = new JSONObject(sb.toString());
            } else {
                // The reply is built from error JSON, so the caller's parseResult still yields its
                // own response type, with status SERVER_ERROR (231).
                ServiceResult replyObject = new ServiceResult();
                replyObject.setHandler(caller.getUiHandler());
                replyObject.setMessage(validURI);
                replyObject.setStatus(ResponseStatus.SERVER_ERROR);
                jsonResponse = createErrorJson(ResponseStatus.SERVER_ERROR);
                resultReturn = (BaseResponse) caller.parseResult(jsonResponse);
                replyObject.setPayload(resultReturn);

                // With no handler the result is only returned, never posted.
                if (null != caller.getHandler()) {

                    Message msg = caller.getHandler().obtainMessage();
                    if (msg != null) {
                        msg.obj = replyObject;
                        caller.getHandler().sendMessage(msg);
                    }
                }

                // The finally block still runs before this return, releasing the streams and the
                // client.
                return resultReturn;
            }
        } catch (Exception e) {

            LibraryLog.e(LOG_TAG, "call(): " + e.getClass() + " thrown " + e.getMessage());

            LibraryLog.ex(LOG_TAG, e);

            // Every exception except a malformed URL is answered at once here; the URL case skips
            // this block.
            if (!(e instanceof URISyntaxException)) {
                ServiceResult replyObject = new ServiceResult();
                replyObject.setHandler(caller.getUiHandler());
                replyObject.setMessage(validURI);

                // Read timeouts and connect timeouts both map to SERVER_TIMEOUT (230).
                if (e instanceof SocketTimeoutException) {
                    replyObject.setStatus(ResponseStatus.SERVER_TIMEOUT);
                    jsonResponse = createErrorJson(ResponseStatus.SERVER_TIMEOUT);
                } else if (e instanceof ConnectTimeoutException) {
                    replyObject.setStatus(ResponseStatus.SERVER_TIMEOUT);
                    jsonResponse = createErrorJson(ResponseStatus.SERVER_TIMEOUT);
                } else {
                    // Any other failure, such as a JSONException or an I/O error, maps to
                    // SERVER_ERROR (231).
                    replyObject.setStatus(ResponseStatus.SERVER_ERROR);
                    jsonResponse = createErrorJson(ResponseStatus.SERVER_ERROR);
                }

                resultReturn = (BaseResponse) caller.parseResult(jsonResponse);
                replyObject.setPayload(resultReturn);

                if (null != caller.getHandler()) {

                    Message msg = caller.getHandler().obtainMessage();
                    if (msg != null) {
                        msg.obj = replyObject;
                        caller.getHandler().sendMessage(msg);
                    }
                }

                return resultReturn;
            }
            // A malformed URL is reported through the regular result handling below
            jsonResponse = createErrorJson(ResponseStatus.INVALID_WEBSERVICE_CALLER_IMPLEMENTATION);
        } finally {
            // Each release step has its own try, so a failure closing the stream still lets the
            // reader, entity, request and client be released.
            try {
                if (instream != null) {
                    instream.close();
                }
            } catch (IOException e) {
                LibraryLog.e(LOG_TAG, "Not able to close the stream from HTTP Client");
                LibraryLog.ex(LOG_TAG, e);
            }
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                LibraryLog.e(LOG_TAG, "Not able to close the stream from HTTP Client");
                LibraryLog.ex(LOG_TAG, e);
            }

            // consumeContent reads off what remains of the body so its connection can be released.
            if (entity != null) {
                try {
                    entity.consumeContent();
                } catch (IOException e) {
                    LibraryLog.e(LOG_TAG, "Not able to consume content of response");
                    LibraryLog.ex(LOG_TAG, e);
                }
            }
            if (req != null) {
                req.abort();
            }

            // Shutting down the manager after each call releases the connections of the client
            // made above.
            if (httpclient != null) {
                ClientConnectionManager manager = httpclient.getConnectionManager();
                manager.closeExpiredConnections();
                manager.shutdown();
            }
        }

        // Only the 200 path and the malformed-URL path reach this parse; the other paths have
        // already returned.
        try {
            resultReturn = (BaseResponse) caller.parseResult(jsonResponse);
        } catch (Exception e) {

            // The failed parse assigned nothing, so the caller's own result type is built from
            // error JSON, as on the error paths above.
            if (resultReturn == null) {
                resultReturn = (BaseResponse) caller.parseResult(
                        createErrorJson(ResponseStatus.INVALID_WEBSERVICE_CALLER_IMPLEMENTATION));
            }
            // The status is forced even on an error result, so the payload and the ServiceResult
            // built below agree.
            resultReturn.setResponseStatus(ResponseStatus.INVALID_WEBSERVICE_CALLER_IMPLEMENTATION);
            resultReturn.setSuccess(false);

            LibraryLog.e(LOG_TAG, "handleResult caused parsing exception");

            LibraryLog.ex(LOG_TAG, e);
        }

        // The reply carries the payload, the UI handler for later dispatch, the URL and the
        // payload's own status.
        ServiceResult msg = new ServiceResult();
        msg.setPayload(resultReturn);
        msg.setHandler(caller.getUiHandler());
        msg.setMessage(validURI);
        msg.setStatus(resultReturn.getResponseStatus());

        if (null != caller.getHandler()) {
            Message message = caller.getHandler().obtainMessage();
            if (message != null) {
                message.obj = msg;
                caller.getHandler().sendMessage(message);
            }
        }

        return resultReturn;
    }

    /**
     * Runs the request on the calling thread; under an executor the returned BaseResponse reaches
     * the Future.
     */
    @Override
    public final Object call() {
        return executeRequest();
    }
}
