/*
 * Tells the active server whether to resume the trip's cart and parses the reply into a
 * RetainShoppingCartResponse. execute stores a BooleanFlag payload, and the submitted
 * ServiceCallTask calls getUrl and parseResult. A backupVO in the reply is stored in
 * CartBackupRequest.backupJson when a secondary server is configured, and the request gets a
 * two-minute timeout.
 */
package com.dravitro.mcommerce.request;

import android.os.Handler;

import com.dravitro.mcommerce.model.BooleanFlag;
import com.dravitro.mcommerce.vo.RetainShoppingCartResponse;
import com.dravitro.mobile.http.BaseTask;
import com.dravitro.mobile.http.ServiceCall;
import com.dravitro.mobile.http.ServiceCallTask;
import com.dravitro.mobile.util.LibraryLog;
import com.dravitro.mobile.util.SessionSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class RetainCartRequest extends BaseTask implements ServiceCall{

  private static final String logTag = RetainCartRequest.class.getSimpleName();

  public RetainCartRequest(Handler handler){
    setHandler(handler);
  }

  @Override
  public final String getUrl(){
    String url = "";

    // The payload must be a BooleanFlag; its getEnabled value is appended as the last path
    // segment, for example .../resumeTrip/resume/true.
    BooleanFlag booleanFlag = (BooleanFlag)this.getPayload();

    url = SessionSettings.getInstance().getActiveServerAddress() +
          "/CCWebMobile/resources/resumeTrip/resume/" + booleanFlag.getEnabled();

    return url;
  }

  private RetainShoppingCartResponse parseRetainCartResponse(JSONObject jsonObj){
      RetainShoppingCartResponse retainShoppingCartResponse = new RetainShoppingCartResponse();
    try{
      populateResponse(jsonObj, retainShoppingCartResponse);
      
      // The shared backup is replaced only when both the key is present and a secondary server is
      // configured.
      if (jsonObj.has("backupVO") && SessionSettings.getInstance().isSecondaryConfigured()) {
        JSONObject backupVOJson = jsonObj.getJSONObject("backupVO");
        CartBackupRequest.backupJson = backupVOJson.toString();
      }

    }catch(JSONException exception){
      exception.printStackTrace();
      LibraryLog.e(logTag, "Exception parsing LoginResponse JSON - "
          + exception.getMessage());
    }

    return retainShoppingCartResponse;
  }

  
  public final void execute(Object param, Handler handler){
    ServiceCallTask task = new ServiceCallTask(this);
    setUiHandler(handler);
    setPayload(param);
    BaseTask.submit(task);
  }

  @Override
  public final Object parseResult(JSONObject jsonObj){
    return parseRetainCartResponse(jsonObj);
  }

  /**
   * 120 * 1000 = 120000 ms, i.e. two minutes for this call.
   */
  @Override
  public final int getTimeout(){
    return 120*1000;
  }
}
