/*
 * Sends a login for the stored credential to the active server and parses the reply into a
 * StaticFlagResponse. execute submits a ServiceCallTask that calls getUrl and parseResult; parsing
 * fills only the common response fields.
 */
package com.dravitro.mcommerce.request;

import android.os.Handler;

import com.dravitro.mcommerce.model.StaticFlagResponse;
import com.dravitro.mobile.http.BaseTask;
import com.dravitro.mobile.http.ServiceCall;
import com.dravitro.mobile.http.ServiceCallTask;
import com.dravitro.mobile.util.LibraryLog;
import com.dravitro.mobile.util.SessionSettings;

import org.json.JSONObject;

public class LoginRequest extends BaseTask implements ServiceCall{

  private static final String logTag = LoginRequest.class.getSimpleName();

  public LoginRequest(Handler handler){
    setHandler(handler);
  }

  @Override
  public final String getUrl(){
    // Building the URL also switches this task to POST, so the method is chosen before the task
    // sends.
    this.usePost(true);

    StringBuilder url = new StringBuilder().append(SessionSettings.getInstance().getActiveServerAddress());
    // For example, credential 123 gives
    // .../login/locale/en_US/credential/123/v1?app_version=...&android_version=....
    url.append("/CCWebMobile/resources/login/locale/en_US/credential/"
               + SessionSettings.getInstance().getCredential());
    url.append("/v1?app_version=" + SessionSettings.getInstance().getClientAppVersion());
    url.append("&android_version=" + SessionSettings.getInstance().getAndroidRelease());
    return url.toString();
    
  }

  
  /**
   * The param argument is ignored; the login URL is built from session settings alone.
   */
  public final void execute(Object param, Handler handler){
    ServiceCallTask task = new ServiceCallTask(this);
      setPayload(null);
      setUiHandler(handler);

    BaseTask.submit(task);
  }

  private StaticFlagResponse parseLoginResponse(JSONObject jsonObj){

      StaticFlagResponse loginResponse = new StaticFlagResponse();
    try{
      // Any exception here is logged and the response is returned with whatever fields were set.
      populateResponse(jsonObj, loginResponse);

    }catch(Exception exception){
      LibraryLog.e(logTag, "Exception parsing LoginResponse JSON - "
          + exception.getMessage());
    }

    return loginResponse;
  }

  @Override
  public final Object parseResult(JSONObject jsonObj){
    return parseLoginResponse(jsonObj);
  }

}
