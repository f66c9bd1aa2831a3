package com.dravitro.mcommerce;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dravitro.mcommerce.model.BarcodeInfo;
import com.dravitro.mcommerce.model.StaticFlagResponse;
import com.dravitro.mcommerce.model.BooleanFlag;
import com.dravitro.mcommerce.model.ToggleState;
import com.dravitro.mcommerce.model.OfferDetailsResponse;
import com.dravitro.mcommerce.model.TripState;
import com.dravitro.mcommerce.model.CountResponse;
import com.dravitro.mcommerce.model.StatusFlagResponse;
import com.dravitro.mcommerce.model.OffersMode;
import com.dravitro.mcommerce.model.OneWayFlag;
import com.dravitro.mcommerce.model.TextValue;
import com.dravitro.mcommerce.model.MediaDetailsResponse;
import com.dravitro.mcommerce.failover.FailoverHandler;
import com.dravitro.mcommerce.failover.FailoverScheduler;
import com.dravitro.mcommerce.request.AddCouponRequest;
import com.dravitro.mcommerce.request.AddItemRequest;
import com.dravitro.mcommerce.request.AddWeightedItemRequest;
import com.dravitro.mcommerce.request.CheckoutRequest;
import com.dravitro.mcommerce.request.GetShoppingCartRequest;
import com.dravitro.mcommerce.request.LoginRequest;
import com.dravitro.mcommerce.request.RemoveItemRequest;
import com.dravitro.mcommerce.request.RetainCartRequest;
import com.dravitro.mcommerce.request.ServiceRequestBase;
import com.dravitro.mcommerce.request.SettingsRequest;
import com.dravitro.mcommerce.request.StartTripRequest;
import com.dravitro.mcommerce.request.TripSummaryRequest;
import com.dravitro.mcommerce.dataitems.TripSummary;
import com.dravitro.mcommerce.enums.AmountType;
import com.dravitro.mcommerce.enums.CheckOutStatus;
import com.dravitro.mcommerce.enums.Symbology;
import com.dravitro.mcommerce.vo.AddCouponToTripResponse;
import com.dravitro.mcommerce.vo.AddItemResponse;
import com.dravitro.mcommerce.vo.CheckOutResponse;
import com.dravitro.mcommerce.vo.GetShoppingCartResponse;
import com.dravitro.mcommerce.vo.RemoveItemResponse;
import com.dravitro.mcommerce.vo.RetainShoppingCartResponse;
import com.dravitro.mcommerce.vo.ServerAvailableResponse;
import com.dravitro.mcommerce.vo.SettingsResponse;
import com.dravitro.mcommerce.vo.StartTripResponse;
import com.dravitro.mobile.CatalinaMobile;
import com.dravitro.mobile.enums.ResponseStatus;
import com.dravitro.mobile.result.ServiceResult;
import com.dravitro.mobile.util.LibraryLog;
import com.dravitro.mobile.util.CallbackSender;
import com.dravitro.mobile.util.SessionSettings;
import com.dravitro.scanner.BarcodeScanner;
import com.dravitro.scanner.config.BuildModelResponse;
import com.dravitro.scanner.config.ProxyFlag;
import com.dravitro.scanner.check.ScannerCheckTask;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This is the main entry point into the MCommerce library.
 * It provides functions to manage a shopping session.
 * 
 */
public class MobileCommerce implements Handler.Callback {

	private static final String TAG = MobileCommerce.class.getSimpleName();

	private static MobileCommerce _instance = new MobileCommerce();
	private static TripState savedTripStatus;
	static boolean checkoutTimerRunning = false;
	private TimerTask timeoutTask;
	private Timer timeoutTimer;
	/**
	 * These counters and the saved state are static, so they keep their values across shutdown and
	 * a new instance. checkOut clears the counters.
	 */
	private static int lastTripStatusNumber = 0;
	private static long checkoutStartTime = 0L;
	private static boolean retryAttempted = false;
	/**
	 * These five values are cached from start-trip or checkout replies and replayed in later
	 * CheckOutResponse callbacks.
	 */
	private String checkoutBarcodeNumber;
	private String auditBarcodeNumber;
	private String checkoutEncodedBarcodeImage;
	private String auditEncodedBarcodeImage;
	private String barcodeImageFormat;

	/**
	 * Only null after shutdown. The instance is otherwise created when the class loads.
	 */
	public static MobileCommerce getInstance() {
		if(_instance == null) {
			_instance = new MobileCommerce();
		}

		return _instance;
	}

	private MobileCommerce() {
	}

	/**
	 * The next getInstance creates a fresh instance. The failover singletons are reset, but the
	 * static checkout fields are not.
	 */
	public void shutdown() {
		_instance = null;
		FailoverHandler.getInstance().reset();
		FailoverScheduler.getInstance().reset();
	}

/**
 * Checks to see if the MCommerce service is available <br />
 * <br />
 * After the library has been loaded this method should be called. The response from
 * this call will determine if the MCommerce services can be used. This method is always valid
 * no matter what the current state of the library.
 *  
 * @param handler The {@link Handler} that will receive callback messages
 * 
 * @response A callback will be returned by the payload for this request being a {@link ServerAvailableResponse}.
 * Its data indicates the status of the server.
 */
	public void isMCommerceServerAvailable(Handler handler) {
		LibraryLog.d(TAG, "isMCommerceServerAvailable entry");
		if(CatalinaMobile.getInstance().isLibraryLoaded() == false) {
			CallbackSender.sendLibraryNotLoaded(handler, new ServerAvailableResponse());
		} else {
			// new Handler(this) binds to the calling thread's Looper, so these methods must be
			// called from a thread that has one. Replies are then handled by handleMessage on that
			// thread.
			ServiceRequestBase request = new ServiceRequestBase(new Handler(this));
			ToggleState params = new ToggleState();
			params.setAvailabilityCheck(true);
			request.execute(params, handler);
		}
	}
	
/**
 * Start a new trip <br />
 * <br />
 * Inform the library that a new shopping session has begun. After this call is successful, the application
 * should allow the operator or user to start scanning barcodes. This method is only valid when the library
 * is in the NONE state.
 *  
 * @param handler The {@link Handler} that will receive callback messages
 * 
 * @response This call will asynchronously respond by sending a message to the handler with a bundle for this request being
 * a {@link StartTripResponse}. It the success 
 * data indicates if the call was successful, additional data may be included to indicate other status of the library. 
 */	
	public synchronized void startTrip(Handler handler) {
		startTrip(false, handler);
	}

/**
 * Start a new trip <br />
 * <br />
 * Inform the library that a new shopping session has begun. After this call is successful, the application
 * should allow the operator or user to start scanning barcodes. This method is only valid when the library
 * is in the NONE state.
 *  
 * @param handler The {@link Handler} that will receive callback messages
 * 
 * @param getSettings True to start directly with the settings request, false to first check the server
 * status, the scanner and the login.
 * 
 * @response This call will asynchronously respond by sending a message to the handler with a bundle for this request being
 * a {@link StartTripResponse}. If the success 
 * data indicates if the call was successful, additional data may be included to indicate other status of the library. 
 */
	public synchronized void startTrip(boolean getSettings, Handler handler) {
		LibraryLog.d(TAG, "startTrip entry");
		if(CatalinaMobile.getInstance().isLibraryLoaded() == false) {
			CallbackSender.sendLibraryNotLoaded(handler, new StartTripResponse());
		} else {
			
		    // Can this be started right now?
			if(SessionSettings.getInstance().getState() != TripState.NONE) {
				CallbackSender.sendInvalidSequence(handler, new StartTripResponse());
				return;
			}

			// With getSettings true, the server check, scanner check and login are skipped, and
			// the sequence starts at the settings request.
			if(getSettings) {
				SettingsRequest request;
		    
				request = new SettingsRequest(new Handler(this));

				// start settings request
				request.execute(null, handler);
			} else {
				ServiceRequestBase request;

				request = new ServiceRequestBase(new Handler(this));

				request.execute(null, handler);

			}
			
		}
	}

/**
 * Start a trip without the resume trip step <br />
 * <br />
 * This method is only valid when the library is in the CHECKOUT_BARCODE_REQUIRED state.
 *  
 * @param handler The {@link Handler} that will receive callback messages
 * 
 * @response This call will asynchronously respond by sending a message to the handler with a bundle for this request being
 * an {@link StartTripResponse}. If the success 
 * data indicates if the call was successful, additional data may be included to indicate other status of the library. 
 * 
 */	
	public synchronized void startTripByPassResumeTrip(Handler handler) {
		LibraryLog.d(TAG, "startTrip entry");
		if(CatalinaMobile.getInstance().isLibraryLoaded() == false) {
			CallbackSender.sendLibraryNotLoaded(handler, new StartTripResponse());
		    
		} else {
			
		    // Can this be started right now?
			if(SessionSettings.getInstance().getState() != TripState.CHECKOUT_BARCODE_REQUIRED) {
				CallbackSender.sendInvalidSequence(handler, new StartTripResponse());
				
				return;
			}

			OneWayFlag params;
			StartTripRequest request;

			params = new OneWayFlag();
			params.markBypassResumeTrip(true);
		    
			request = new StartTripRequest(new Handler(this));
			
			request.execute(params, handler);
		}
	}

/**
 * Informs the library if the last started trip should be continued or not <br />
 * <br />
 * This method is used when the {@link #startTrip(Handler) startTrip} is called and the
 * library is in the RESUME_TRIP_REQUIRED state telling the library whether or not to resume the trip 
 * or stop this new trip.
 *  
 * @param resume True to continue the last shopping session, false to start a new session
 * @param handler The {@link Handler} that will receive callback messages
 * 
 * @response This call will asynchronously respond by sending a message to the handler with a bundle for this request being
 * a {@link RetainShoppingCartResponse}. If the success
 * data indicates if the call was successful, additional data may be included to indicate other status of the library.
 */
	public void retainShoppingCart(boolean resume, Handler handler) {
		LibraryLog.d(TAG, "retainShoppingCart entry");
		if(CatalinaMobile.getInstance().isLibraryLoaded() == false) {
			CallbackSender.sendLibraryNotLoaded(handler, new RetainShoppingCartResponse());
		    
		} else {
			
		    // Can this be started right now?
			if(SessionSettings.getInstance().getState() != TripState.RESUME_TRIP_REQUIRED) {
				CallbackSender.sendInvalidSequence(handler, new RetainShoppingCartResponse());
				
				return;
			}

			RetainCartRequest request = new RetainCartRequest(new Handler(this));
			
			BooleanFlag params = new BooleanFlag();
			params.setEnabled(resume);
			
			// Initiate request
			request.execute(params, handler);
		}
	}
	
/**
 * Add an item to the shopping cart <br />
 * <br />
 * This method allows the application to inform the library that an item, identified by a
 * barcode, has been scanned and should be added into the shopping list. It's only valid
 * when the library is in the IN_TRIP state.
 * 
 * @param value Content of the barcode that was scanned
 * @param symbology {@link Symbology} type of the barcode that was scanned
 * @param handler The {@link Handler} that will receive callback messages
 * 
 * @response This call will asynchronously respond by sending a message to the handler with a bundle for this request being
 * an {@link AddItemResponse}. If the success
 * data indicates if the call was successful, additional data may be included to indicate other status of the library.
 */

	public void addItem(String value, Symbology symbology, Handler handler) {
		LibraryLog.d(TAG, "addItem entry");
		if(CatalinaMobile.getInstance().isLibraryLoaded() == false) {
			CallbackSender.sendLibraryNotLoaded(handler, new AddItemResponse());
		    
		} else {
			
		    // Can this be started right now?
			if(SessionSettings.getInstance().getState() != TripState.IN_TRIP) {
				CallbackSender.sendInvalidSequence(handler, new AddItemResponse());
				
				return;
			}

			AddItemRequest request = new AddItemRequest(new Handler(this));
			
			BarcodeInfo params = new BarcodeInfo();
			params.setValue(value);
			params.setSymbology(symbology);

			// Initiate request
			request.execute(params, handler);
		}
	}

/**
 * Add a weighted item to the shopping cart <br />
 * <br />
 * This method allows the application to inform the library that an item, identified by
 * a barcode and including some price information like the weight or number of items, is 
 * being added to the shopping cart. The application must obtain the amount from the user 
 * using a graphical user interface. It's only valid when the library is in the IN_TRIP state.
 * 
 * @param symbology {@link Symbology} type of the barcode that is being sent
 * @param barcode Content of the barcode, without any price information included
 * @param amountType {@link AmountType} of the amount being specified
 * @param amount String field of what the user is purchasing.
 * @param handler The {@link Handler} that will receive callback messages
 * 
 * @response This call will asynchronously respond by sending a message to the handler with a bundle for this request being
 * an {@link AddItemResponse}. If the success
 * data indicates if the call was successful, additional data may be included to indicate other status of the library.
 */	
	public void addItemWithAmount(String barcode, Symbology symbology, AmountType amountType, String amount, Handler handler) {
		LibraryLog.d(TAG, "addItemWithQuantity entry");
		if(CatalinaMobile.getInstance().isLibraryLoaded() == false) {
			CallbackSender.sendLibraryNotLoaded(handler, new AddItemResponse());
		    
		} else {
			
		    // Can this be started right now?
			if(SessionSettings.getInstance().getState() != TripState.IN_TRIP) {
				CallbackSender.sendInvalidSequence(handler, new AddItemResponse());
				
				return;
			}

			AddWeightedItemRequest request = new AddWeightedItemRequest(new Handler(this));

			BarcodeInfo params = new BarcodeInfo();
			params.setSymbology(symbology);
			// The barcode goes into the code field, not into the value field that addItem uses.
			params.setCode(barcode);
			params.setAmountType(amountType);
			params.setAmount(amount);

			request.execute(params, handler);
		}
	}

/**
 * Removes an item from the shopping cart <br />
 * <br />
 * Call this method when the application has detected that an item has been removed
 * from the shopping cart. This method is only valid when the library
 * is in the IN_TRIP state
 * 
 * @param value Content of the barcode that was scanned
 * @param symbology Symbology type of the barcode that was scanned
 * @param handler The {@link Handler} that will receive callback messages
 * 
 * @response This call will asynchronously respond by sending a message to the handler with a bundle for this request being
 * an {@link RemoveItemResponse}. If the success
 * data indicates if the call was successful, additional data may be included to indicate other status of the library.
 */	
	public void removeItem(String value, Symbology symbology, Handler handler) {
		LibraryLog.d(TAG, "removeItem entry");
		if(CatalinaMobile.getInstance().isLibraryLoaded() == false) {
			CallbackSender.sendLibraryNotLoaded(handler, new RemoveItemResponse());
		    
		} else {
			
		    // Can this be started right now?
			if(SessionSettings.getInstance().getState() != TripState.IN_TRIP) {
				CallbackSender.sendInvalidSequence(handler, new RemoveItemResponse());
				
				return;
			}

			RemoveItemRequest request = new RemoveItemRequest(new Handler(this));
			
			BarcodeInfo params = new BarcodeInfo();
			params.setValue(value);
			params.setSymbology(symbology);

			request.execute(params, handler);
		}
	}
	
	public void removeItem(String value, Handler handler) {
		LibraryLog.d(TAG, "removeItem entry");
		if(CatalinaMobile.getInstance().isLibraryLoaded() == false) {
			CallbackSender.sendLibraryNotLoaded(handler, new RemoveItemResponse());
		    
		} else {
			
		    // Can this be started right now?
			if(SessionSettings.getInstance().getState() != TripState.IN_TRIP) {
				CallbackSender.sendInvalidSequence(handler, new RemoveItemResponse());
				
				return;
			}

			// Without a symbology, the item is sent as UNKNOWN.
			Symbology symbology = Symbology.UNKNOWN;
			RemoveItemRequest request = new RemoveItemRequest(new Handler(this));
			
			BarcodeInfo params = new BarcodeInfo();
			params.setValue(value);
			params.setSymbology(symbology);

			request.execute(params, handler);
		}
	}
	

/**
 * Start the checkout process <br />
 * <br />
 * When the user presses checkout to finish shopping, this method must be called.
 * This process is composed of many asynchronous steps so there may be multiple callbacks returned.
 * 
 * @param handler The {@link Handler} that will receive callback messages
 * 
 * @response This call will asynchronously respond by sending messages to the handler with a {@link CheckOutResponse}
 * bundle. The first one has CheckOutStatus.INITIATED; later ones report the progress of the checkout
 * and the last one has CheckOutStatus.COMPLETE, CheckOutStatus.ERROR or CheckOutStatus.CHECKOUT_TIMED_OUT.
 * 
 */

	public synchronized void checkOut(Handler handler) {
		LibraryLog.d(TAG, "Check Out");
		// The checkout progress counters are static. They are cleared here, before any state
		// check, so each checkOut call starts from zero.
		TripSummaryRequest.retryCount = 0;
		CheckoutRequest.failoverAttempts = 0;
		lastTripStatusNumber = 0;
		retryAttempted = false;
		
		if(CatalinaMobile.getInstance().isLibraryLoaded() == false) {
			CallbackSender.sendLibraryNotLoaded(handler, new CheckOutResponse());
		} else {
			
			// A repeated checkOut during an active checkout is ignored, with no callback, so
			// polling is not started twice.
			if(SessionSettings.getInstance().getState() == TripState.CHECKOUT_INITIATED) {
				return;
			}
			
			// Saved before the state changes, so a failed or timed-out checkout can return to
			// IN_TRIP, AUDIT_REQUIRED or CHECKOUT_BARCODE_REQUIRED.
			savedTripStatus = SessionSettings.getInstance().getState();
			
			if(SessionSettings.getInstance().getState() == TripState.IN_TRIP) {
					// The state moves to CHECKOUT_INITIATED before any callback, so a checkOut
					// made from inside the caller's handler is already ignored.
					SessionSettings.getInstance().setState(TripState.CHECKOUT_INITIATED);
				
					CheckOutResponse checkOutResponse = new CheckOutResponse();
						checkOutResponse.setCheckOutStatus(CheckOutStatus.INITIATED);
						
						CallbackSender.sendCallbackMessage(handler, checkOutResponse);
					
					startCheckoutTimer();
					// The 2-minute failure limit in handleMessage is measured from this time.
					checkoutStartTime = System.currentTimeMillis();
					CheckoutRequest request;
					
					request = new CheckoutRequest(new Handler(this));
					
					// start checkout
					request.execute(null, handler);
			
			} else if(SessionSettings.getInstance().getState() == TripState.AUDIT_REQUIRED) {

				// Resuming an audit sends no new checkout request. The cached audit barcode is
				// replayed and polling resumes through the failover scheduler.
				CheckOutResponse checkOutResponse = new CheckOutResponse();
					checkOutResponse.setCheckOutStatus(CheckOutStatus.INITIATED);
					
					CallbackSender.sendCallbackMessage(handler, checkOutResponse);

				CheckOutResponse myCheckOutResponse = new CheckOutResponse();
					
					myCheckOutResponse.setCheckOutStatus(CheckOutStatus.AUDIT);
					myCheckOutResponse.setAuditBarcodeNumber(getAuditBarcodeNumber());
					myCheckOutResponse.setAuditEncodedBarcodeImage(getAuditEncodedBarcodeImage());
					myCheckOutResponse.setBarcodeImageFormat(getBarcodeImageFormat());
					
					CallbackSender.sendCallbackMessage(handler, myCheckOutResponse);
				
				SessionSettings.getInstance().setState(TripState.CHECKOUT_INITIATED);
				
				checkoutStartTime = System.currentTimeMillis();
				FailoverScheduler.getInstance().setRetryHandler(new Handler(this));
				FailoverScheduler.getInstance().setFailoverHandler(handler);
				FailoverScheduler.getInstance().startDelayedRetry();
				startCheckoutTimer();

			} else if(SessionSettings.getInstance().getState() == TripState.CHECKOUT_BARCODE_REQUIRED) {
			
				// Resuming at the checkout-barcode step works the same way: the cached checkout
				// barcode is replayed as ALMOST_DONE and polling resumes.
				CheckOutResponse checkOutResponse = new CheckOutResponse();
					checkOutResponse.setCheckOutStatus(CheckOutStatus.INITIATED);
					
					CallbackSender.sendCallbackMessage(handler, checkOutResponse);

				CheckOutResponse myCheckOutResponse = new CheckOutResponse();
					
					myCheckOutResponse.setCheckOutStatus(CheckOutStatus.ALMOST_DONE);
					myCheckOutResponse.setCheckoutBarcodeNumber(getCheckoutBarcodeNumber());
					myCheckOutResponse.setCheckoutEncodedBarcodeImage(getCheckoutEncodedBarcodeImage());
					myCheckOutResponse.setBarcodeImageFormat(getBarcodeImageFormat());
					
					CallbackSender.sendCallbackMessage(handler, myCheckOutResponse);
					
				SessionSettings.getInstance().setState(TripState.CHECKOUT_INITIATED);
				
				checkoutStartTime = System.currentTimeMillis();
				FailoverScheduler.getInstance().setRetryHandler(new Handler(this));
				FailoverScheduler.getInstance().setFailoverHandler(handler);
				FailoverScheduler.getInstance().startDelayedRetry();
				startCheckoutTimer();
			
			} else {
				CallbackSender.sendInvalidSequence(handler, new CheckOutResponse());
			}
		}

	}

/**
 * Request the shopping cart <br />
 * <br />
 * This method allows the application to get the shopping cart from the server
 *  
 * @param handler The {@link android.os.Handler} that will receive callback messages
 *
 * @response This call will asynchronously respond by sending a message to the handler with a bundle for this request being
 * a {@link GetShoppingCartResponse}. The success status indicates if the call was successful.
 */
	public void getShoppingCart(Handler handler) {
		LibraryLog.d(TAG, "getCart entry");
		if(CatalinaMobile.getInstance().isLibraryLoaded() == false) {
			CallbackSender.sendLibraryNotLoaded(handler, new GetShoppingCartResponse());

		} else {

			// Can this be started right now?
			if(SessionSettings.getInstance().getState() != TripState.IN_TRIP) {
				CallbackSender.sendInvalidSequence(handler, new GetShoppingCartResponse());

			} else {
				GetShoppingCartRequest request;

				request = new GetShoppingCartRequest(new Handler(this));

				// Initiate request
				request.execute(null, handler);
			}
		}
	}


/**
 * Adds a coupon to the trip <br />
 * <br />
 * This method allows the application to inform the library that a coupon, identified by a
 * barcode, should be added to the trip. It's only valid
 * when the library is in the IN_TRIP state.
 * 
 * @param value Content of the barcode that was scanned
 * @param handler The {@link android.os.Handler} that will receive callback messages
 *
 * @response This call will asynchronously respond by sending a message to the handler with a bundle for this request being
 * an {@link AddCouponToTripResponse}. The success status indicates if the call was successful.
 */
	public void addCouponToTrip(String value, Handler handler) {
		LibraryLog.d(TAG, "addCouponToTrip entry");
		if(CatalinaMobile.getInstance().isLibraryLoaded() == false) {
			CallbackSender.sendLibraryNotLoaded(handler, new AddCouponToTripResponse());

		} else {
			// Can this be started right now?
			if(SessionSettings.getInstance().getState() != TripState.IN_TRIP) {
				CallbackSender.sendInvalidSequence(handler, new AddCouponToTripResponse());

			} else {
				TextValue codeParam;
				AddCouponRequest request;

				codeParam = new TextValue();
				codeParam.setValue(value);

				request = new AddCouponRequest(new Handler(this));

				// Initiate request
				request.execute(codeParam, handler);
			}
		}
	}

	/**
	 * Android calls this for every reply to a request created here with new Handler(this). It
	 * dispatches on the payload type and either calls back the caller's handler, starts the next
	 * request in the sequence, or schedules a retry. A false return passes the message on to the
	 * plain Handler's own handleMessage, which does nothing, so true and false only differ in that
	 * sense.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Messages without an object carry no result and are ignored.
		if(msg == null || msg.obj == null) {
			return false;
		}

		if(msg.obj instanceof ServiceResult) {
			ServiceResult result;
			Bundle failoverDecision;
			
			result = (ServiceResult)msg.obj;
			
			// Failover is only considered when a secondary server is configured. Without one,
			// every reply goes straight to payload handling.
			if (SessionSettings.getInstance().isSecondaryConfigured() ) {				
				failoverDecision = FailoverHandler.getInstance().decideFailover(result,new Handler(this));
				if(failoverDecision.getBoolean("performfailover")) {
					FailoverHandler.getInstance().startFailover(result,new Handler(this));
					
				}
				// When the failover decision withholds the callback, the reply is dropped here,
				// and the caller hears nothing about this result.
				if (!failoverDecision.getBoolean("returncallback")){
					return false;
				}
			}
		
			if(result.getPayload() instanceof StatusFlagResponse) {
				StatusFlagResponse response;
				
				LibraryLog.d(TAG, "Received message - ServerStatusResponse");
				
				response = (StatusFlagResponse)result.getPayload();
				LibraryLog.d(TAG, "ServerStatusResponse success = " + response.isSuccess());
				
				// An availability check answers isMCommerceServerAvailable and ends there.
				// Otherwise the reply is a step of the start-trip sequence.
				if(response.getAvailabilityCheck()) {
					ServerAvailableResponse serverAvailableResponse = new ServerAvailableResponse();
					// Reported as available only when both the success flag and the status agree.
					serverAvailableResponse.setMCommerceServerAvailable(response.isSuccess() && response.getResponseStatus() == ResponseStatus.SUCCESS);
					serverAvailableResponse.setMessage(response.getMessage());
					serverAvailableResponse.setResponseStatus(response.getResponseStatus());
					serverAvailableResponse.setSuccess(response.isSuccess());

	    			CallbackSender.sendCallbackMessage(result.getHandler(), serverAvailableResponse);
	    			
	    			return true;
				}
				
				else if(response.isSuccess() == false) {
					SessionSettings.getInstance().setState(TripState.NONE);
					
					StartTripResponse startTripResponse = new StartTripResponse();
										   startTripResponse.setMessage(response.getMessage());
										   startTripResponse.setResponseStatus(response.getResponseStatus());
										   startTripResponse.setSuccess(response.isSuccess());

									CallbackSender.sendCallbackMessage(result.getHandler(), startTripResponse);
									
									return true;
				} else if(response.getResponseStatus() != ResponseStatus.SUCCESS) {
					SessionSettings.getInstance().setState(TripState.NONE);
					
					StartTripResponse startTripResponse = new StartTripResponse();
										   startTripResponse.setMessage(response.getMessage());
										   startTripResponse.setResponseStatus(response.getResponseStatus());
										   startTripResponse.setSuccess(response.isSuccess());
				

									CallbackSender.sendCallbackMessage(result.getHandler(), startTripResponse);

									return true;
				} else  {
					
					// Server check passed, so the start-trip sequence goes on with the scanner
					// check.
					ProxyFlag params = new ProxyFlag();
    				params.setProxyEnabled(true);

    				ScannerCheckTask scaTask = new ScannerCheckTask(new Handler(this));

    				// Send the scanner check request
    				scaTask.load(params, result.getHandler());

					return true;
				}
			}
			else if(result.getPayload() instanceof BuildModelResponse) {
				BuildModelResponse response;

				LibraryLog.d(TAG, "Received message - MotoScannerCheckResponse");

				response = (BuildModelResponse)result.getPayload();

				if(response.isSuccess()) {

    				// Device exclusions are applied only from a successful reply. The
    				// compatibility check below runs either way.
    				SessionSettings.getInstance().applyDeviceExclusions(response.getModels(), response.getBuilds());
    			}

				if (SessionSettings.getInstance().isCompatible() == false) {
					BarcodeScanner.getInstance().releaseScanner();
				}

				// Login always follows the scanner check, whether or not the check succeeded or
				// the scanner was released.
				LoginRequest request = new LoginRequest(new Handler(this));

            	request.execute(null, result.getHandler());

            	return true;
			}
			else if(result.getPayload() instanceof StaticFlagResponse) {
				StaticFlagResponse response;
				
				LibraryLog.d(TAG, "Received message - LoginResponse");
				
				response = (StaticFlagResponse)result.getPayload();
				LibraryLog.d(TAG, "LoginResponse success = " + response.isSuccess() 
						+ ", resumeTrip=" + response.isResumeTrip());
				
				// A login failure with TRIP_ALREADY_GO skips this block. Every other outcome,
				// success or failure, is handled inside it.
				if(response.isSuccess() || response.getResponseStatus() != ResponseStatus.TRIP_ALREADY_GO) {
					if(response.isSuccess() == false) {
						SessionSettings.getInstance().setState(TripState.NONE);
						
						StartTripResponse startTripResponse = new StartTripResponse();
											   startTripResponse.setMessage(response.getMessage());
											   startTripResponse.setResponseStatus(response.getResponseStatus());
											   startTripResponse.setSuccess(response.isSuccess());
										
										CallbackSender.sendCallbackMessage(result.getHandler(), startTripResponse);
										
										return false;
					} else if(response.getResponseStatus() != ResponseStatus.SUCCESS) {
						SessionSettings.getInstance().setState(TripState.NONE);

						StartTripResponse startTripResponse = new StartTripResponse();
											   startTripResponse.setMessage(response.getMessage());
											   startTripResponse.setResponseStatus(response.getResponseStatus());
											   startTripResponse.setSuccess(response.isSuccess());
										
										CallbackSender.sendCallbackMessage(result.getHandler(), startTripResponse);
										
										return false;
					} else if(response.isResumeTrip()) {
						SessionSettings.getInstance().setState(TripState.RESUME_TRIP_REQUIRED);
						
						StartTripResponse startTripResponse = new StartTripResponse();
											   startTripResponse.setMessage(response.getMessage());
											   startTripResponse.setResponseStatus(response.getResponseStatus());
											   startTripResponse.setSuccess(response.isSuccess());
											   startTripResponse.setResumeTrip(response.isResumeTrip());
										
										CallbackSender.sendCallbackMessage(result.getHandler(), startTripResponse);
										
										return false;
					} else {
	
						// Fire off the next request
						SettingsRequest request = new SettingsRequest(new Handler(this));
			
		            	request.execute(null, result.getHandler());
			
		            	return true;
					}
				}
				else {
					// A TRIP_ALREADY_GO failure is forwarded without resetting the trip state.
					// Other login failures reset it to NONE.
					StartTripResponse startTripResponse = new StartTripResponse();
										   startTripResponse.setMessage(response.getMessage());
										   startTripResponse.setResponseStatus(response.getResponseStatus());
										   startTripResponse.setSuccess(response.isSuccess());
									
									CallbackSender.sendCallbackMessage(result.getHandler(), startTripResponse);	

									return true;
				}
			} else if(result.getPayload() instanceof SettingsResponse) {
            	SettingsResponse response;
            	
            	LibraryLog.d(TAG, "Received message - SettingResponse");
            	
            	response = (SettingsResponse)result.getPayload();                        	
            	
            	LibraryLog.d(TAG, "SettingsResponse success = " + response.isSuccess());
            	
				if(response.isSuccess() == false) {
					SessionSettings.getInstance().setState(TripState.NONE);
					
					StartTripResponse startTripResponse = new StartTripResponse();
										   startTripResponse.setMessage(response.getMessage());
										   startTripResponse.setResponseStatus(response.getResponseStatus());
										   startTripResponse.setSuccess(response.isSuccess());
									
									CallbackSender.sendCallbackMessage(result.getHandler(), startTripResponse);
					
									return false;
				} else if(response.getResponseStatus() != ResponseStatus.SUCCESS) {
					SessionSettings.getInstance().setState(TripState.NONE);
					
					StartTripResponse startTripResponse = new StartTripResponse();
										   startTripResponse.setMessage(response.getMessage());
										   startTripResponse.setResponseStatus(response.getResponseStatus());
										   startTripResponse.setSuccess(response.isSuccess());
									
									CallbackSender.sendCallbackMessage(result.getHandler(), startTripResponse);
									
									return false;
				} else {
					
					// Settings are in place, so the last step of the sequence starts the trip
					// itself.
					StartTripRequest request;
	    		    
				// Fire off the next request
				request = new StartTripRequest(new Handler(this));
		        	
				request.execute(null, result.getHandler());
		        	
		        	return true;
	            }
            }else if(result.getPayload() instanceof OfferDetailsResponse) {
				OfferDetailsResponse response;
				
				LibraryLog.d(TAG, "Received message - StartTripResponse");
				
				response = (OfferDetailsResponse)result.getPayload();

								StartTripResponse startTripResponse = new StartTripResponse();
															 startTripResponse.setDeliVisionAvailable(response.isDeliVisionAvailable());
															 startTripResponse.setMessage(response.getMessage());
															 startTripResponse.setResponseStatus(response.getResponseStatus());
															 startTripResponse.setResumeTrip(response.isResumeTrip());
															 startTripResponse.setStoreId(response.getStoreId());
															 startTripResponse.setSuccess(response.isSuccess());
			
									
									LibraryLog.d(TAG, "StartTripResponse success = " + response.isSuccess());
									
									if(response.isSuccess() == false) {
										SessionSettings.getInstance().setState(TripState.NONE);
										// TRIP_NOT_AUTO_RESUMED is a failure that still leaves a
										// trip to resume. It forces resumeTrip true and
										// RESUME_TRIP_REQUIRED, so the caller must next call
										// retainShoppingCart.
										if (response.getResponseStatus() == ResponseStatus.TRIP_NOT_AUTO_RESUMED) {
											startTripResponse.setResumeTrip(true);
											SessionSettings.getInstance().setState(TripState.RESUME_TRIP_REQUIRED);
										}
							CallbackSender.sendCallbackMessage(result.getHandler(), startTripResponse);
									
										return false;
									} else {
										
										// Applied for every successful start, including those that
										// end in an audit or checkout-barcode state.
										SessionSettings.getInstance().setOffersMode(OffersMode.NONE);
										SessionSettings.getInstance().setInitialMediaPending(true);
									
										if(response.getResponseStatus() == ResponseStatus.AUDIT_RESUMED) {
											// Cached here so a later checkOut from AUDIT_REQUIRED
											// or CHECKOUT_BARCODE_REQUIRED can replay the barcodes
											// without a server call.
											setAuditBarcodeNumber(response.getAuditBarcode());
											setAuditEncodedBarcodeImage(response.getAuditBarcodeImage());
											setBarcodeImageFormat(response.getBarcodeImageFormat());
											setCheckoutBarcodeNumber(response.getCheckoutBarcode());
											setCheckoutEncodedBarcodeImage(response.getCheckoutBarcodeImage());
										
											SessionSettings.getInstance().setState(TripState.AUDIT_REQUIRED);
										}
									
										else if(response.getResponseStatus() == ResponseStatus.CHECKOUT_BARCODE_REQUIRED) {
											setAuditBarcodeNumber(response.getAuditBarcode());
											setAuditEncodedBarcodeImage(response.getAuditBarcodeImage());
											setBarcodeImageFormat(response.getBarcodeImageFormat());
											setCheckoutBarcodeNumber(response.getCheckoutBarcode());
											setCheckoutEncodedBarcodeImage(response.getCheckoutBarcodeImage());
								
											SessionSettings.getInstance().setState(TripState.CHECKOUT_BARCODE_REQUIRED);
									
										}
							 
										else { 							
										SessionSettings.getInstance().setState(TripState.IN_TRIP);
									
										}

										CallbackSender.sendCallbackMessage(result.getHandler(), startTripResponse);				
									
										
										return true;
									} 
				
            } else if(result.getPayload() instanceof RetainShoppingCartResponse) {
	            RetainShoppingCartResponse retainShoppingCartResponse;
				
				LibraryLog.d(TAG, "Received message - ResumeTripResponse");
				
				retainShoppingCartResponse = (RetainShoppingCartResponse)result.getPayload();
				LibraryLog.d(TAG, "ResumeTripResponse success = " + retainShoppingCartResponse.isSuccess());
				
				// The caller receives the reply in both cases. Only the trip state differs:
				// IN_TRIP on success, NONE otherwise.
				if(retainShoppingCartResponse.isSuccess()) {
					SessionSettings.getInstance().setState(TripState.IN_TRIP);
					SessionSettings.getInstance().setOffersMode(OffersMode.NONE);
					SessionSettings.getInstance().setInitialMediaPending(true);
				} else if(retainShoppingCartResponse.isSuccess() == false) {
					SessionSettings.getInstance().setState(TripState.NONE);
				}
				
				CallbackSender.sendCallbackMessage(result.getHandler(), retainShoppingCartResponse);
				
				return true;
	        } else if(result.getPayload() instanceof AddItemResponse) {
            	AddItemResponse response;
				
				LibraryLog.d(TAG, "Received message - AddItemResponse");
				
				response = (AddItemResponse)result.getPayload();
				
				LibraryLog.d(TAG, "AddItemResponse success = " + response.isSuccess());
				
				// The caller gets the reply either way. Only the return value differs.
				if(response.isSuccess() == false) {

					CallbackSender.sendCallbackMessage(result.getHandler(), response);
					
					return false;
				}
				
				CallbackSender.sendCallbackMessage(result.getHandler(), response);
				
				  return true;
            } else if(result.getPayload() instanceof RemoveItemResponse) {
            	RemoveItemResponse response;
				
				LibraryLog.d(TAG, "Received message - AddItemResponse");
				
				response = (RemoveItemResponse)result.getPayload();
				
				LibraryLog.d(TAG, "AddItemResponse success = " + response.isSuccess());
				
				if(response.isSuccess() == false) {

					CallbackSender.sendCallbackMessage(result.getHandler(), response);
					
					return false;
				}
				
				CallbackSender.sendCallbackMessage(result.getHandler(), response);
				
				  return true;
            } else if(result.getPayload() instanceof GetShoppingCartResponse) {
            	GetShoppingCartResponse response;
				
				LibraryLog.d(TAG, "Received message - GetShoppingCartResponse");
				
				response = (GetShoppingCartResponse)result.getPayload();
				
				LibraryLog.d(TAG, "GetCartResponse success = " + response.isSuccess());
				
				CallbackSender.sendCallbackMessage(result.getHandler(), response);
				
				return true;
            } else if(result.getPayload() instanceof AddCouponToTripResponse) {
				AddCouponToTripResponse response;
				
				LibraryLog.d(TAG, "Received message - AddCouponToTripResponse");
				
				response = (AddCouponToTripResponse)result.getPayload();
				
				LibraryLog.d(TAG, "AddCouponToTripResponse success = " + response.isSuccess());
				
				CallbackSender.sendCallbackMessage(result.getHandler(), response);
				
				return true;
			} else if(result.getPayload() instanceof MediaDetailsResponse) {
				MediaDetailsResponse response;
				
				LibraryLog.d(TAG, "CheckOut message - GetCartResponse");
				

				response = (MediaDetailsResponse)result.getPayload();
				LibraryLog.d(TAG, "CheckOut success = " + response.isSuccess());
				// The cached barcode fields are stored before any branch runs, so even error replies
				// overwrite them.
				setAuditEncodedBarcodeImage(response.getAuditBarcodeImage());
				setAuditBarcodeNumber(response.getAuditBarcode());
				setBarcodeImageFormat(response.getBarcodeImageFormat());
				setCheckoutEncodedBarcodeImage(response.getCheckoutBarcodeImage());
				setCheckoutBarcodeNumber(response.getCheckoutBarcode());
					
				// The branches are checked in this order. For example, a non-success with trip status
				// 9 reports ERROR and restores the saved state, while 10 keeps retrying. A success
				// with no audit required retries without a callback. Only a success that requires an
				// audit sends the AUDIT callback, and it also keeps polling.
				if (response.getResponseStatus() == ResponseStatus.SERVER_ERROR || response
						.getResponseStatus() == ResponseStatus.SERVER_TIMEOUT) {

					FailoverScheduler.getInstance().setRetryHandler(new Handler(this));
					FailoverScheduler.getInstance().setFailoverHandler(result.getHandler());
					FailoverScheduler.getInstance().startDelayedRetry();		
					return false;
					
					} else if(response.isSuccess() == false && response.getTripStatusNumber() < 10) {
						
						CheckOutResponse checkoutResponse = new CheckOutResponse();
						checkoutResponse.setSuccess(false);
						checkoutResponse.setResponseStatus(ResponseStatus.SUCCESS);
						checkoutResponse.setCheckOutStatus(CheckOutStatus.ERROR);
						
						CallbackSender.sendCallbackMessage(result.getHandler(), checkoutResponse);

						stopCheckoutTimer();			
						SessionSettings.getInstance().setState(savedTripStatus);
						
						  return true;
												
					}else if(response.isSuccess() == false && response.getTripStatusNumber() >= 10) {
						
						FailoverScheduler.getInstance().setRetryHandler(new Handler(this));
						FailoverScheduler.getInstance().setFailoverHandler(result.getHandler());
						FailoverScheduler.getInstance().startDelayedRetry();		
						return false;
												
					}else if (!response.getAuditRequired()){
			               
		                FailoverScheduler.getInstance().setRetryHandler(new Handler(this));
		                FailoverScheduler.getInstance().setFailoverHandler(result.getHandler());
		                FailoverScheduler.getInstance().startDelayedRetry();    
		                return true;
						
					}else {
						
						CheckOutResponse checkoutResponse = new CheckOutResponse();
						checkoutResponse.setSuccess(true);
						checkoutResponse.setResponseStatus(ResponseStatus.SUCCESS);
						checkoutResponse.setCheckOutStatus(CheckOutStatus.AUDIT);
						checkoutResponse.setAuditEncodedBarcodeImage(getAuditEncodedBarcodeImage());
						checkoutResponse.setAuditBarcodeNumber(getAuditBarcodeNumber());
						checkoutResponse.setBarcodeImageFormat(getBarcodeImageFormat());
					
						
						CallbackSender.sendCallbackMessage(result.getHandler(), checkoutResponse);
				
				        FailoverScheduler.getInstance().setRetryHandler(new Handler(this));
						FailoverScheduler.getInstance().setFailoverHandler(result.getHandler());
						FailoverScheduler.getInstance().startDelayedRetry();		
						return true;
						}

			
			} else if (result.getPayload() instanceof TripSummary) {
				TripSummary response;
			
				response = (TripSummary)result.getPayload();
				
				if (response.isSuccess() == false && (response
						.getResponseStatus() == ResponseStatus.SERVER_ERROR || response
						.getResponseStatus() == ResponseStatus.SERVER_TIMEOUT)) {

					// The counter is incremented before the comparison. The first and second
					// server error or timeout each send a new summary request, and the third falls
					// through to the normal handling. That is at most three summary requests in
					// all.
					if (++TripSummaryRequest.retryCount < 3) {	
					
						TripSummaryRequest request;
						
						request = new TripSummaryRequest(new Handler(this));
						
						// retry the trip summary
						request.execute(null, result.getHandler());						
						return false;
						
					}
				} 

				// Reset here and at the start of checkOut, so every summary sequence gets its own
				// three attempts.
				TripSummaryRequest.retryCount = 0;	
				
			if(response.isSuccess() == false) {
				
				// A failed summary is judged by the last trip status from a CountResponse. If
				// that status is not the complete code, progress is reported as ALMOST_DONE and
				// polling goes on. If it is, the checkout is reported COMPLETE.
				if (lastTripStatusNumber != SessionSettings.getInstance().getCheckoutCompleteCode()) {
					
					CheckOutResponse checkoutResponse = new CheckOutResponse();
					checkoutResponse.setSuccess(true);
					checkoutResponse.setResponseStatus(ResponseStatus.SUCCESS);
					checkoutResponse.setCheckOutStatus(CheckOutStatus.ALMOST_DONE);
					checkoutResponse.setCheckoutEncodedBarcodeImage(getCheckoutEncodedBarcodeImage());
					checkoutResponse.setCheckoutBarcodeNumber(getCheckoutBarcodeNumber());
					checkoutResponse.setBarcodeImageFormat(getBarcodeImageFormat());
					CallbackSender.sendCallbackMessage(result.getHandler(), checkoutResponse);
					
	                FailoverScheduler.getInstance().setRetryHandler(new Handler(this));
	                FailoverScheduler.getInstance().setFailoverHandler(result.getHandler());
	                FailoverScheduler.getInstance().startDelayedRetry();    
				
				} else if (lastTripStatusNumber == SessionSettings.getInstance().getCheckoutCompleteCode()){
							
					SessionSettings.getInstance().setState(TripState.NONE);
					
					CheckOutResponse checkoutResponse = new CheckOutResponse();
					checkoutResponse.setSuccess(true);
					checkoutResponse.setResponseStatus(ResponseStatus.SUCCESS);
					checkoutResponse.setCheckOutStatus(CheckOutStatus.COMPLETE);
					
					CallbackSender.sendCallbackMessage(result.getHandler(), checkoutResponse);
					stopCheckoutTimer();	
				}
				
				return false;
			}
			else if(response.isSuccess() && response.getTripStatusNumber() != SessionSettings.getInstance().getCheckoutCompleteCode()){
			
				CheckOutResponse checkoutResponse = new CheckOutResponse();
				checkoutResponse.setSuccess(true);
				checkoutResponse.setResponseStatus(ResponseStatus.SUCCESS);
				checkoutResponse.setCheckOutStatus(CheckOutStatus.ALMOST_DONE);
				checkoutResponse.setCheckoutEncodedBarcodeImage(getCheckoutEncodedBarcodeImage());
				checkoutResponse.setCheckoutBarcodeNumber(getCheckoutBarcodeNumber());
				checkoutResponse.setBarcodeImageFormat(getBarcodeImageFormat());
				checkoutResponse.setTripSummary(response);
				CallbackSender.sendCallbackMessage(result.getHandler(), checkoutResponse);
				
                FailoverScheduler.getInstance().setRetryHandler(new Handler(this));
                FailoverScheduler.getInstance().setFailoverHandler(result.getHandler());
                FailoverScheduler.getInstance().startDelayedRetry();    
                
				return false;

			}	else if(response.getTripStatusNumber() == SessionSettings.getInstance().getCheckoutCompleteCode()) {
				
				SessionSettings.getInstance().setState(TripState.NONE);
				
				CheckOutResponse checkoutResponse = new CheckOutResponse();
				checkoutResponse.setSuccess(true);
				checkoutResponse.setResponseStatus(ResponseStatus.SUCCESS);
				checkoutResponse.setCheckOutStatus(CheckOutStatus.COMPLETE);
				checkoutResponse.setTripSummary(response);
			

				CallbackSender.sendCallbackMessage(result.getHandler(), checkoutResponse);
				
				stopCheckoutTimer();	
				return true;
            
			}
			} else if(result.getPayload() instanceof CountResponse) {
				// A CountResponse that arrives after the checkout timer has stopped ends the
				// checkout as CHECKOUT_TIMED_OUT and restores the saved state.
				// checkoutTimerRunning is package-visible, so code outside this class can clear it
				// too, not only stopCheckoutTimer.
				if (!checkoutTimerRunning) {
					
					CheckOutResponse checkoutResponse = new CheckOutResponse();
					checkoutResponse.setSuccess(true);
					checkoutResponse.setResponseStatus(ResponseStatus.SUCCESS);
					checkoutResponse.setCheckOutStatus(CheckOutStatus.CHECKOUT_TIMED_OUT);
					
				CallbackSender.sendCallbackMessage(result.getHandler(), checkoutResponse);

					SessionSettings.getInstance().setState(savedTripStatus);
					
					return false;

				} else {		
							
					CountResponse response;

					
					response = (CountResponse)result.getPayload();
					if (!response.isSuccess() || response.getResponseStatus() == ResponseStatus.SERVER_ERROR || response
							.getResponseStatus() == ResponseStatus.SERVER_TIMEOUT) {
						
						// While lastTripStatusNumber is below 15, failed polls are limited to 2
						// minutes (120000 ms) from checkoutStartTime. For example, a failure 125 s
						// after checkout began with no status yet ends the checkout as
						// CHECKOUT_TIMED_OUT, while a failure at 100 s is retried. Once a status
						// of 15 or more has been seen, failures are retried until the 30-minute
						// timer alone ends the checkout.
						if(lastTripStatusNumber < 15) {

							if(checkoutStartTime != 0 && System.currentTimeMillis() - checkoutStartTime > 120000) {
								
								CheckOutResponse checkoutResponse = new CheckOutResponse();
								checkoutResponse.setSuccess(true);
								checkoutResponse.setResponseStatus(ResponseStatus.SUCCESS);
								checkoutResponse.setCheckOutStatus(CheckOutStatus.CHECKOUT_TIMED_OUT);
									
							CallbackSender.sendCallbackMessage(result.getHandler(), checkoutResponse);
								
								stopCheckoutTimer();
								SessionSettings.getInstance().setState(savedTripStatus);
								
								return false;
							}
						}

		                FailoverScheduler.getInstance().setRetryHandler(new Handler(this));
		                FailoverScheduler.getInstance().setFailoverHandler(result.getHandler());
		                FailoverScheduler.getInstance().startDelayedRetry();    
		                return false;
					} else {		
					// Clearing the start time turns off the 2-minute limit after the first
					// successful status, because the failure branch only applies it when the start
					// time is nonzero.
					checkoutStartTime = 0L;
					
					// Kept so that a later TripSummary without success can still tell whether
					// checkout reached the complete code.
					lastTripStatusNumber = response.getTripStatusNumber();
					switch(response.getTripStatusNumber()) {
					
					// Status 1 ends the checkout with ERROR and returns to the state saved when
					// checkOut began.
					case 1:

							CheckOutResponse checkoutResponse = new CheckOutResponse();
							checkoutResponse.setSuccess(false);
							checkoutResponse.setResponseStatus(ResponseStatus.SUCCESS);
							checkoutResponse.setCheckOutStatus(CheckOutStatus.ERROR);
							
							CallbackSender.sendCallbackMessage(result.getHandler(), checkoutResponse);

							stopCheckoutTimer();	
							SessionSettings.getInstance().setState(savedTripStatus);
							
							
					break;
				
					case 15:
					
							FailoverScheduler.getInstance().setRetryHandler(new Handler(this));
							FailoverScheduler.getInstance().setFailoverHandler(result.getHandler());
							FailoverScheduler.getInstance().startDelayedRetry();	
							
							break;
				
					case 16:
					
							FailoverScheduler.getInstance().setRetryHandler(new Handler(this));
							FailoverScheduler.getInstance().setFailoverHandler(result.getHandler());
							FailoverScheduler.getInstance().startDelayedRetry();	
							
							break;
				
					// Status 30 moves on to the trip summary request instead of polling again.
					case 30:
					
							TripSummaryRequest request;
							
							request = new TripSummaryRequest(new Handler(this));
							
							request.execute(null, result.getHandler());
							break;
					case 10:
							FailoverScheduler.getInstance().setRetryHandler(new Handler(this));
							FailoverScheduler.getInstance().setFailoverHandler(result.getHandler());
							FailoverScheduler.getInstance().startDelayedRetry();	
							
							break;
				
					// Status 20 asks for a trip summary once per checkout. Later 20s fall back to
					// the delayed retry. retryAttempted is cleared by checkOut.
					case 20:
							if (retryAttempted) {
								FailoverScheduler.getInstance().setRetryHandler(new Handler(this));
								FailoverScheduler.getInstance().setFailoverHandler(result.getHandler());
								FailoverScheduler.getInstance().startDelayedRetry();	
							
								break;
							}
							else {
								retryAttempted = true;
								TripSummaryRequest retryRequest;
								
								retryRequest = new TripSummaryRequest(new Handler(this));

								retryRequest.execute(null, result.getHandler());
								break;
							}
					// Status 0 resubmits the whole checkout. failoverAttempts is incremented
					// first, so attempts 1 and 2 resubmit with a TEMPORARY_DELAY callback, and
					// attempt 3 gives up with ERROR. That makes at most two resubmissions after
					// the first checkout request. checkOut resets the counter, and so does giving
					// up.
					case 0:
							++CheckoutRequest.failoverAttempts;
							if (CheckoutRequest.failoverAttempts < 3) {
								CheckOutResponse temporaryDelayResponse = new CheckOutResponse();
								temporaryDelayResponse.setSuccess(true);
								temporaryDelayResponse.setResponseStatus(ResponseStatus.SUCCESS);
								temporaryDelayResponse.setCheckOutStatus(CheckOutStatus.TEMPORARY_DELAY);
									
							CallbackSender.sendCallbackMessage(result.getHandler(), temporaryDelayResponse);

								
								CheckoutRequest checkoutRequest;
						
								checkoutRequest = new CheckoutRequest(new Handler(this));
								
								// start checkout
								checkoutRequest.execute(null, result.getHandler());								
								
							} else {
								CheckoutRequest.failoverAttempts = 0;
								
								CheckOutResponse errorResponse = new CheckOutResponse();
								errorResponse.setSuccess(false);
								errorResponse.setResponseStatus(ResponseStatus.SUCCESS);
								errorResponse.setCheckOutStatus(CheckOutStatus.ERROR);
									
							CallbackSender.sendCallbackMessage(result.getHandler(), errorResponse);

								stopCheckoutTimer();	
								SessionSettings.getInstance().setState(savedTripStatus);
							}
							
					break;
				
					// Any status not listed, such as 10, 15 or 16, keeps polling through the
					// failover scheduler.
					default:
						
							FailoverScheduler.getInstance().setRetryHandler(new Handler(this));
							FailoverScheduler.getInstance().setFailoverHandler(result.getHandler());
							FailoverScheduler.getInstance().startDelayedRetry();	
							break;
							
					}
					
				}
					
			  }
			
			}
		}

		return false;
	}
	
	/**
	 * Each call creates a new Timer with its own thread. checkoutTimerRunning is set first, so a
	 * CountResponse seen from now on is treated as live.
	 */
	private void startCheckoutTimer() {
		checkoutTimerRunning = true;
		
		timeoutTask = new CommerceTimerTask(this);

		timeoutTimer = new Timer();

		// checkout times out after 30 minutes
		timeoutTimer.schedule(timeoutTask, 1800000L);		
	}

	/**
	 * Must only follow startCheckoutTimer, because the task and timer fields are null otherwise.
	 * The flag is cleared first, so any late CountResponse is reported as timed out.
	 */
	private void stopCheckoutTimer() {
		checkoutTimerRunning = false;
		timeoutTask.cancel();
		timeoutTimer.cancel();
		timeoutTask = null;
		timeoutTimer = null;
	}
	
	public String getCheckoutBarcodeNumber() {
		return checkoutBarcodeNumber;
	}

	public void setCheckoutBarcodeNumber(String checkoutBarcodeNumber) {
		this.checkoutBarcodeNumber = checkoutBarcodeNumber;
	}
	
	public String getAuditBarcodeNumber() {
		return auditBarcodeNumber;
	}

	public void setAuditBarcodeNumber(String auditBarcodeNumber) {
		this.auditBarcodeNumber = auditBarcodeNumber;
	}
	
	public String getCheckoutEncodedBarcodeImage() {
		return checkoutEncodedBarcodeImage;
	}

	public void setCheckoutEncodedBarcodeImage(String checkoutEncodedBarcodeImage) {
		this.checkoutEncodedBarcodeImage = checkoutEncodedBarcodeImage;
	}
	
	public String getAuditEncodedBarcodeImage() {
		return auditEncodedBarcodeImage;
	}

	public void setAuditEncodedBarcodeImage(String auditEncodedBarcodeImage) {
		this.auditEncodedBarcodeImage = auditEncodedBarcodeImage;
	}
	
	public String getBarcodeImageFormat() {
		return barcodeImageFormat;
	}
	
	public void setBarcodeImageFormat(String barcodeImageFormat) {
		this.barcodeImageFormat = barcodeImageFormat;
	}

}
