/*
 * Reacts to connectivity broadcasts for a WiFiConnectionManager that had to switch WiFi on. It
 * only acts on a connected WIFI network while the manager is at step 1, and from there either
 * shortens the pending timeout or starts the scan.
 */
package com.dravitro.mobile.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.dravitro.mobile.util.LibraryLog;

final class WifiConnectivityReceiver extends BroadcastReceiver
{
	private WiFiConnectionManager manager = null;
	
	WifiConnectivityReceiver(WiFiConnectionManager manager)
	{
		this.manager = manager;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		LibraryLog.d(WiFiConnectionManager.logTag, "WifiStateReceiver - onReceive");

		NetworkInfo ninfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
		if (ninfo != null
				&& ninfo.getTypeName().equals("WIFI"))
		{
			/*
			 * We only care about WIFI connectivity state changes, not mobile/cellular. DISCONNECTED events are
			 * ignored.
			 */
			LibraryLog.d(WiFiConnectionManager.logTag, "NetworkInfo - TypeName=" + ninfo.getTypeName() + ", state=" + ninfo.getState());
			// Step 1 is only set when the manager enabled WiFi itself, so connections during other
			// steps are left to the other receivers.
			if (ninfo.getState() == NetworkInfo.State.CONNECTED)
			{
				if (manager.connectionStep == 1)
				{
					if (manager.isTargetNetworkConnected())
					{
						if (manager.timeoutHandler != null)
						{
							manager.timeoutHandler.removeCallbacks(manager.timeoutTask);
						}

						// Already on the target: a 2000 ms timeout replaces the pending one so
						// cleanup soon reports the status.
						if (manager.timeoutHandler == null) manager.timeoutHandler = new Handler();
						manager.timeoutHandler.postDelayed(manager.timeoutTask, 2000); // Stay connected a while
					}
					else
					{
						// WiFi enabled but not connected to target network yet - start scan
						manager.connectionStep = 2;
						LibraryLog.d(WiFiConnectionManager.logTag, "Starting wifi scan...");
						// Step 2 hands control to the scan results receiver, which ignores
						// broadcasts at any other step.
						manager.wifiManager.startScan();
					}
				}
			}
			else if (ninfo.getState() == NetworkInfo.State.DISCONNECTED)
			{
				// Nothing to do
			}
		}
	}
}
