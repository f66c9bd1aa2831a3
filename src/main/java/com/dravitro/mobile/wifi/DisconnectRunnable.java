/*
 * Runnable that logs a farewell and hands all teardown to the WiFiConnectionManager it was built
 * with.
 */
package com.dravitro.mobile.wifi;

import com.dravitro.mobile.util.LibraryLog;

/**
 * Runs the cleanup of the connection manager.
 *
 */
final class DisconnectRunnable implements Runnable {

    private WiFiConnectionManager connectionManager;

    DisconnectRunnable(WiFiConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    @Override
    public final void run() {
        LibraryLog.d(WiFiConnectionManager.logTag, "Bye bye !!");
        // The runnable keeps no state beyond this reference, so any cleanup work lives in the
        // manager.
        connectionManager.cleanup();
    }

}
