/*
 * Sends the checkout call to the active server and turns the JSON reply into a
 * MediaDetailsResponse for the handler set in execute. execute always sends an empty payload,
 * getUrl appends the fixed checkout path, and parseResult hands each reply to parseResponse.
 * FailoverHandler sends this request again after a failover.
 */
package com.dravitro.mcommerce.request;

import android.os.Handler;

import com.dravitro.mcommerce.model.MediaDetailsResponse;
import com.dravitro.mobile.http.BaseTask;
import com.dravitro.mobile.http.ServiceCall;
import com.dravitro.mobile.http.ServiceCallTask;
import com.dravitro.mobile.util.LibraryLog;
import com.dravitro.mobile.util.SessionSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service Request Task checking out the shopping trip
 *
 */
public class CheckoutRequest extends BaseTask implements ServiceCall {
	private final String logTag = CheckoutRequest.class.getSimpleName();
	public static int failoverAttempts = 0;

    /**
     * Constructor 
     */
    public CheckoutRequest(Handler handler) {

    	super();
        setHandler(handler);
    }

	public final void execute(Object message, Handler ui) {

        // prepare runs first and submit runs last, so the UI handler and payload are in place
        // before the task runs.
        prepare();
        ServiceCallTask task;
        task = new ServiceCallTask(this);
        setUiHandler(ui);
        // The message argument is ignored, because checkout carries no payload.
        setPayload(null);
        BaseTask.submit(task);
	}

	/**
	 * Get the URL for the checkout request
	 */
    @Override
	public final String getUrl() {
    	
    	//================================================================================
    	// Build URL
    	//================================================================================
    	String url;
		// The address is read each time the URL is built, so it follows whatever SessionSettings
		// reports as active at that moment.
		url = SessionSettings.getInstance().getActiveServerAddress() +
				"/CCWebMobile/resources/checkout";	  

        return url;
    }

	/**
	 * Parse Response from service and convert to JSON
	 * @param jsonObject
	 * @return A CheckOut Object
	 */
     private MediaDetailsResponse parseResponse(JSONObject jsonObject) {

        MediaDetailsResponse response;
        response = new MediaDetailsResponse();

        try {

			// After populateResponse, each getInt, getBoolean and getString call needs its key. A
			// missing key throws JSONException, which skips every later field, including the
			// optional barcodes.
			populateResponse(jsonObject, response);

			//============================================================
			// Get payload
			//============================================================
			response.setTripStatusNumber(jsonObject.getInt("tripStatusNumber"));
			response.setAuditRequired(jsonObject.getBoolean("auditRequired"));
			// The audit keys are stored through the setters as named: auditCompleted,
			// auditMessage, auditSubMessage and auditPartial fill the Unused fields.
			response.setUnusedToggle(jsonObject.getBoolean("auditCompleted"));
			response.setUnusedText(jsonObject.getString("auditMessage"));
			response.setUnusedLabel(jsonObject.getString("auditSubMessage"));
			response.setUnusedFlag(jsonObject.getBoolean("auditPartial"));

			// The barcode fields below are optional.
			if (jsonObject.has("checkoutBarcode")) {
				String checkoutBarcode;
				checkoutBarcode = jsonObject.getString("checkoutBarcode");
				response.setCheckoutBarcode(checkoutBarcode);
			}

			if (jsonObject.has("auditBarcode")) {
				String auditBarcode;
				auditBarcode = jsonObject.getString("auditBarcode");
				response.setAuditBarcode(auditBarcode);
			}

			if (jsonObject.has("checkoutBarcodeImage")) {
				String checkoutBarcodeImage;
				checkoutBarcodeImage = jsonObject.getString("checkoutBarcodeImage");
				response.setCheckoutBarcodeImage(checkoutBarcodeImage);
			}

			if (jsonObject.has("auditBarcodeImage")) {
				String auditBarcodeImage;
				auditBarcodeImage = jsonObject.getString("auditBarcodeImage");
				response.setAuditBarcodeImage(auditBarcodeImage);
			}

			// Each has/getString pair sets its field only when the key is present, so an absent
			// key leaves the response's default in place.
			if (jsonObject.has("barcodeImageFormat")) {
				String formatString;
				formatString = jsonObject.getString("barcodeImageFormat");
				response.setBarcodeImageFormat(formatString);
			}
        }
        catch (JSONException e) {
        	// A parse failure is only logged; the partly filled response is still returned and
        	// passed on as the result.
        	e.printStackTrace();
            LibraryLog.e(logTag, "Exception parsing LoginResponse JSON - " 
                + e.getMessage());
        }

        return(response);
    }

    /**
     * Parse JSON for response (After Network Response)
     * @param response
     * @return
     */
    @Override
    public final Object parseResult(JSONObject response) {

        return parseResponse(response);
    }
}
