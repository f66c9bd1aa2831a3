package com.dravitro.mcommerce;

import android.os.Handler;
import android.os.Message;

import com.dravitro.mcommerce.model.ActionMediaRequest;
import com.dravitro.mcommerce.model.GetOffersInternal;
import com.dravitro.mcommerce.model.MediaType;
import com.dravitro.mcommerce.model.OfferPageRequest;
import com.dravitro.mcommerce.model.OffersMode;
import com.dravitro.mcommerce.model.TripState;
import com.dravitro.mcommerce.request.FetchMediaRequest;
import com.dravitro.mcommerce.request.OfferMediaRequest;
import com.dravitro.mcommerce.vo.ActionBasedMediaResponse;
import com.dravitro.mcommerce.vo.GetOffersResponse;
import com.dravitro.mobile.CatalinaMobile;
import com.dravitro.mobile.enums.OfferPage;
import com.dravitro.mobile.enums.ResponseStatus;
import com.dravitro.mobile.result.ServiceResult;
import com.dravitro.mobile.util.AuthTokens;
import com.dravitro.mobile.util.CallbackSender;
import com.dravitro.mobile.util.LibraryLog;
import com.dravitro.mobile.util.SessionSettings;

import java.util.Properties;

/**
 * Singleton front for offer paging and action based media. It also acts as the Handler.Callback
 * for its own requests and relays each result to the caller's handler.
 */
public class MobileCommerceMedia implements Handler.Callback
{
    private static final String LOG_TAG = MobileCommerceMedia.class.getSimpleName();

    /**
     * Created eagerly when the class loads; getInstance builds a new one only after shutDown.
     */
    private static MobileCommerceMedia instance = new MobileCommerceMedia();
    /**
     * Paging state kept between calls: the current, next and previous page keys, and the page size
     * of the last fetch.
     */
    private AuthTokens paginator = new AuthTokens();
    
    //params keys
    public static final String UPC = "upc";
    
    private MobileCommerceMedia()
    {
    	
    }

	/**
	 * After shutDown this returns a new instance with an empty paginator. References obtained
	 * earlier still point at the old instance and its keys.
	 */
	public static MobileCommerceMedia getInstance()
    {
        if (null == instance)
        {
            instance = new MobileCommerceMedia();
        }
        return instance;
    }

    /**
     * Only drops the static reference. Requests already sent still report back to the old
     * instance.
     */
    public void shutDown()
    {
        instance = null;
    }
    
    /*
     * token methods to control pages of offers 
     */
    /**
     * allow a request for all offers from the server
     * @param handler - handler for call back
     */
    public void getAllOffers(Handler handler)
    {   
        LibraryLog.d(LOG_TAG, "getAllOffers entry");
        
        if(!CatalinaMobile.getInstance().isLibraryLoaded())
        {
            CallbackSender.sendLibraryNotLoaded(handler, new GetOffersResponse());
            return;
        }
        // In ALL_OFFERS mode the next, previous and current page calls answer with an invalid
        // sequence message until getFirstPageOffers switches to PAGINATION.
        SessionSettings.getInstance().setOffersMode(OffersMode.ALL_OFFERS);
        // A single request with page size 2048 and no page token.
        fetchOffers(OfferPage.NONE, 2048, handler);
    }
    
    /**
     * set the offers mode to pagination and request for first page of offers
     * @param pageSize - total number of records per page
     * @param handler - handler for call back
     */
    public void getFirstPageOffers(int pageSize, Handler handler)
    {   
        LibraryLog.d(LOG_TAG, "getFirstPageOffers entry");
        
        if(!CatalinaMobile.getInstance().isLibraryLoaded())
        {
            CallbackSender.sendLibraryNotLoaded(handler, new GetOffersResponse());
            return;
        }
        // Clear the keys first so a new paging run never follows keys left from an earlier run.
        this.paginator.clear();
        SessionSettings.getInstance().setOffersMode(OffersMode.PAGINATION);
        fetchOffers(OfferPage.FIRST, pageSize, handler);
    }
    
    /**
     * request for next page of offers
     * if the offers mode is not pagination, error message will be displayed in GetOffersResponse thru handler
     * @param handler - handler for call back
     */
    public void getNextPageOffers(Handler handler)
    {   
        LibraryLog.d(LOG_TAG, "getNextPageOffers entry");
        
        if(!CatalinaMobile.getInstance().isLibraryLoaded())
        {
            CallbackSender.sendLibraryNotLoaded(handler, new GetOffersResponse());
            return;
        }
        
        if(SessionSettings.getInstance().getOffersMode()!=OffersMode.PAGINATION)
        {
           CallbackSender.sendInvalidSequence(handler, new GetOffersResponse());
           return;
        }
        // A next page exists only while a next page key is stored. The page size is reused from
        // the last fetch.
        if(paginator.hasNextPage())
        {        
            fetchOffers(OfferPage.NEXT, paginator.getPageSize(), handler);   
        }
        else
        {
            GetOffersResponse response = new GetOffersResponse();
            response.setSuccess(false);
            response.setResponseStatus(ResponseStatus.MEDIA_IS_NOT_AVAILABLE);
            response.setMessage("Next page not available");
            CallbackSender.sendCallbackMessage(handler, response);
        }
    }
    
    /**
     * request for previous page of offers
     * if the offers mode is not pagination, error message will be displayed in GetOffersResponse thru handler
     * @param handler - handler for call back
     */
    public void getPreviousPageOffers(Handler handler)
    {   
        LibraryLog.d(LOG_TAG, "getPreviousPageOffers entry");
        
        if(!CatalinaMobile.getInstance().isLibraryLoaded())
        {
            CallbackSender.sendLibraryNotLoaded(handler, new GetOffersResponse());
            return;
        }
        
        if(SessionSettings.getInstance().getOffersMode()!=OffersMode.PAGINATION)
        {
           CallbackSender.sendInvalidSequence(handler, new GetOffersResponse());
           return;
        }
        // A previous page exists only while a previous page key is stored. The page size comes
        // from the last fetch.
        if(paginator.hasPreviousPage())
        {
            fetchOffers(OfferPage.PREVIOUS, paginator.getPageSize(), handler);
        }
        else
        {
            GetOffersResponse response = new GetOffersResponse();
            response.setSuccess(false);
            response.setMessage("Previous page not available");
            response.setResponseStatus(ResponseStatus.MEDIA_IS_NOT_AVAILABLE);
            CallbackSender.sendCallbackMessage(handler, response);
        }
    }
    
    /**
     * request for current page of offers
     * if the offers mode is not pagination, error message will be displayed in GetOffersResponse thru handler
     * @param handler - handler for call back
     */
    public void getCurrentPageOffers(Handler handler)
    {   
        LibraryLog.d(LOG_TAG, "getCurrentPageOffers entry");
        
        if(!CatalinaMobile.getInstance().isLibraryLoaded())
        {          
            CallbackSender.sendLibraryNotLoaded(handler, new GetOffersResponse());
            return;
        }
        
        if(SessionSettings.getInstance().getOffersMode()!=OffersMode.PAGINATION)
        {
           CallbackSender.sendInvalidSequence(handler, new GetOffersResponse());
           return;
        }
        // The current page is set only by a successful response, so the current page is unavailable until a
        // first page has arrived.
        if(paginator.getCurrentPage()!=null)
        {
            fetchOffers(OfferPage.SAME, paginator.getPageSize(), handler);
        }
        else
        {
            GetOffersResponse response = new GetOffersResponse();
            response.setSuccess(false);
            response.setMessage("Current page not available");
            response.setResponseStatus(ResponseStatus.MEDIA_IS_NOT_AVAILABLE);
            CallbackSender.sendCallbackMessage(handler, response);
        }
    }
    
     private void fetchOffers(OfferPage tokenType,int pageSize, Handler handler)
    {
        LibraryLog.d(LOG_TAG, "offers entry");
        
        // Repeated here because fetchOffers can also be reached through the paging calls.
        if(!CatalinaMobile.getInstance().isLibraryLoaded())
        {
            CallbackSender.sendLibraryNotLoaded(handler, new GetOffersResponse());
            return;
        }       

        // Stored before the request is sent, so the follow-up page calls reuse this size even if
        // this request fails.
        paginator.setPageSize(pageSize);
        
        OfferPageRequest request = new OfferPageRequest();
       
        request.setPageSize(pageSize);
        request.setPage(tokenType);
        
        // FIRST and NONE send no page token; the other pages send the key stored for that
        // direction.
        if(tokenType==OfferPage.SAME)
        {
            request.setPageToken(paginator.getCurrentPage());
        }
        else if(tokenType==OfferPage.NEXT)
        {
            request.setPageToken(paginator.getNextPage());
        }
        else if(tokenType==OfferPage.PREVIOUS)
        {
            request.setPageToken(paginator.getPreviousPage());
        }
             
        // new Handler(this) binds to the calling thread's Looper, so results reach handleMessage
        // on that thread. Calling this from a thread without a Looper throws.
        OfferMediaRequest offerRequest = new OfferMediaRequest(new Handler(this));
        offerRequest.execute(request, handler);
    }
     
    
    /**
     * check whether a next page of offers is available
     * @return true - if next page is available
     *         false - if next page is not available
     */
    public boolean isNextPageAvailable()
    {   
        // Reflects only the keys from the last successful response. There is no library or mode
        // check here.
        LibraryLog.d(LOG_TAG, "isNextPageAvailable entry");
        if(paginator.hasNextPage())
        {       
            return true;
        }
        return false;
    }
    
    /**
     * check whether a previous page of offers is available
     * @return true - if previous page is available
     *         false - if previous page is not available
     */
    public boolean isPreviousPageAvailable()
    {   
        
        LibraryLog.d(LOG_TAG, "isPreviousPageAvailable entry");
        
        // True only while a previous page key from the last successful response is stored.
        if(paginator.hasPreviousPage())
        {       
            return true;
        }
        return false;
    }
    
    /*
     * RTO methods
     */
    public void getActionBasedMedia(Properties params, Handler handler)
    {
        LibraryLog.d(LOG_TAG, "getActionBasedMedia entry");
        
        if(!CatalinaMobile.getInstance().isLibraryLoaded())
        {
            CallbackSender.sendLibraryNotLoaded(handler, new ActionBasedMediaResponse());
            return;
        }
        
        // Media is requested only while the trip state is IN_TRIP.
        if(SessionSettings.getInstance().getState()!=TripState.IN_TRIP)
        {
           CallbackSender.sendInvalidSequence(handler, new ActionBasedMediaResponse());
           return;
        }
        ActionMediaRequest request = new ActionMediaRequest();
        
        // A pending initial media request gives INITIAL_MEDIA even when a upc is passed. Otherwise any non-null
        // upc gives ITEM_MEDIA, even an empty one. Null params or a missing upc give IDLE_MEDIA.
        if (SessionSettings.getInstance().isInitialMediaPending())
        {
            request.setMediaType(MediaType.INITIAL_MEDIA);
        }
        else if ((params != null) && (null != params.getProperty(UPC)))
        {
            request.setMediaType(MediaType.ITEM_MEDIA);
            request.setUpc(params.getProperty(UPC));
        }
        else
        {
            request.setMediaType(MediaType.IDLE_MEDIA);
        }
        
        FetchMediaRequest mediaRequest = new FetchMediaRequest(new Handler(this));
        mediaRequest.execute(request, handler);
    }
    
    /**
     * Returns true only when a successful result was relayed. A null message or obj, an unknown
     * payload, or a failed result returns false.
     */
    public boolean handleMessage(Message msg)
    {
        if (null == msg || null == msg.obj)
        {
            return false;
        }

        if (msg.obj instanceof ServiceResult)
        {
            ServiceResult serviceResult = (ServiceResult) msg.obj;

            if (serviceResult.getPayload() instanceof GetOffersInternal)
            {
                LibraryLog.d(LOG_TAG, "Received message - GetOffersInternal");
                GetOffersInternal result = (GetOffersInternal) serviceResult.getPayload();
                // On failure the stored keys are left unchanged, so the paging calls still work
                // from the last good page.
                if (!result.isSuccess())
                {
                    GetOffersResponse response = new GetOffersResponse();
                    response.setMessage(result.getMessage());
                    response.setResponseStatus(result.getResponseStatus());
                    response.setSuccess(result.isSuccess());
                    CallbackSender.sendCallbackMessage(serviceResult.getHandler(), response);
                    return false;
                }
                // Every key is overwritten, including with null, so a missing key turns off that
                // direction. The current page key comes from the ServiceResult message, not from
                // the payload.
                paginator.setCurrentPage(serviceResult.getMessage());
                paginator.setNextPage(result.getNextPageKey());
                paginator.setPreviousPage(result.getPreviousPageKey());

                GetOffersResponse getOffersResponse = new GetOffersResponse();
                // Each has-page flag stays false when its key is null.
                if (null != result.getNextPageKey())
                {
                    getOffersResponse.setHasNextPage(true);
                }
                if (null != result.getPreviousPageKey())
                {
                    getOffersResponse.setHasPreviousPage(true);
                }
                getOffersResponse.setCustomerId(result.getCustomerId());
                getOffersResponse.setOfferMedia(result.getOfferMedia());
                getOffersResponse.setWeekeding(result.getWeekending());
                getOffersResponse.setMessage(result.getMessage());
                getOffersResponse.setResponseStatus(result.getResponseStatus());
                getOffersResponse.setSuccess(result.isSuccess());
                
                CallbackSender.sendCallbackMessage(serviceResult.getHandler(), getOffersResponse);
                return true;
            }
            else if (serviceResult.getPayload() instanceof ActionBasedMediaResponse)
            {
                LibraryLog.d(LOG_TAG, "Received message - GetRTOResponse");
                ActionBasedMediaResponse response = (ActionBasedMediaResponse) serviceResult.getPayload();
                LibraryLog.d(LOG_TAG, "ActionBasedMedia success = " + response.isSuccess());
                // Both branches relay the same unchanged response; only the return value differs.
                if (response.isSuccess())
                {
                    CallbackSender.sendCallbackMessage(serviceResult.getHandler(), response);
                    return true;
                }
                else
                {
                    CallbackSender.sendCallbackMessage(serviceResult.getHandler(), response);
                    return false;
                }
            }
        }
        return false;
    }
}
