package com.dravitro.mobile.http;

import android.os.Handler;

import org.json.JSONObject;

/**
 * 
 * Defines the interface methods URL, handlers, and a method converting
 * the JSON response to a result object.
 * 
 */
public interface ServiceCall {

    /**
     * URL used to call the REST server
     * @return URL string
     */
    String getUrl();

    /**
     * This method will be called after the call to the REST server
     * @param jsonObject parameter needs to be parsed to the object that
     * will be returned from this call.
     * @return object containing the results of the parsed JSON
     */
    Object parseResult(final JSONObject jsonObject);

    /**
     * Handler to be executed after receiving result from REST service
     * @return Handler
     */
    Handler getHandler();

    /**
     * ui handler to be executed after processing
     * @return Handler
     */
    Handler getUiHandler();

    /**
     * Determine if the call is sent as POST.
     * @return flag to indicate whether the call to the REST server is a POST.
     * If so the executeRequest() method will use a Post instead of a Get.
     */
    boolean isPost();
    
    /**
     * Returns the timeout used when creating the HTTP client.
     * @return timeout passed to the HTTP client.
     */
    int getTimeout();
}
