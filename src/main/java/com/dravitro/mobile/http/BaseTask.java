/*
 * Base for HTTP tasks: it holds per-task request state (a payload, two Handlers, a timeout and a
 * GET/POST flag) and offers static helpers to subclasses. submit runs a Callable on one lazily
 * created cached thread pool that every task shares. createErrorJson builds an object with the
 * same success, message and status keys that populateResponse reads, so a locally made error can
 * be parsed like a server reply. parseItem maps one item JSON object onto an ItemVo and throws
 * JSONException when a required key is missing.
 */
package com.dravitro.mobile.http;

import android.os.Handler;

import com.dravitro.mcommerce.dataitems.DisplayItems;
import com.dravitro.mcommerce.dataitems.ItemVo;
import com.dravitro.mcommerce.enums.ItemBucket;
import com.dravitro.mobile.enums.ResponseStatus;
import com.dravitro.mobile.util.LibraryLog;
import com.dravitro.mobile.vo.BaseResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseTask {
	final static String LOG_TAG = BaseTask.class.getSimpleName();
	
	private Object payload = null;
	
	private Handler uiHandler = null;
	
	private Handler handler = null;
	
	/**
	 * In milliseconds, so 20000 is 20 seconds; there is no setter here, so every task uses this
	 * unless a subclass overrides getTimeout.
	 */
	private int timeout = 20000;
	
	/**
	 * Static, so a single pool serves every task; it is created on the first submit.
	 */
	private static ExecutorService executor = null;
	
	private boolean post = false;
	
	public boolean isPost() {
		return post;
	}
	
	public final void usePost(boolean unused) {
		post = true;
	}
	
	/**
	 * Readies the task to be sent afresh as GET by clearing its POST flag.
	 */
	protected final void prepare() {
		post = false;
	}
	
	public final Handler getHandler() {
		return handler;
	}

	public final void setHandler(Handler handler) {
		this.handler = handler;
	}

	public final Object getPayload() {
		return payload;
	}

	protected final void setPayload(Object payload) {
		this.payload = payload;
	}

	public final Handler getUiHandler() {
		return uiHandler;
	}

	public final void setUiHandler(Handler handler) {
		this.uiHandler = handler;
	}

	public int getTimeout() {
		return timeout;
	}
	
	public static Future submit(Callable task) {
		if (executor == null) {
			LibraryLog.d(LOG_TAG, "Creating ExecutorService thread pool");
			// A cached pool starts a new thread when none is idle, so concurrent submissions do
			// not wait behind one another.
			executor = Executors.newCachedThreadPool();
		}
		LibraryLog.d(LOG_TAG, "executeCaller() - " + task.getClass().getName());
		return executor.submit(task);
	}
	
	public static JSONObject createErrorJson(ResponseStatus error) {
		JSONObject errorJson = new JSONObject();
		try {
			// Keys and types mirror populateResponse (boolean success, string message, int status
			// from error.code()), so ResponseStatus.fromCode can map the status back.
			errorJson.putOpt("success", false);
			errorJson.putOpt("message", "");
			errorJson.putOpt("status", error.code());
		} catch (JSONException e) {
			// Even on failure a JSONObject is returned, never null, possibly missing some keys.
			LibraryLog.e(LOG_TAG, "Not able to create error JSONObject");
			LibraryLog.ex(LOG_TAG, e);
		}
		return errorJson;
	}
	
    /**
     * Parse the JSONObject to populate the BaseResponse objects
     * @throws JSONException
     */
    protected static void populateResponse(JSONObject jsonObject, BaseResponse resp) throws JSONException {
        // getBoolean, getInt and getString throw JSONException when a key is absent, so every
        // response must carry all three.
        boolean success = jsonObject.getBoolean("success");
        resp.setSuccess(success);
        ResponseStatus responseStatus = ResponseStatus.fromCode(jsonObject.getInt("status"));
        resp.setResponseStatus(responseStatus);
        resp.setMessage(jsonObject.getString("message"));
    }
    
    /**
     * Parse the JSONObject to populate the Item Object
     * @throws JSONException
     */
    protected static ItemVo parseItem(JSONObject jsonObject) throws JSONException {
        ItemVo item = new ItemVo();
        item.setItemBucket(ItemBucket.fromValue(jsonObject.getString("itemBucket")));
        item.setItemId(jsonObject.getString("itemId"));
        item.setRawUpc(jsonObject.getString("rawUpc"));
        item.setDisplayUpc(jsonObject.getString("displayUpc"));
        item.setDescription(jsonObject.getString("description"));
        // priceDescription is the only optional string key; when it is absent the setter is not
        // called and the ItemVo keeps its default value.
        if (jsonObject.has("priceDescription")) {
        	item.setPriceDescription(jsonObject.getString("priceDescription"));
        }
        item.setFinalPrice(jsonObject.getString("finalPrice"));
        item.setNetPrice(jsonObject.getString("netPrice"));
        item.setRegularPrice(jsonObject.getString("regularPrice"));
        item.setTaxable(jsonObject.getBoolean("taxable"));
        item.setTax(jsonObject.getString("tax"));
        item.setAgeRestricted(jsonObject.getBoolean("ageRestricted"));
        // The key and setter both use the spelling targtedCouponSavings, and they must stay in
        // step with the server's JSON.
        item.setTargtedCouponSavings(jsonObject.getString("targtedCouponSavings"));
        item.setLinkedItemSavings(jsonObject.getString("linkedItemSavings"));
        item.setTotalSavings(jsonObject.getString("totalSavings"));
        item.setAggregateSavings(jsonObject.getString("aggregateSavings"));
        item.setHasBottleDeposit(jsonObject.getBoolean("hasBottleDeposit"));
        item.setBottleDeposit(jsonObject.getString("bottleDeposit"));
        item.setBottleDepositText(jsonObject.getString("bottleDepositText"));
        // org.json's getInt also accepts a numeric string, so "2" and 2 both yield 2.
        item.setNumItemsWithSameUpc(jsonObject.getInt("numItemsWithSameUpc"));
        item.setPlayMessageSound(jsonObject.getBoolean("playMessageSound"));
        
        // isNull is true both for a missing key and for JSON null, so itemMessage is optional and
        // maps either case to null.
        if (jsonObject.isNull("itemMessage")) {
            item.setItemMessage(null);
        } else {
        	item.setItemMessage(jsonObject.getString("itemMessage"));
        }
        //Create display items list
        
        List<DisplayItems> displayList = new ArrayList<DisplayItems>();
        // pricingDisplays is required; getJSONObject throws when it is missing or is not an
        // object.
        JSONObject displaysJSON = jsonObject.getJSONObject("pricingDisplays");
        
        // Only display1 through display4 are read, in that order; for example an object with
        // display1 and display3 yields a two-element list, and a display5 key would be ignored.
        for(int i = 1; i <= 4; i++){
	        if(displaysJSON.has("display" + i)){
	            JSONObject displayitem = displaysJSON.getJSONObject("display" + i);
	            DisplayItems displayItems = new DisplayItems();
	            displayItems.setValue(displayitem.getString("value"));
	            displayItems.setName(displayitem.getString("name"));
	            if(displayitem.has("color")){
	                displayItems.setColor(displayitem.getString("color"));
	            }else{
	                // A display without a color falls back to black, "#000000".
	                displayItems.setColor("#000000");
	            }
	            displayList.add(displayItems);
	        }
        }
        
        item.setDisplayItems(displayList);
        return item;
    }
}
