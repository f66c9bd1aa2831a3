/*
 * Fetches a JSON list of supported scanner builds and models and turns it into a
 * BuildModelResponse. load sets the UI handler and the payload, then submits a ServiceCallTask
 * that wraps this object. getUrl reads that payload as a ProxyFlag to choose between a proxy path
 * on the active server and a fixed direct host. parseResult hands the returned JSON to
 * parseCheckResponse.
 */
package com.dravitro.scanner.check;

import android.os.Handler;
import android.util.Log;

import com.dravitro.mobile.http.BaseTask;
import com.dravitro.mobile.http.ServiceCall;
import com.dravitro.mobile.http.ServiceCallTask;
import com.dravitro.mobile.util.LibraryLog;
import com.dravitro.mobile.util.SessionSettings;
import com.dravitro.scanner.config.BuildModelResponse;
import com.dravitro.scanner.config.ProxyFlag;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the lists of supported scanner builds and models.
 */
public class ScannerCheckTask extends BaseTask implements ServiceCall {
    private static final String LOG_TAG = ScannerCheckTask.class.getSimpleName();

    public ScannerCheckTask(final Handler uiHandler) {
        this.setHandler(uiHandler);
    }

    @Override
    public final int getTimeout() {
        //timeout is in milliseconds
        return 3000;
    }

    @Override
    public final String getUrl() {
        StringBuilder result = new StringBuilder();
        // The payload must be a ProxyFlag set before the URL is built. Any other type throws
        // ClassCastException here, and a null payload throws NullPointerException on the next
        // line.
        ProxyFlag flag = (ProxyFlag) getPayload();
        if (flag.isProxyEnabled()) {
            result.append(SessionSettings.getInstance().getActiveServerAddress()).
                    append("/CCWebMobile/proxy/shopper/android_scanner.json");
        } else {
            result.append("https://scanner-config.example").
                    append("/shopper/android_scanner.json");
        }
        Log.i(LOG_TAG, result.toString());

        return result.toString();
    }

    /**
     * Success means at least one of the two keys was present, not that any list was filled. For
     * example, {"build":[],"model":["A"]} yields success true, builds left null and models ["A"].
     */
    private static BuildModelResponse parseCheckResponse(JSONObject jsonObject) {
        Log.i(LOG_TAG, jsonObject.toString());
        BuildModelResponse result = new BuildModelResponse();
        try {
            // set success to false - it will be set to true if any of the checks pass
            result.setSuccess(false);

            if (jsonObject.has("build")) {
                result.setSuccess(true);
                JSONArray buildJsonArray = jsonObject.getJSONArray("build");
                // An empty array leaves the list null rather than empty, so callers must check for
                // null.
                if (buildJsonArray.length() > 0) {
                    List builds = new ArrayList();
                    for (int i = 0; i < buildJsonArray.length(); i++) {
                        builds.add(buildJsonArray.getString(i));
                    }
                    result.setBuilds(builds);
                }
            }

            if (jsonObject.has("model")) {
                result.setSuccess(true);
                JSONArray modelArray = jsonObject.getJSONArray("model");
                if (modelArray.length() > 0) {
                    List models = new ArrayList();
                    for (int i = 0; i < modelArray.length(); i++) {
                        models.add(modelArray.getString(i));
                    }
                    result.setModels(models);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LibraryLog.e(LOG_TAG, "Exception parsing Moto Scanner check JSON - " + e.getMessage());
            // Builds already stored are kept when a later step fails, for example when "model" is
            // not an array, even though success is reset to false.
            result.setSuccess(false);
        }
        return result;
    }

    @Override
    public final Object parseResult(final JSONObject jsonObject) {
        BuildModelResponse result = parseCheckResponse(jsonObject);

        return result;
    }

    /**
     * The handler and payload are stored before submit so the submitted task can read both.
     */
    public final void load(final Object modelObject, final Handler uiHandler) {
        ServiceCallTask task = new ServiceCallTask(this);
        this.setUiHandler(uiHandler);
        this.setPayload(modelObject);
        BaseTask.submit(task);
    }
}
