/*
 * Run on a new thread by FailoverScheduler, it sleeps three seconds, then sends a trip status
 * request built with the scheduler's static retry handler and reporting to its static failover
 * handler. An interrupt only cuts the wait short.
 */
package com.dravitro.mcommerce.failover;

import com.dravitro.mcommerce.request.TripStatusRequest;

final class FailoverDelayTask implements Runnable{

	/**
	 * Constructor 
	 */
	FailoverDelayTask(FailoverScheduler failoverScheduler) {

	}

	@Override
	public final void run() {

		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

        TripStatusRequest tripStatusRequest;
        tripStatusRequest = new TripStatusRequest(FailoverScheduler.retryHandler);
        tripStatusRequest.execute(null, FailoverScheduler.failoverHandler);
	}
}
