/*
 * Sends a failover login to the server returned by getOtherServerAddress and turns the JSON reply
 * into an EmptyResponse. requestFailoverLogin builds the POST, attaches the shared cart backup
 * from CartBackupRequest.backupJson as a header, reads the whole body and parses it. Any failure
 * up to parsing is replaced by an error JSON, so parsing always gets an object to read. The parsed
 * result is both posted to CartBackupRequest.resultHandler, when one is set, and returned to the
 * caller of call().
 */
package com.dravitro.mcommerce.request;

import android.os.Message;

import com.dravitro.mcommerce.model.EmptyResponse;
import com.dravitro.mobile.enums.ResponseStatus;
import com.dravitro.mobile.http.BaseTask;
import com.dravitro.mobile.http.HttpClientFactory;
import com.dravitro.mobile.util.LibraryLog;
import com.dravitro.mobile.util.SessionSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a failover login to the server from getOtherServerAddress, carrying the cart backup held
 * in CartBackupRequest.backupJson as a header. The result goes both to the caller and to
 * CartBackupRequest.resultHandler.
 */
public final class FailoverLoginCall implements Callable{

  /**
   * The class is final, so a protected constructor limits construction to this package.
   */
  protected FailoverLoginCall(){

  }

  /**
   * Runs the whole request on the calling thread; it does no threading of its own.
   */
  @Override
  public final Object call(){
    return requestFailoverLogin();
  }

  /**
   * Every resource is declared null up front so the finally block can release only what was
   * actually created before a failure.
   */
  private EmptyResponse requestFailoverLogin(){
    BufferedReader reader = null;
    JSONObject jsonResult = null;
    InputStream stream = null;
    HttpEntity entity = null;
    HttpRequestBase request = null;
    DefaultHttpClient client = null;
    EmptyResponse result = null;
    try{
      String url;
      url = SessionSettings.getInstance().getOtherServerAddress();
      // For example, with credential 123 the path ends in
      // /failoverLogin/locale/en_US/credential/123/v1.
      url = url + "/CCWebMobile/resources/failoverLogin/locale/en_US/credential/";
      url = url + SessionSettings.getInstance().getCredential() + "/v1";

      LibraryLog.d(CartBackupRequest.logTag, "Service request: " + url);
      URI uri = new URI(url);
      request = new HttpPost();
      request.setURI(uri);
    
      request.addHeader("deviceId", SessionSettings.getInstance().getMacAddress());
      request.addHeader("deviceType", "3");
      request.addHeader("track", "TRACK_KEY_PLACEHOLDER");
      request.addHeader("version", "1.54.40");
      request.addHeader("accept", "application/json");
      // The backup header carries whatever JSON the last remove or retain-cart parse stored; it is
      // read at send time, so the newest stored backup is used.
      request.addHeader("backup", CartBackupRequest.backupJson);

      // The pin header is added only for a non-null, non-empty pin.
      String pin = SessionSettings.getInstance().getPin();
      if(pin != null && !"".equals(pin)){
        request.addHeader("pin", pin);
      }


      // The timeout is 120 * 1000 = 120000 ms, i.e. two minutes.
      client = HttpClientFactory.createClient(120 * 1000);
      HttpResponse response = client.execute(request, SessionSettings.getInstance().getHttpContext());            
      entity = response.getEntity();
      stream = entity.getContent();
      reader = new BufferedReader(new InputStreamReader(stream));
      String line;
      StringBuilder builder = new StringBuilder();
      // readLine drops line breaks, so a multi-line body is joined into one string before JSON
      // parsing.
      while ((line = reader.readLine()) != null){
        builder.append(line);
      }
      LibraryLog.d(CartBackupRequest.logTag, "Service response: " + builder);
      jsonResult = new JSONObject(builder.toString());

    } catch (Exception exception) {
      LibraryLog.e(CartBackupRequest.logTag, "call(): " + exception.getClass() + " thrown "+ exception.getMessage());
      LibraryLog.ex(CartBackupRequest.logTag, exception);
      // Any exception, including a non-JSON body, is turned into an error JSON so the parse step
      // below still runs.
      jsonResult = BaseTask.createErrorJson(ResponseStatus.INVALID_WEBSERVICE_CALLER_IMPLEMENTATION);

    } finally {

      // Each cleanup step has its own try so that one failing close does not skip the later ones.
      try {
        if (stream != null){
          stream.close();
        }
      } catch (IOException ioexception) {
        LibraryLog.e(CartBackupRequest.logTag, "Not able to close the stream from HTTP Client");
        LibraryLog.ex(CartBackupRequest.logTag, ioexception);
      }

      try  {
        if (reader != null){
          reader.close();
        }
      } catch (IOException ioexception) {
        LibraryLog.e(CartBackupRequest.logTag, "Not able to close the stream from HTTP Client");
        LibraryLog.ex(CartBackupRequest.logTag, ioexception);
      }

      try {
        if (entity != null) {
          entity.consumeContent();
        }
      } catch (IOException ioexception) {
        LibraryLog.e(CartBackupRequest.logTag, "Not able to consume content of response");
        LibraryLog.ex(CartBackupRequest.logTag, ioexception);
      }

      // Aborting and shutting down the connection manager releases the connection even when the
      // body was not fully read.
      if (request != null) {
        request.abort();
      }

      if (client != null) {
        ClientConnectionManager conn = client.getConnectionManager();
        conn.closeExpiredConnections();
        conn.shutdown();
      }

    }

    // If parsing throws, result stays null and null is what gets posted and returned.
    try {
      result = parseLoginResult(jsonResult);
    } catch (Exception exception) {
      LibraryLog.e(CartBackupRequest.logTag, "handleResult caused parsing exception");
      LibraryLog.ex(CartBackupRequest.logTag, exception);
    }
    
    // The handler is notified before returning, so it receives the same object the caller gets.
    if (null != CartBackupRequest.resultHandler) {
       Message message = new Message();
       message.obj = result;
       CartBackupRequest.resultHandler.sendMessage(message);
    }
    
    return result;

  }

  /**
   * Fields are read in order; a missing key stops at that field, leaving the earlier ones set and
   * the rest at their defaults.
   */
  private static EmptyResponse parseLoginResult(JSONObject jsonObj){
    EmptyResponse emptyResponse = new EmptyResponse();
    try{
      emptyResponse.setMessage(jsonObj.getString("message"));
      emptyResponse.setResponseStatus(ResponseStatus.fromCode(jsonObj.getInt("status")));
      emptyResponse.setSuccess(jsonObj.getBoolean("success"));
    }catch(JSONException exception){
      exception.printStackTrace();
    }
    return emptyResponse;
  }

}
