/*
 * Sends a clip request as a POST to the link carried in the payload and turns the JSON reply into
 * a ClipOfferResponse. execute stores the UI handler and payload, then submits a ServiceCallTask
 * that wraps this object. getUrl and parseResult are the ServiceCall hooks, and getUrl reads the
 * payload that execute stored.
 */
package com.dravitro.mrewards.parsing;

import android.os.Handler;

import com.dravitro.mobile.enums.ResponseStatus;
import com.dravitro.mobile.http.BaseTask;
import com.dravitro.mobile.http.ServiceCall;
import com.dravitro.mobile.http.ServiceCallTask;
import com.dravitro.mrewards.model.ClipOfferRequest;
import com.dravitro.mrewards.vo.ClipOfferResponse;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public final class ClipOfferParser extends BaseTask implements ServiceCall {

    public ClipOfferParser(Handler handler) {
        super();
        setHandler(handler);
    }

    @Override
    public final String getUrl() {
        // The cast throws ClassCastException unless the payload set by execute is a
        // ClipOfferRequest.
        ClipOfferRequest clipRequest = (ClipOfferRequest) getPayload();

        String url = clipRequest.getLink();

        return url;
    }

    @Override
    public final boolean isPost() {
        return true;
    }

    private ClipOfferResponse parseResponse(JSONObject response) {
        ClipOfferResponse clipResponse = new ClipOfferResponse();
        try {
            JSONObject status;
            // A reply with a success key is filled by the inherited populateResponse. Otherwise
            // only a status object whose httpcode is 200 marks success, and any other code leaves
            // the response at its defaults.
            if (response.has("success")) {
                populateResponse(response, clipResponse);
            } else if ((status = response.getJSONObject("status")).getInt("httpcode") == HttpURLConnection.HTTP_OK) {
                clipResponse.setMessage(status.getString("message"));
                clipResponse.setResponseStatus(ResponseStatus.SUCCESS);
                clipResponse.setSuccess(true);
            }
        } catch (JSONException ex) {
            // A missing status, httpcode or message key ends up here, and the partly filled
            // response is still returned.
            ex.printStackTrace();
        }
        return clipResponse;
    }


    public final void execute(Object payload, Handler uiHandler) {
        ServiceCallTask task = new ServiceCallTask(this);

        setUiHandler(uiHandler);
        // getUrl casts the payload stored here, so it must be a ClipOfferRequest.
        setPayload(payload);

        submit(task);
    }

    @Override
    public final Object parseResult(JSONObject response) {
        ClipOfferResponse result = parseResponse(response);
        return result;
    }
}
