package com.dravitro.mcommerce.request;

import android.net.Uri;
import android.os.Handler;

import com.dravitro.mcommerce.model.TextValue;
import com.dravitro.mcommerce.vo.AddCouponToTripResponse;
import com.dravitro.mobile.http.BaseTask;
import com.dravitro.mobile.http.ServiceCall;
import com.dravitro.mobile.http.ServiceCallTask;
import com.dravitro.mobile.util.LibraryLog;
import com.dravitro.mobile.util.SessionSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service Request Task adding a coupon to the shopping trip
 *
 */
public class AddCouponRequest extends BaseTask implements ServiceCall {
    private static final String logTag = AddCouponRequest.class.getSimpleName();

    /**
     * Constructor 
     */
    public AddCouponRequest(Handler handler) {
    	super();
        setHandler(handler);
    }

    //========================================================================================
    // Base class overrides (ServiceCall interface)
    //========================================================================================

    /**
     * True
     */
    @Override
	public final boolean isPost() {
    	return true;
    }

	/**
	 * Get the URL for the add coupon request
	 */
    @Override
	public final String getUrl() {

		TextValue addRequest;
		// The payload must be a TextValue. The credential goes into the path as it is and the coupon
		// value encoded: credential "abc" and value "123" give ".../addCoupon/credential/abc/couponNumber/123".
		addRequest = (TextValue)getPayload();

    	//================================================================================
    	// Build URL - Add credential and coupon number
    	//================================================================================
    	String url = SessionSettings.getInstance().getActiveServerAddress() +
				"/CCWebMobile/resources/addCoupon/credential/" +
				SessionSettings.getInstance().getCredential() +
				"/couponNumber/" + Uri.encode(addRequest.getValue());

        return url;
    }

	/**
	 * Parse Response from service and convert to JSON
	 * @param checkoutResultJSON
	 * @return An AddCoupon Object
	 */
    private AddCouponToTripResponse parseResponse(JSONObject checkoutResultJSON) {

        AddCouponToTripResponse response;
        response = new AddCouponToTripResponse();

        try {
        	
        	// Only the common response fields are read. A JSONException is logged and the response
        	// is returned as filled so far.
        	populateResponse(checkoutResultJSON, response);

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
        setPayload(message);
        setUiHandler(ui);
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
