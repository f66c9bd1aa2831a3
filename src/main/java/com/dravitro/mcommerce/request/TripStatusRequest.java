/*
 * Asks the active server for the current trip status. execute submits a ServiceCallTask over this
 * object with no payload and the given return handler. The parsed JSON from that task reaches
 * parseResult, which fills the shared FailoverScheduler.tripStatusResult instead of a new object.
 */
package com.dravitro.mcommerce.request;

import android.os.Handler;

import com.dravitro.mcommerce.failover.FailoverScheduler;
import com.dravitro.mcommerce.model.CountResponse;
import com.dravitro.mobile.http.BaseTask;
import com.dravitro.mobile.http.ServiceCall;
import com.dravitro.mobile.http.ServiceCallTask;
import com.dravitro.mobile.util.LibraryLog;
import com.dravitro.mobile.util.SessionSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class TripStatusRequest extends BaseTask implements ServiceCall {
	
	private static final String logTag = TripStatusRequest.class.getSimpleName();
	public TripStatusRequest(Handler mainHandler) {
		super();
        setHandler( mainHandler );
	}
	
	@Override
	public final String getUrl() {
		StringBuilder url = new StringBuilder();
		url.append(SessionSettings.getInstance().getActiveServerAddress() + "/CCWebMobile/resources/tripStatus");
		return url.toString();
	}

	/**
	 * Writes into the shared static FailoverScheduler.tripStatusResult and returns that same
	 * instance. Each call overwrites what earlier callers hold. If tripStatusNumber is missing,
	 * auditRequired is not read and keeps its old value.
	 */
	private CountResponse parseTripStatus( JSONObject theJson ){
		
		try {
			// FailoverScheduler.tripStatusResult must already be set; the common fields are
			// written into it first.
			populateResponse(theJson, FailoverScheduler.tripStatusResult );
			FailoverScheduler.tripStatusResult.setTripStatusNumber(theJson.getInt("tripStatusNumber"));
			// A missing or wrongly typed auditRequired throws JSONException, which is only logged.
			// The common fields and trip status number written before it stay in place.
			FailoverScheduler.tripStatusResult.setIgnoredFlag(theJson.getBoolean("auditRequired"));
		} catch (JSONException e) {
			e.printStackTrace();
			LibraryLog.e( logTag, "Exception parsing LoginResponse JSON - " + e.getMessage() );
		}
		return FailoverScheduler.tripStatusResult;
	}
	
	/**
	 * The request argument is ignored.
	 */
	public final void execute(Object request, Handler returnHandler) {
		ServiceCallTask task = new ServiceCallTask(this);
		setUiHandler( returnHandler );
		setPayload(null);
		BaseTask.submit(task);
	}
	@Override
	public final Object parseResult(JSONObject responseData) {
		return parseTripStatus(responseData);
	}



}
