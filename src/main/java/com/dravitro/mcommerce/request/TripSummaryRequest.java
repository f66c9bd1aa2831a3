/*
 * Fetches the trip summary from the active server, with a fixed en_US locale and the session
 * credential in the query. execute submits a ServiceCallTask over this object with no payload. The
 * returned JSON is parsed by parseTripSummary into a TripSummary holding totals, savings, tax text
 * and three pricing display items.
 */
package com.dravitro.mcommerce.request;

import android.os.Handler;

import com.dravitro.mcommerce.dataitems.DisplayItems;
import com.dravitro.mcommerce.dataitems.TripSummary;
import com.dravitro.mobile.http.BaseTask;
import com.dravitro.mobile.http.ServiceCall;
import com.dravitro.mobile.http.ServiceCallTask;
import com.dravitro.mobile.util.LibraryLog;
import com.dravitro.mobile.util.SessionSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TripSummaryRequest extends BaseTask implements ServiceCall {
	
	/**
	 * Public and static, so every caller shares this counter; nothing in this class reads or
	 * changes it.
	 */
	public static int retryCount = 0;

	private static final String logTag = TripSummaryRequest.class.getSimpleName();
	public TripSummaryRequest(Handler mainHandler) {
		super();
	        setHandler( mainHandler );

	}
	
	@Override
	public final String getUrl() {
		StringBuilder url = new StringBuilder();
		url.append(SessionSettings.getInstance().getActiveServerAddress() + "/CCWebMobile/resources/tripSummary");
		url.append("?locale=en_US");
		// The credential is read from the session each time the URL is built, so a changed
		// credential applies to the next call.
		url.append("&credential=" + SessionSettings.getInstance().getCredential());
		return url.toString();
	}

	private TripSummary parseTripSummary( JSONObject theJson ){

		TripSummary result = new TripSummary();
		try {
			// Every key below is required. The first missing or mistyped one throws JSONException,
			// which is only logged, so the returned result keeps only the fields set before the
			// failure.
			populateResponse(theJson, result );
			result.setTripStatusNumber(theJson.getInt("tripStatusNumber"));
			result.setGrossTotalFormatted(theJson.getString("grossTotalFormatted"));
			result.setNetTotalFormatted(theJson.getString("netTotalFormatted"));
			result.setNumberItemsInCart(theJson.getInt("numberItemsInCart"));
			result.setTaxDisclaimer(theJson.getString("taxDisclaimer"));
			result.setTargetedCouponSavingsFormatted(theJson.getString("targetedCouponSavingsFormatted"));
			result.setNonTargetedCouponSavingsFormatted(theJson.getString("nonTargetedCouponSavingsFormatted"));
			result.setTotalSavingsFormatted(theJson.getString("totalSavingsFormatted"));
			result.setTaxFormatted(theJson.getString("taxFormatted"));
			result.setNetTotalWithTaxFormatted(theJson.getString("netTotalWithTaxFormatted"));
			
			
			// Exactly three displays are read, display1 to display3 under pricingDisplays, in that
			// order. Any other entries in that object are ignored.
			List<DisplayItems> items = new ArrayList<DisplayItems>();
			
			JSONObject display1 = theJson.getJSONObject("pricingDisplays");
			JSONObject item1 = display1.getJSONObject("display1");
			DisplayItems dItem1 = new DisplayItems();
			dItem1.setValue(item1.getString("value"));
			dItem1.setName(item1.getString("name"));
			dItem1.setColor(item1.getString("color"));
			items.add(dItem1);
			JSONObject item2 = display1.getJSONObject("display2");
			DisplayItems dItem2 = new DisplayItems();
			dItem2.setValue(item2.getString("value"));
			dItem2.setColor(item2.getString("color"));
			dItem2.setName(item2.getString("name"));
			items.add(dItem2);
			JSONObject item3 = display1.getJSONObject("display3");
			DisplayItems dItem3 = new DisplayItems();
			dItem3.setValue(item3.getString("value"));
			dItem3.setColor(item3.getString("color"));
			dItem3.setName(item3.getString("name"));
			items.add(dItem3);
			// The list is set only after all three displays parse. A failure in display2, for
			// example, leaves the result with no display items at all rather than one.
			result.setDisplayItems(items);
		} catch (JSONException e) {
			e.printStackTrace();
			LibraryLog.e( logTag, "Exception parsing LoginResponse JSON - " + e.getMessage() );
		}
		return result;
	}
	
	public final void execute(Object request, Handler returnHandler) {
		ServiceCallTask task = new ServiceCallTask(this);
		setUiHandler( returnHandler );
		setPayload(null);
		BaseTask.submit(task);
	}
	@Override
	public final Object parseResult(JSONObject responseData) {
		return parseTripSummary(responseData);
	}


}
