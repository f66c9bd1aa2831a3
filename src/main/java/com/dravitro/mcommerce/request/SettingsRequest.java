/*
 * Fetches settings from the active server. execute clears the payload, stores the return handler
 * and submits a ServiceCallTask wrapping this object. That task uses getUrl for the address and
 * hands the reply JSON to parseResult, which returns a SettingsResponse.
 */
package com.dravitro.mcommerce.request;

import android.os.Handler;

import com.dravitro.mcommerce.vo.SettingsResponse;
import com.dravitro.mobile.http.BaseTask;
import com.dravitro.mobile.http.ServiceCall;
import com.dravitro.mobile.http.ServiceCallTask;
import com.dravitro.mobile.util.LibraryLog;
import com.dravitro.mobile.util.SessionSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsRequest extends BaseTask implements ServiceCall{
	
	private static final String logTag = SettingsRequest.class.getSimpleName();
	public SettingsRequest(Handler mainHandler) {
		super();
        setHandler( mainHandler );
	}
	
	public final void execute(Object request, Handler returnHandler){
		ServiceCallTask task = new ServiceCallTask(this);
		// No request data is sent; the request argument is ignored.
		setPayload(null);
		setUiHandler( returnHandler );
		BaseTask.submit(task);

	}
	
	@Override
	public final String getUrl() {
		StringBuilder url = new StringBuilder();
		url.append(SessionSettings.getInstance().getActiveServerAddress() + "/CCWebMobile/resources/settings");
		return url.toString();
	}

	/**
	 * Only the common fields filled by populateResponse are set. On a JSONException the partly
	 * filled response is still returned rather than null.
	 */
	private SettingsResponse parseSettings( JSONObject theJson ){
		SettingsResponse result = new SettingsResponse();
		try {
			populateResponse(theJson, result );
		} catch (JSONException e) {
			e.printStackTrace();
			LibraryLog.e( logTag, "Exception parsing LoginResponse JSON - " + e.getMessage() );
		}
		return result;
	}
		
	@Override
	public final Object parseResult(JSONObject responseData) {
		return parseSettings(responseData);
	}

}
