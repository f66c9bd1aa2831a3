package com.dravitro.mcommerce.failover;

import android.os.Handler;

import com.dravitro.mcommerce.model.CountResponse;

/**
 * Singleton class holding the retry state of the trip status requests during failover
 * and running the delayed retry.
 *
 */
public final class FailoverScheduler {
	
	//=====================================================================================================
	// attributes
	//=====================================================================================================
	private static FailoverScheduler instance  = new FailoverScheduler();
	public static CountResponse tripStatusResult = new CountResponse();
	/**
	 * Counts trip status retries in FailoverHandler.decideFailover. After 3 the failover starts,
	 * and the count is reset there.
	 */
	public static int retryCount = 0;
	static Handler failoverHandler;
	static Handler retryHandler;
	
		
	/**
	 * Private constructor
	 */
	private FailoverScheduler(){
		
		// Any new instance, including one made by getInstance after reset, clears both handlers,
		// so set them again afterwards.
		failoverHandler = null;
		retryHandler = null;
	}
	
	/**
	 * @return the singleton instance
	 */
	public static FailoverScheduler getInstance() {
		
		if (instance == null){
			instance = new FailoverScheduler();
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
	 * Sets the handler that receives the result of the delayed request
	 * @param handler
	 */
	public static void setFailoverHandler(Handler handler){
		failoverHandler = handler;
	}
	
	/**
	 * Sets the handler the delayed request is created with
	 * @param handler
	 */
	public static void setRetryHandler(Handler handler){
		retryHandler = handler;
	}
	
	/**
	 * Runs the trip status request after a delay on a new thread
	 */
	public final void startDelayedRetry() {

        // Each call starts its own thread and sends one more request. Nothing here limits the
        // number of calls.
        Thread updateThread = new Thread(new FailoverDelayTask(this));
        updateThread.start();
	}	
}
