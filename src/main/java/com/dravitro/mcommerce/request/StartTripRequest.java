package com.dravitro.mcommerce.request;

import android.os.Handler;

import com.dravitro.mcommerce.model.OfferDetailsResponse;
import com.dravitro.mcommerce.model.OneWayFlag;
import com.dravitro.mobile.http.BaseTask;
import com.dravitro.mobile.http.ServiceCall;
import com.dravitro.mobile.http.ServiceCallTask;
import com.dravitro.mobile.util.LibraryLog;
import com.dravitro.mobile.util.SessionSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts a trip on the active server. Barcode data from the response is carried in the
 * OfferDetailsResponse barcode fields.
 */
public class StartTripRequest extends BaseTask implements ServiceCall {
	
	public static int retryCount = 0;

	private static final String logTag = StartTripRequest.class.getSimpleName();
	public StartTripRequest(Handler mainHandler) {
		super();
	        setHandler( mainHandler );
		}
	
	@Override
	public final String getUrl() {
		StringBuilder url = new StringBuilder();
		url.append(SessionSettings.getInstance().getActiveServerAddress() + "/CCWebMobile/resources/startTrip");
		// The payload is cast to OneWayFlag, so any other non-null type throws here. The bypass
		// parameter is added only when the flag is set.
		if(getPayload() != null)
		{
			OneWayFlag mFlag = (OneWayFlag)getPayload();
			if(mFlag.getBypassResumeTrip())
			{
				url.append("?bypassResumeTrip=true");
			}
		}
		return url.toString();
	}

	public final void execute(Object request, Handler returnHandler) {
		ServiceCallTask task = new ServiceCallTask(this);
		// getUrl reads this payload, so it must be set before the task is submitted.
		setPayload(request);
		setUiHandler( returnHandler );
		BaseTask.submit(task);
	}

	/**
	 * StoreId is required. If it is missing, the exception skips every optional field after it.
	 */
	private OfferDetailsResponse parseStartTrip( JSONObject theJson ){
		OfferDetailsResponse result = new OfferDetailsResponse();
		try {
			populateResponse(theJson, result );
			result.setStoreId(theJson.getInt( "StoreId" ));
			if(theJson.has("backupVO"))
			{
				// The static backup JSON is replaced only when a secondary server is configured;
				// otherwise it keeps its previous value.
				if(SessionSettings.getInstance().isSecondaryConfigured())
				{
					CartBackupRequest.backupJson = theJson.getJSONObject("backupVO").toString();
				}
			}
			if(theJson.has("checkoutBarcode"))
			{
				result.setCheckoutBarcode(theJson.getString("checkoutBarcode"));
			}
			if(theJson.has("auditBarcode"))
			{
				result.setAuditBarcode(theJson.getString("auditBarcode"));
			}
			if(theJson.has("checkoutBarcodeImage"))
			{
				result.setCheckoutBarcodeImage(theJson.getString("checkoutBarcodeImage"));
			}
			if(theJson.has("auditBarcodeImage"))
			{
				result.setAuditBarcodeImage(theJson.getString("auditBarcodeImage"));
			}
			if(theJson.has("barcodeImageFormat"))
			{
				result.setBarcodeImageFormat(theJson.getString("barcodeImageFormat"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LibraryLog.e( logTag, "Exception parsing LoginResponse JSON - " + e.getMessage() );
		}
		return result;
	}
	
	@Override
	public final int getTimeout() {
		// 45 seconds
		return 45000;
	}
	
	@Override
	public final Object parseResult(JSONObject responseData) {
		return parseStartTrip(responseData);
	}
}
