/*
 * Removes a scanned item from the cart on the active server and parses the reply into a
 * RemoveItemResponse. execute stores a BarcodeInfo payload, and the submitted ServiceCallTask
 * builds the URL from it and parses the reply. When the reply carries a backupVO and a secondary
 * server is configured, the backup JSON is stored in CartBackupRequest.backupJson, where
 * FailoverLoginCall later sends it.
 */
package com.dravitro.mcommerce.request;

import android.os.Handler;

import com.dravitro.mcommerce.model.ActionMediaRequest;
import com.dravitro.mcommerce.model.BarcodeInfo;
import com.dravitro.mcommerce.vo.RemoveItemResponse;
import com.dravitro.mobile.http.BaseTask;
import com.dravitro.mobile.http.ServiceCall;
import com.dravitro.mobile.http.ServiceCallTask;
import com.dravitro.mobile.util.LibraryLog;
import com.dravitro.mobile.util.SessionSettings;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveItemRequest extends BaseTask implements ServiceCall{

  private static final String logTag = RemoveItemRequest.class.getSimpleName();

  public RemoveItemRequest(Handler handler){
    setHandler(handler);
  }

  /**
   * The barcode is always sent URL-encoded as UTF-8 in the query; the raw value goes into the path
   * only when isAlphanumeric accepts it, otherwise the fixed segment NON_ALPHANUMERIC takes its
   * place.
   */
  @Override
  public final String getUrl(){
    String url = null;
    StringBuilder barcode = null;
    
    BarcodeInfo barcodeInfo = (BarcodeInfo)getPayload();
    try {
      // For example, a value of A B is encoded as A+B in the query parameter.
      barcode = new StringBuilder(URLEncoder.encode(barcodeInfo.getValue(), "UTF-8"));
      if(ActionMediaRequest.isAlphanumeric(barcodeInfo.getValue())){
        url = SessionSettings.getInstance().getActiveServerAddress() +
              "/CCWebMobile/resources/scanItem/barcode/" + barcodeInfo.getValue() +
              "/symbology/" + barcodeInfo.getSymbology() +
              "/scanAction/remove" + "/v2?barcode=" + barcode;
      }else{
        url = SessionSettings.getInstance().getActiveServerAddress() +
        "/CCWebMobile/resources/scanItem/barcode/NON_ALPHANUMERIC" + 
        "/symbology/" + barcodeInfo.getSymbology() +
        "/scanAction/remove" + "/v2?barcode=" + barcode;
      }
    } catch (Exception exception) {
      // On any exception the method returns null instead of a URL.
      exception.printStackTrace();
    }
    return url;
  }

  /**
   * Parsing stops at the first missing key, so a missing repeatScan or itemVo also skips the
   * backup update.
   */
  private RemoveItemResponse parseRemoveItemResponse(JSONObject jsonObj){

    RemoveItemResponse removeItemResponse = new RemoveItemResponse();
    try{
      //parsing item response
      populateResponse(jsonObj, removeItemResponse);

      //parsing repeat scan boolean
      removeItemResponse.setRepeatScan(jsonObj.getBoolean("repeatScan"));

      //parsing item vo object
      removeItemResponse.setItemVo(parseItem(jsonObj.getJSONObject("itemVo")));
      // The backup is kept only when the reply has it and a secondary server is configured;
      // otherwise the previously stored backup stays as it was.
      if (jsonObj.has("backupVO") && SessionSettings.getInstance().isSecondaryConfigured()) {
        JSONObject backupVOJson = jsonObj.getJSONObject("backupVO");
        CartBackupRequest.backupJson = backupVOJson.toString();
      }

    }catch(JSONException exception){
      exception.printStackTrace();
      LibraryLog.e(logTag, "Exception parsing LoginResponse JSON - "
          + exception.getMessage());
    }

    return removeItemResponse;
  }

  
  /**
   * The payload must be a BarcodeInfo, since getUrl casts it when the task runs.
   */
  public final void execute(Object param, Handler handler){
    ServiceCallTask task = new ServiceCallTask(this);
    setUiHandler(handler);

    setPayload(param);
    BaseTask.submit(task);
  }

  @Override
  public final Object parseResult(JSONObject jsonObj){
    return parseRemoveItemResponse(jsonObj);
  }

}
