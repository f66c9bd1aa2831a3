/*
 * Broadcast receiver that moves a WiFiConnectionManager's connection sequence forward when a
 * network-state broadcast reports CONNECTED. It reads and writes the manager's shared
 * connectionStep field, and acts only while that step is 5, meaning the target network request has
 * gone out. Once connected, it hands control back to the manager's port-forwarding logic.
 */
package com.dravitro.mobile.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.dravitro.mobile.util.LibraryLog;

/**
 * Target wi-fi connected event handler
 *
 */
final class WifiTargetConnectReceiver extends BroadcastReceiver {

    private WiFiConnectionManager connectionManager;

    WifiTargetConnectReceiver(WiFiConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    @Override
    public final void onReceive(Context c, Intent intent) {
        LibraryLog.d(WiFiConnectionManager.logTag, "wifiStateTargetConnectReceiver - onReceive");

        // step 5: request for the target network has been sent
        if (connectionManager.connectionStep != 5) {
            // not waiting for target network information
            return;
        }
        // The extra may be missing, so a null NetworkInfo is ignored and the step stays at 5 for a
        // later broadcast.
        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (networkInfo != null) {
            LibraryLog.d(WiFiConnectionManager.logTag, "wifiStateTargetConnectReceiver state=" + networkInfo.getState());
            // Any other state falls through with no change, so only CONNECTED moves the sequence
            // on.
            if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                // made it! configure port forwarding
                if (connectionManager.isTargetNetworkConnected()) {
                    // step 6: connected to the target network
                    connectionManager.connectionStep = 6;
                    LibraryLog.d(WiFiConnectionManager.logTag, "Associated with target network");
                } else {
                    LibraryLog.d(WiFiConnectionManager.logTag, "NOT Associated with target network - " +
                        connectionManager.wifiManager.getConnectionInfo().getSSID());
                }
                // This runs on every CONNECTED broadcast at step 5, whether or not the SSID
                // matched, so mngPortForwarding sees connectionStep as either 5 or 6.
                connectionManager.mngPortForwarding();
            }
        }
    }

}
