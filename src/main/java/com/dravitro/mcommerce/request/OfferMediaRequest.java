/*
 * Requests one page of offer media and parses either of two reply shapes into a GetOffersInternal.
 * getUrl reads an OfferPageRequest payload and picks the server by trip state: the active server
 * during a trip, otherwise the media server with customer, store and app query parameters. For
 * next, previous and same pages the stored page token is used as the whole URL. Parsing chooses
 * the wrapped form when the reply has a customermedia object and the flat form otherwise; both
 * collect media entries and next/previous page links into the result.
 */
package com.dravitro.mcommerce.request;

import android.os.Handler;

import com.dravitro.mcommerce.model.GetOffersInternal;
import com.dravitro.mcommerce.model.OfferPageRequest;
import com.dravitro.mcommerce.model.TripState;
import com.dravitro.mcommerce.vo.OfferMedia;
import com.dravitro.mobile.enums.OfferPage;
import com.dravitro.mobile.enums.ResponseStatus;
import com.dravitro.mobile.http.BaseTask;
import com.dravitro.mobile.http.ServiceCall;
import com.dravitro.mobile.http.ServiceCallTask;
import com.dravitro.mobile.util.LibraryLog;
import com.dravitro.mobile.util.SessionSettings;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferMediaRequest extends BaseTask implements ServiceCall{

  private static final String logTag = OfferMediaRequest.class.getSimpleName();

  public OfferMediaRequest(Handler handler){
    setHandler(handler);
  }

  @Override
  public final String getUrl(){
    StringBuilder url = new StringBuilder();
    // The payload must be an OfferPageRequest set by execute; any other type fails the cast.
    OfferPageRequest request = (OfferPageRequest)this.getPayload();
    int pageSize = request.getPageSize();
    OfferPage page = request.getPage();
    
    // In a trip, offers come from the active server's browseMedia path; outside one, from the
    // media server.
    if(SessionSettings.getInstance().getState() == TripState.IN_TRIP){
      
      url.append(SessionSettings.getInstance().getActiveServerAddress());

      // A page size of 2048 with page NONE asks for a fixed first slice rather than the given
      // size.
      if(pageSize == 2048 && page == OfferPage.NONE){
        url.append("/CCWebMobile/resources/browseMedia");
       // Here count is always 20, whatever the payload's page size.
       url.append("/startIndex/1/count/20");
        url.append("/recordImpressions/true");
      }else if(page == OfferPage.FIRST){
        url.append("/CCWebMobile/resources/browseMedia");
        // For example, page FIRST with page size 10 gives
        // /startIndex/1/count/10/recordImpressions/true.
        url.append("/startIndex/1" + "/count/" + pageSize);
        url.append("/recordImpressions/true");
      }else if(page == OfferPage.NEXT || page == OfferPage.PREVIOUS || page == OfferPage.SAME){
        // The server prefix is cleared because the page token already holds a full address.
        url.delete(0, url.length());
        // If the page is none of the handled values, nothing is appended and the URL is just the
        // server address.
        url.append(request.getPageToken());
        url.append("/recordImpressions/true");
      }
    
    }else{
      
      url.append(SessionSettings.getInstance().getMediaServerAddress());

      // This branch sends no startIndex or count, unlike the FIRST page branch below.
      if(pageSize == 2048 && page == OfferPage.NONE){

        url.append("/mts/res/customer/");
        url.append(SessionSettings.getInstance().getCredential());
        url.append("/opco/" + SessionSettings.getInstance().getOpco());
        url.append("/media/?app=mod_" + SessionSettings.getInstance().getOpco() + "_psaout_and");
        url.append("&store=" + SessionSettings.getInstance().getPreferredStore());
        url.append("&longForm=false");
        url.append("&imageSize=size1");
        url.append("&credentialType="
                   + SessionSettings.getInstance().getCredentialType().name());
        url.append("&app_version=" + SessionSettings.getInstance().getClientAppVersion());
        url.append("&android_version=" + SessionSettings.getInstance().getAndroidRelease());
        
      }else if(page == OfferPage.FIRST){

        //First page
        url.append("/mts/res/customer/");
        url.append(SessionSettings.getInstance().getCredential());
        url.append("/opco/" + SessionSettings.getInstance().getOpco());
        url.append("/media/?app=mod_" + SessionSettings.getInstance().getOpco() + "_psaout_and");
        url.append("&store=" + SessionSettings.getInstance().getPreferredStore());
        url.append("&startIndex=1");
        // For example, page size 10 adds &startIndex=1&count=10 to the query.
        url.append("&count=" + pageSize);
        url.append("&longForm=false");
        url.append("&imageSize=size1");
        url.append("&credentialType="
                   + SessionSettings.getInstance().getCredentialType().name());
        url.append("&app_version=" + SessionSettings.getInstance().getClientAppVersion());
        url.append("&android_version=" + SessionSettings.getInstance().getAndroidRelease());
        
      }else if(page == OfferPage.NEXT || page == OfferPage.PREVIOUS || page == OfferPage.SAME){
        // Only the version parameters are appended, so the token is expected to already contain a
        // query string for the & to follow.
        url.delete(0, url.length());
        url.append(request.getPageToken());
        url.append("&app_version=" + SessionSettings.getInstance().getClientAppVersion());
        url.append("&android_version=" + SessionSettings.getInstance().getAndroidRelease());
        
      }

    }
    return url.toString();
  }

  
  /**
   * The payload is stored before the task is submitted because getUrl reads it when the task runs.
   */
  public final void execute(Object param, Handler handler){

    ServiceCallTask task = new ServiceCallTask(this);
    setPayload(param);
    setUiHandler(handler);
      BaseTask.submit(task);

  }

  /**
   * The presence of customermedia alone decides the format; the two parsers read different keys.
   */
  private GetOffersInternal parseOfferMedia(JSONObject jsonObj){
    GetOffersInternal getOffersInternal = new GetOffersInternal();

    if(jsonObj.has("customermedia")) {
      parseOfferMediaHeader(getOffersInternal, jsonObj);
    } else {
    	parseOfferMediaBody(getOffersInternal, jsonObj);
    }

    return getOffersInternal;
  }

  /**
   * A JSONException is logged and stops parsing at that point, so later fields such as the page
   * links or success flag stay unset.
   */
  private void parseOfferMediaHeader(GetOffersInternal getOffersInternal, JSONObject jsonObj) {
      try {
          JSONObject customerMedia = jsonObj.getJSONObject("customermedia");

          getOffersInternal.setWeekending(customerMedia.getString("weekending"));

          JSONObject customer = customerMedia.getJSONObject("customer");
          getOffersInternal.setCustomerId(customer.getString("id"));

          JSONArray mediaArray = customerMedia.getJSONArray("media");

          List<OfferMedia> offerMediaObjects = new ArrayList<OfferMedia>();

          for (int i = 0; i < mediaArray.length(); i++) {
              OfferMedia offerMediaObject = new OfferMedia();

              // In this format each media entry gives only an id and an image URL, with no
              // description.
              offerMediaObject.setOfferId(mediaArray.getJSONObject(i).getString("id"));

              offerMediaObject.setOfferImageUrl(mediaArray.getJSONObject(i).getString("img"));

              offerMediaObjects.add(offerMediaObject);

          }

          getOffersInternal.setOfferMedia(offerMediaObjects);

          // Links are optional; without them no next or previous page key is set.
          if (customerMedia.has("links")) {
              JSONArray linksArray = customerMedia.getJSONArray("links");
              parseNextPrevLinks(getOffersInternal, linksArray);
          }

          JSONObject status = customerMedia.getJSONObject("status");

          // Success fields are set only when httpcode is 200; otherwise they keep their defaults.
          if (status.getInt("httpcode") == HttpURLConnection.HTTP_OK) {
          getOffersInternal.setSuccess(true);
          getOffersInternal.setResponseStatus(ResponseStatus.SUCCESS);
          getOffersInternal.setMessage("");
          }


      } catch (JSONException exception) {
          exception.printStackTrace();
          LibraryLog.e(logTag, "Exception parsing GetOffersAgent JSON - "
                  + exception.getMessage());
    }
  }

  /**
   * Reads the flat reply format; a JSONException is logged and leaves later fields unset.
   */
  private void parseOfferMediaBody(GetOffersInternal getOffersInternal, JSONObject jsonObj) {

    try{

    // The common fields set here are overwritten by the explicit success, status and message reads
    // at the end.
    populateResponse(jsonObj, getOffersInternal);

      JSONArray mediaArray = jsonObj.getJSONArray("media");

      List<OfferMedia> offerMediaObjects = new ArrayList<OfferMedia>();

      for (int i = 0; i < mediaArray.length(); i++) {
        OfferMedia offerMediaObject = new OfferMedia();

          // Each entry must have description, id and img; a missing key ends parsing of the whole
          // reply.
          offerMediaObject.setOfferDescription(mediaArray.getJSONObject(i).getString("description"));

          offerMediaObject.setOfferId(mediaArray.getJSONObject(i).getString("id"));

          offerMediaObject.setOfferImageUrl(mediaArray.getJSONObject(i).getString("img"));

          offerMediaObjects.add(offerMediaObject);

        }

      getOffersInternal.setOfferMedia(offerMediaObjects);

      // Without a links array, no page keys are set.
      if (jsonObj.has("links")) {
      JSONArray linksArray = jsonObj.getJSONArray("links");
      parseNextPrevLinksShort(getOffersInternal,linksArray);
      }

      getOffersInternal.setSuccess(jsonObj.getBoolean("success"));
      getOffersInternal.setResponseStatus(ResponseStatus.fromCode(jsonObj.getInt("status")));
      getOffersInternal.setMessage(jsonObj.getString("message"));



    }catch(JSONException exception){
      exception.printStackTrace();
      LibraryLog.e(logTag, "Exception parsing GetOffersAgent JSON - "
          + exception.getMessage());
    }
  }

  /**
   * Matches the full rel URIs of the wrapped format and reads the href key; other rel values are
   * ignored and a repeated rel overwrites the earlier key.
   */
  private static void parseNextPrevLinks(GetOffersInternal getOffersInternal, JSONArray linksArray) throws JSONException {
      for (int i = 0; i < linksArray.length(); i++) {
          JSONObject obj = linksArray.getJSONObject(i);

          String rel = obj.getString("rel");

          if (rel.equals("http://mts.modivmedia.net/rels/nextSet")) {
              String href = obj.getString("href");
              getOffersInternal.setNextPageKey(href);
          } else if (rel.equals("http://mts.modivmedia.net/rels/previousSet")) {
              String href = obj.getString("href");
              getOffersInternal.setPreviousPageKey(href);

          }

      }
  }

  /**
   * Matches the short rel names nextSet and previousSet and reads the key hRef, spelled
   * differently from the wrapped format's href.
   */
  private static void parseNextPrevLinksShort(GetOffersInternal getOffersInternal, JSONArray linksArray) throws JSONException {
    for (int i = 0; i < linksArray.length(); i++) {
      JSONObject obj = linksArray.getJSONObject(i);

      String rel = obj.getString("rel");

      if (rel.equals("nextSet")) {
        String href = obj.getString("hRef");
        getOffersInternal.setNextPageKey(href);
      } else if (rel.equals("previousSet")) {
        String href = obj.getString("hRef");
        getOffersInternal.setPreviousPageKey(href);

        }

    }
  }

  @Override
  public final Object parseResult(JSONObject jsonObj){
    return parseOfferMedia(jsonObj);
  }

}
