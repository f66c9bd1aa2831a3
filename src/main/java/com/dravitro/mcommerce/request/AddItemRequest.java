package com.dravitro.mcommerce.request;

import android.os.Handler;

import com.dravitro.mcommerce.model.ActionMediaRequest;
import com.dravitro.mcommerce.model.BarcodeInfo;
import com.dravitro.mcommerce.vo.AddItemResponse;
import com.dravitro.mobile.http.BaseTask;
import com.dravitro.mobile.http.ServiceCall;
import com.dravitro.mobile.http.ServiceCallTask;
import com.dravitro.mobile.util.LibraryLog;
import com.dravitro.mobile.util.SessionSettings;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service Request Task adding a scanned item to the cart
 *
 */
public class AddItemRequest extends BaseTask implements ServiceCall {
    private static final String logTag = AddItemRequest.class.getSimpleName();

    /**
     * Constructor 
     */
    public AddItemRequest(Handler handler) {
    	super();
        setHandler(handler);
    }

    //========================================================================================
    // Base class overrides (ServiceCall interface)
    //========================================================================================

	/**
	 * Get the URL for the AddItem request
	 * @return URL used to call the service that adds an item to the cart
	 */
    @Override
	public final String getUrl() {

		BarcodeInfo addRequest;
		// The payload must be a BarcodeInfo.
		addRequest = (BarcodeInfo)getPayload();
		String url;
		url = null;
		String encodedBarcode;
		encodedBarcode = null;

		try {

			// Any exception, including one from encoding, is caught and leaves the URL null, which
			// is then returned.
			encodedBarcode = URLEncoder.encode(addRequest.getValue(), "UTF-8");

			/* Check if the barcode is alphanumeric or not */
			boolean isAlphanumeric;
			isAlphanumeric = ActionMediaRequest.isAlphanumeric(addRequest.getValue());

			//================================================================================
			// Build URL -
			//================================================================================
			if(isAlphanumeric){
				// The raw value goes in the path only when isAlphanumeric accepts it; otherwise
				// the path holds NON_ALPHANUMERIC. The encoded value is always in the query. Value
				// "0123" with symbology S gives
				// ".../scanItem/barcode/0123/symbology/S/scanAction/add/v2?barcode=0123".
				url = SessionSettings.getInstance().getActiveServerAddress() +
						"/CCWebMobile/resources/scanItem/barcode/" + addRequest.getValue() +
						"/symbology/"+ addRequest.getSymbology() +"/scanAction/add/v2" + "?barcode=" + encodedBarcode;
			} else{
				url = SessionSettings.getInstance().getActiveServerAddress() +
						"/CCWebMobile/resources/scanItem/barcode/NON_ALPHANUMERIC" +
						"/symbology/"+ addRequest.getSymbology() +"/scanAction/add/v2" + "?barcode=" + encodedBarcode;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

    	return url;
    }

	/**
	 * Parse Response from service and convert to JSON
	 * @param addResultJSON
	 * @return An AddItem Object
	 */
    private AddItemResponse parseResponse(JSONObject addResultJSON) {

        AddItemResponse response;
        response = new AddItemResponse();

        try {
        	
        	populateResponse(addResultJSON, response);
        	// repeatScan is required. If it is missing, the JSONException also skips itemVo and
        	// the backup below.
        	response.setRepeatScan(addResultJSON.getBoolean("repeatScan"));

			JSONObject itemJSON;
			// itemVo is optional here; optJSONObject gives null when it is absent.
			itemJSON = addResultJSON.optJSONObject("itemVo");

			if (itemJSON != null) {

				response.setItemVo(parseItem(itemJSON));
			}


			//=================================================================
			// Should we back up the cart?
			//=================================================================
			if (addResultJSON.has("backupVO")) {

				// The backup is kept only when a secondary server is configured. Each new one
				// replaces the last in the static field.
				if (SessionSettings.getInstance().isSecondaryConfigured()){

					CartBackupRequest.backupJson = addResultJSON.getJSONObject("backupVO").toString();
				}
			}
        }
        catch (JSONException e) {
        	e.printStackTrace();
            LibraryLog.e(logTag, "Exception parsing LoginResponse JSON - " 
                + e.getMessage());
        }

        return(response);
    }

	public final void execute(Object message, Handler ui) {

        prepare();
        ServiceCallTask task;
        task = new ServiceCallTask(this);
        setUiHandler(ui);
        setPayload(message);
        BaseTask.submit(task);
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
