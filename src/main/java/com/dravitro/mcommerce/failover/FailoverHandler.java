/*
 * Steers a failed server call through retries and, once they run out, a failover. decideFailover
 * receives each failed result and either counts a retry, resends a request itself, or calls
 * startFailover. startFailover saves the result and the caller's handler in static fields and
 * sends a status request marked for the other server. The reply to that request, and to the cart
 * backup it may start, comes back to handleMessage, which logs in or checks out again, or marks
 * the saved payload and returns it. The retry counters live here, in StartTripRequest and in
 * FailoverScheduler, and are cleared together when a failover ends.
 */
package com.dravitro.mcommerce.failover;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dravitro.mcommerce.model.EmptyResponse;
import com.dravitro.mcommerce.model.MediaDetailsResponse;
import com.dravitro.mcommerce.model.StaticFlagResponse;
import com.dravitro.mcommerce.model.ToggleState;
import com.dravitro.mcommerce.model.StatusFlagResponse;
import com.dravitro.mcommerce.model.OfferDetailsResponse;
import com.dravitro.mcommerce.model.CountResponse;
import com.dravitro.mcommerce.request.CartBackupRequest;
import com.dravitro.mcommerce.request.LoginRequest;
import com.dravitro.mcommerce.request.StartTripRequest;
import com.dravitro.mcommerce.request.CheckoutRequest;
import com.dravitro.mcommerce.request.ServiceRequestBase;
import com.dravitro.mcommerce.request.TripStatusRequest;
import com.dravitro.mcommerce.model.TripState;
import com.dravitro.mcommerce.enums.CheckOutStatus;
import com.dravitro.mcommerce.vo.AddItemResponse;
import com.dravitro.mcommerce.vo.CheckOutResponse;
import com.dravitro.mcommerce.vo.GetShoppingCartResponse;
import com.dravitro.mcommerce.vo.RemoveItemResponse;
import com.dravitro.mcommerce.vo.RetainShoppingCartResponse;
import com.dravitro.mcommerce.vo.SettingsResponse;
import com.dravitro.mcommerce.vo.StartTripResponse;
import com.dravitro.mobile.enums.ResponseStatus;
import com.dravitro.mobile.result.ServiceResult;
import com.dravitro.mobile.util.LibraryLog;
import com.dravitro.mobile.util.SessionSettings;
import com.dravitro.mobile.vo.BaseResponse;

/**
 * Singleton class manages the failover from primary to secondary server. The class intercepts
 * server exception responses and attempts to re login to the active server before sending the 
 * failover request.
 *
 */
public class FailoverHandler implements Handler.Callback {
	
	private final static String logTag = FailoverHandler.class.getSimpleName();
	
	//=====================================================================================================
	// attributes
	//=====================================================================================================
	private static FailoverHandler instance = new FailoverHandler();	
	/**
	 * The failed result saved by startFailover. handleMessage and sendErrorResponse read its
	 * payload type and handler, so they must not run before it is set.
	 */
	private static ServiceResult pendingResponse;
	/**
	 * Handler passed to startFailover; the login and checkout sent after a successful status check
	 * are built with it.
	 */
	private static Handler callbackHandler;
	/**
	 * Counts server errors on AddItemResponse, RemoveItemResponse and GetShoppingCartResponse
	 * payloads in decideFailover, where a count of 3 asks for failover.
	 */
	private static int failoverCount = 0;
	/**
	 * Set by startFailover and cleared when handleMessage finishes a failover. While it is set,
	 * decideFailover answers each server error or timeout with FAILOVER_IN_PROGRESS.
	 */
	private static boolean failoverInProgress = false;
	
	/**
	 * Private constructor
	 */
	private FailoverHandler(){}
	
	/**
	 * @return the singleton instance
	 */
	public static FailoverHandler getInstance() {
		
		// reset only drops the instance, so the next call builds a fresh one; the static state
		// above keeps its values.
		if (instance == null){
			instance = new FailoverHandler();
		}		
		return instance;	
	}
	
	/**
	 * Reset singleton
	 */
	public static void reset() {		
		instance = null;		
	}
	
	/**
	 * Receives the reply to the status request sent by startFailover and any reply posted to the
	 * cart backup's handler. Returning true marks the message handled, so the Handler's own
	 * handleMessage is not called; every other path returns false.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		
		if (msg.obj != null) {
	    	
	    	if (msg.obj instanceof ServiceResult) {
	    		
	    		ServiceResult result;
	    		result = (ServiceResult)msg.obj;
	    		
	    		// A server error or timeout on the status request ends the failover. The caller
	    		// gets a failure built from the saved payload, and all three retry counters go
	    		// back to zero.
	    		if (result.getStatus() == ResponseStatus.SERVER_ERROR ||
	    				result.getStatus() == ResponseStatus.SERVER_TIMEOUT) {
	    			
	    			sendErrorResponse(result);
	    			
	    			failoverInProgress = false;
	    			StartTripRequest.retryCount = 0;
	    			FailoverScheduler.retryCount = 0;
	    			failoverCount = 0;
	    			return false;
	    		}
	    		
					// Only a StatusFlagResponse payload moves the failover on; any other payload
					// falls through to return false with the state unchanged.
					if (result.getPayload() instanceof StatusFlagResponse) {

						StatusFlagResponse sfResponse;
						sfResponse = (StatusFlagResponse)result.getPayload();

						if (sfResponse.isSuccess()) {

							//======================================================================
							// Start trip requests log in again, other requests back up the cart first
							//======================================================================
							if (pendingResponse.getPayload() instanceof StatusFlagResponse||
									pendingResponse.getPayload() instanceof StaticFlagResponse||
									pendingResponse.getPayload() instanceof SettingsResponse||
									pendingResponse.getPayload() instanceof OfferDetailsResponse||
									pendingResponse.getPayload() instanceof RetainShoppingCartResponse) {

								// For trip-start payloads the counter is cleared and the server
								// switched. A login is then built with the caller's handler and
								// sent, with its result going to the saved result's handler.
								failoverCount = 0;
								SessionSettings.getInstance().switchServer();
								LoginRequest loginRequest;
								loginRequest = new LoginRequest(callbackHandler);
								loginRequest.execute(null, pendingResponse.getHandler());

								// The failover ends here, because the login reply goes to the
								// caller rather than to this handler.
								failoverInProgress = false;
								return true;
							}
							else {

								CartBackupRequest cartBackupRequest;
								// The backup gets a Handler around this callback, so any reply it
								// posts comes back through handleMessage.
								cartBackupRequest = new CartBackupRequest(new Handler(this));
								cartBackupRequest.sendBackup();

								// failoverInProgress stays set until that reply is handled.
								return true;
							}
						}
						else {

							// A status check that did not succeed ends the failover the same way a
							// server error does.
							sendErrorResponse(result);

							failoverInProgress = false;
							StartTripRequest.retryCount = 0;
							FailoverScheduler.retryCount = 0;
							failoverCount = 0;
						}
					}
	    		}
	    	
	    		// Handles an EmptyResponse message, which is expected after the cart backup step.
	    		// Like the branches above, it relies on pendingResponse having been set.
	    		if (msg.obj instanceof EmptyResponse) {

	    			EmptyResponse emptyResponse;
	    			emptyResponse = (EmptyResponse)msg.obj;

					if (emptyResponse.isSuccess()) {
	    				
    					SessionSettings.getInstance().switchServer();
    					
    					// For a saved MediaDetailsResponse or CountResponse, the checkout is sent
    					// again with the caller's handler, and its result goes to the saved
    					// handler. CheckoutRequest parses its reply as a MediaDetailsResponse.
    					if (pendingResponse.getPayload() instanceof MediaDetailsResponse||
    								pendingResponse.getPayload() instanceof CountResponse) {
    						
    						CheckoutRequest checkoutRequest;
    						checkoutRequest = new CheckoutRequest(callbackHandler);
							checkoutRequest.execute(null, pendingResponse.getHandler());
    					}
    					else {
							BaseResponse baseResponse;
							// Any other saved payload goes back to its handler with only its
							// status changed. The payload must be a BaseResponse, or the cast
							// fails.
							baseResponse = (BaseResponse)pendingResponse.getPayload();
							baseResponse.setResponseStatus(ResponseStatus.FAILOVER_SUCCESS);
							sendCallbackMessage(pendingResponse.getHandler(), pendingResponse.getPayload());
						}
    				}
    				else {
						BaseResponse baseResponse;
						baseResponse = (BaseResponse)pendingResponse.getPayload();
						// A backup that did not succeed marks the saved payload FAILOVER_FAILURE
						// and returns it to its handler.
						baseResponse.setResponseStatus(ResponseStatus.FAILOVER_FAILURE);
						sendCallbackMessage(pendingResponse.getHandler(), pendingResponse.getPayload());
    				}
	    			
	    			// Both outcomes end the failover, but StartTripRequest.retryCount and
	    			// FailoverScheduler.retryCount are not cleared here.
	    			failoverCount = 0;
	    			failoverInProgress = false;
	    		}
	    	}
		
		return false;
	}
	
	/**
	 * Starts the failover: keeps the pending response and sends the request whose
	 * result comes back to this handler
	 * @param response 
	 * @param ui 
	 */
	public final void startFailover(ServiceResult response, Handler ui)	{
		
		// new Handler(this) binds to the calling thread's Looper, so this must run on a thread
		// that has one. The result and handler are saved before the request goes out so
		// handleMessage can read them when the reply arrives.
		failoverInProgress = true;
		pendingResponse = response;
		callbackHandler = ui;
		ToggleState statusParams;
		statusParams = new ToggleState();
		statusParams.markOtherServer(true);
		statusParams.setAvailabilityCheck(false);
		
		ServiceRequestBase statusRequest;
		// The status request reports to this callback, not to the caller.
		statusRequest = new ServiceRequestBase(new Handler(this));		
		statusRequest.execute(statusParams, null);
	}
	
	/**
	 * Decides whether a failed response is retried, failed over or returned to the caller
	 * @param response
	 * @param ui
	 * @return bundle with the "performfailover" and "returncallback" flags
	 */
	public final Bundle decideFailover(ServiceResult response, Handler ui) {
		
		// The bundle tells the caller whether to start a failover itself ("performfailover") and
		// whether to pass the result on ("returncallback"). Without a secondary server, both flags
		// end up asking for the callback only.
		Bundle bundle;
		bundle = new Bundle();
		
		if (SessionSettings.getInstance().isSecondaryConfigured()) {	// Are we configured for secondary?
		
			// Only attempt failover when server is not responding
			if (response.getStatus() == ResponseStatus.SERVER_ERROR ||
	    				response.getStatus() == ResponseStatus.SERVER_TIMEOUT) {
				
				// Has a failover already been triggered?
				if (failoverInProgress) {
					
					// The payload must be a BaseResponse; its status is overwritten before it goes
					// back to the caller.
					BaseResponse message;
					message = (BaseResponse)response.getPayload();
					message.setResponseStatus(ResponseStatus.FAILOVER_IN_PROGRESS);
					bundle.putBoolean("performfailover", false);
					bundle.putBoolean("returncallback", true);
					return bundle;
				}
				else if (response.getPayload() instanceof AddItemResponse ||
						response.getPayload() instanceof RemoveItemResponse ||
						response.getPayload() instanceof GetShoppingCartResponse) {

					// With failoverCount at 0, 1 and 2, the error goes back to the caller and the
					// count becomes 1, 2 and 3. The next error, at 3, asks the caller to fail over
					// and does not count further.
					if (failoverCount < 3) {

						failoverCount++;
						bundle.putBoolean("performfailover", false);
						bundle.putBoolean("returncallback", true);
						return bundle;
					}
					else {

						bundle.putBoolean("performfailover", true);
						bundle.putBoolean("returncallback", false);
						return bundle;
					}
				}
				else if ((response.getPayload() instanceof StatusFlagResponse &&
						!((StatusFlagResponse) response.getPayload()).getAvailabilityCheck()) ||
						response.getPayload() instanceof StaticFlagResponse ||
						response.getPayload() instanceof SettingsResponse ||
						response.getPayload() instanceof OfferDetailsResponse ||
						response.getPayload() instanceof RetainShoppingCartResponse) {

					// The first three failures start the trip sequence again from its server check.
					// The fourth starts the failover here. Both flags are false because the outcome
					// arrives later through the handlers. A status reply to an availability check
					// goes back to the caller below instead of starting a trip.
					if (StartTripRequest.retryCount < 3) {

						StartTripRequest.retryCount++;

						// The retry sends a ServiceRequestBase with no payload, built with ui and
						// reporting to the failed result's own handler.
						ServiceRequestBase serviceRequest;
						serviceRequest = new ServiceRequestBase(ui);
						serviceRequest.execute(null, response.getHandler());
					}
					else {
						// From here on failoverInProgress is set, so later errors get
						// FAILOVER_IN_PROGRESS until handleMessage ends the failover.
						startFailover(response, ui);
					}

					bundle.putBoolean("performfailover", false);
					bundle.putBoolean("returncallback", false);
					return bundle;
				}
				else if (response.getPayload() instanceof MediaDetailsResponse||
						response.getPayload() instanceof CountResponse){

					// Same pattern, counted in FailoverScheduler.retryCount: at 0, 1 and 2 a trip
					// status request is resent, and at 3 the failover starts.
					if (FailoverScheduler.retryCount < 3) {

						FailoverScheduler.retryCount++;
						TripStatusRequest tripStatusRequest;
						tripStatusRequest = new TripStatusRequest(ui);
						tripStatusRequest.execute(null, response.getHandler());
					}
					else {
						startFailover(response, ui);
					}

					bundle.putBoolean("performfailover", false);
					bundle.putBoolean("returncallback", false);
					return bundle;
				}
			}
			
			// Reached when the result is not a server error or timeout, or when its payload
			// matches no branch above. All three counters restart, so the next failure gets the
			// full set of retries.
			StartTripRequest.retryCount = 0;
			FailoverScheduler.retryCount = 0;
			failoverCount = 0;
		}
		
		bundle.putBoolean("performfailover", false);
		bundle.putBoolean("returncallback", true);	
		
		return bundle;
	}
	
	/**
	 * Sends the payload to the given handler
	 * @param handler
	 * @param payload
	 */
    private static void sendCallbackMessage(Handler handler, Object payload) {

    	// A null handler drops the payload without notice. The payload travels in msg.obj, which
    	// is where handleMessage here reads its input.
    	if (handler != null) {

			Message responseMessage;
			responseMessage = handler.obtainMessage();

			if (responseMessage != null) {

				LibraryLog.d(logTag, "sendCallbackMessage - Sending response message");
				responseMessage.obj = payload;
				handler.sendMessage(responseMessage);
			}
		}
	}
    
    /**
     * @param response
     */
    private void sendErrorResponse(ServiceResult response) {
    	
    	//=========================================================================
		// Set the appropriate response based on the last request to get called
    	//=========================================================================
    	if (pendingResponse.getPayload() instanceof StatusFlagResponse||
    			pendingResponse.getPayload() instanceof StaticFlagResponse||
    			pendingResponse.getPayload() instanceof SettingsResponse||
    			pendingResponse.getPayload() instanceof OfferDetailsResponse||
    			pendingResponse.getPayload() instanceof RetainShoppingCartResponse) {
			
			// Trip-start payloads are replaced by a failed StartTripResponse carrying the error
			// status, and the trip state is set to NONE.
			StartTripResponse failResponse;
			failResponse = new StartTripResponse();
			failResponse.setResponseStatus(response.getStatus());
			failResponse.setSuccess(false);
			SessionSettings.getInstance().setState(TripState.NONE);
			sendCallbackMessage(pendingResponse.getHandler(), failResponse);
		}
		else if (pendingResponse.getPayload() instanceof MediaDetailsResponse||
				pendingResponse.getPayload() instanceof CountResponse){
			
			// MediaDetailsResponse and CountResponse payloads become a failed CheckOutResponse
			// with status ERROR and the error status, and the trip state is set to IN_TRIP.
			CheckOutResponse failResponse;
			failResponse = new CheckOutResponse();
			failResponse.setSuccess(false);
			failResponse.setCheckOutStatus(CheckOutStatus.ERROR);
			failResponse.setResponseStatus(response.getStatus());
			SessionSettings.getInstance().setState(TripState.IN_TRIP);
    		sendCallbackMessage(pendingResponse.getHandler(), failResponse);
		}
		else {

			// Any other type gets its saved payload back as it is, with no status change.
			sendCallbackMessage(pendingResponse.getHandler(), pendingResponse.getPayload());
		}
    }
}
