package com.dravitro.mcommerce.request;

import android.os.Handler;

import com.dravitro.mcommerce.enums.AmountType;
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
 * Service Request Task adding an item by weight or quantity to the cart
 *
 */
public final class AddWeightedItemRequest extends BaseTask implements ServiceCall {
	/**
	 * Log lines from this class carry the AddItemRequest tag.
	 */
	private static final String logTag = AddItemRequest.class.getSimpleName();

	/**
	 * Constructor 
	 */
	public AddWeightedItemRequest(Handler handler) {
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
		addRequest = (BarcodeInfo)getPayload();
		String url;
		url = null;
		String encodedBarcode;
		encodedBarcode = null;



		/* Check if the barcode is alphanumeric or not */
		boolean isAlphanumeric;
		try {

			// getCode is encoded for the plu parameter, while getAmount goes in unencoded as the
			// weight or quantity. WEIGHT, code "4011", amount "1.25" and symbology S give
			// ".../barcode/4011/symbology/S/scanAction/add/v2?weight=1.25&plu=4011".
			encodedBarcode = URLEncoder.encode(addRequest.getCode(), "UTF-8");

			//================================================================================
			// Build URL -
			//================================================================================
			if (addRequest.getAmountType() == AmountType.WEIGHT) {

				isAlphanumeric = ActionMediaRequest.isAlphanumeric(addRequest.getCode());
				if (isAlphanumeric) {
					url = SessionSettings.getInstance().getActiveServerAddress() +
							"/CCWebMobile/resources/scanItem/barcode/" + addRequest.getCode() +
							"/symbology/" + addRequest.getSymbology() + "/scanAction/add/v2" + "?weight=" + addRequest.getAmount() + "&plu=" + encodedBarcode;
				} else {
					url = SessionSettings.getInstance().getActiveServerAddress() +
							"/CCWebMobile/resources/scanItem/barcode/NON_ALPHANUMERIC" +
							"/symbology/" + addRequest.getSymbology() + "/scanAction/add/v2" + "?weight=" + addRequest.getAmount() +"&plu=" + encodedBarcode;
				}
			} else if (addRequest.getAmountType() == AmountType.QUANTITY) {
				isAlphanumeric = ActionMediaRequest.isAlphanumeric(addRequest.getCode());
				if (isAlphanumeric) {
					url = SessionSettings.getInstance().getActiveServerAddress() +
							"/CCWebMobile/resources/scanItem/barcode/" + addRequest.getCode() +
							"/symbology/" + addRequest.getSymbology() + "/scanAction/add/v2" + "?quantity=" + addRequest.getAmount() + "&plu=" + encodedBarcode;
				} else {
					url = SessionSettings.getInstance().getActiveServerAddress() +
							"/CCWebMobile/resources/scanItem/barcode/NON_ALPHANUMERIC" +
							"/symbology/" + addRequest.getSymbology() + "/scanAction/add/v2" + "?quantity=" + addRequest.getAmount() +"&plu=" + encodedBarcode;
				}
			}
		}
		catch (Exception e) {
			// The exception is caught and the URL stays null.
			e.printStackTrace();
		}

		// An amount type other than WEIGHT or QUANTITY also returns null.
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
			response.setRepeatScan(addResultJSON.getBoolean("repeatScan"));

			// Unlike AddItemRequest, itemVo is required here. When it is missing, the
			// JSONException also skips the backup capture below.
			response.setItemVo(parseItem(addResultJSON.getJSONObject("itemVo")));


			//=================================================================
			// Should we back up the cart?
			//=================================================================
			if (addResultJSON.has("backupVO")) {

				// Same rule as AddItemRequest: kept only with a secondary server configured, and
				// the latest backup replaces the earlier one.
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
