package com.dravitro.mcommerce.request;

import android.os.Handler;

import com.dravitro.mobile.http.BaseTask;

/**
 * Holds the cart backup and submits the failover call that sends it
 *
 */
public class CartBackupRequest extends BaseTask {
    static final String logTag = CartBackupRequest.class.getSimpleName();
    /**
     * Static, so each new CartBackupRequest replaces the handler for all of them.
     */
    static Handler resultHandler;
    public static String backupJson;

    /**
     * Constructor 
     */
    public CartBackupRequest(Handler handler) {
    	resultHandler = handler;
    }

    public final void sendBackup() {

		FailoverLoginCall loginCall;
		loginCall = new FailoverLoginCall();

		// Submits a FailoverLoginCall, not this object.
		submit(loginCall);
	}
}
