/*
 * Handles scan result broadcasts for a WiFiConnectionManager at step 2. When the target SSID
 * appears in the results it finds or adds an open network configuration and asks WifiManager to
 * connect to it; when it doesn't, or adding or enabling fails, it calls cleanup, which unregisters
 * the receivers and reports the current status.
 */
package com.dravitro.mobile.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;

import com.dravitro.mobile.util.LibraryLog;

import java.util.List;

final class WifiScanResultsReceiver extends BroadcastReceiver
{
	private WiFiConnectionManager manager = null;
	
	WifiScanResultsReceiver(WiFiConnectionManager manager)
	{
		this.manager = manager;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		LibraryLog.d(WiFiConnectionManager.logTag, "WifiScanResultsReceiver - onReceive");

		// Scan broadcasts also arrive outside an attempt or after this receiver has already acted;
		// only step 2 is handled.
		if (manager.connectionStep != 2)
		{
			return;
		}

		// Already on the target, so the pending timeout is replaced with a 2000 ms one and no
		// connection is attempted.
		if (manager.isTargetNetworkConnected())
		{
			if (manager.timeoutHandler != null)
			{
				manager.timeoutHandler.removeCallbacks(manager.timeoutTask);
			}

			if (manager.timeoutHandler == null) manager.timeoutHandler = new Handler();
			manager.timeoutHandler.postDelayed(manager.timeoutTask, 2000); // Stay connected a while

			return;
		}

		boolean found = false;
		List<ScanResult> scanres = manager.wifiManager.getScanResults();
		for (ScanResult result : scanres)
		{
			LibraryLog.d(WiFiConnectionManager.logTag, "Scan found ESSID:" + result.SSID);

			// Scan results carry the SSID without quotes, so the bare target name is compared.
			if (manager.targetSsid.equals(result.SSID))
			{
				found = true;
				break;
			}
		}

		if (found)
		{
			LibraryLog.d(WiFiConnectionManager.logTag, "Scan found our ESSID:" + manager.targetSsid);

			LibraryLog.d(WiFiConnectionManager.logTag, "connectToVisibleNetwork");
			String ssid = manager.targetSsid;
			// Moving past step 2 before any work makes further scan broadcasts return early.
			manager.connectionStep = 3;
			int networkId = manager.isNetworkConfigured(ssid);
			LibraryLog.d(WiFiConnectionManager.logTag, "Our network is configured returned:" + networkId);

			// isNetworkConfigured gives -1 both when no saved configuration matches and when
			// reading them fails, so either case adds a new one.
			if (networkId < 0)
			{
				LibraryLog.d(WiFiConnectionManager.logTag, "Adding our network to configuration...");

				// An open network: no key management and the OPEN authentication algorithm, with
				// the SSID in quotes as configurations store it.
				WifiConfiguration cfg = new WifiConfiguration();
				cfg.SSID = WiFiConnectionManager.quoteSsid(manager.targetSsid);
				cfg.hiddenSSID = false;
				cfg.priority = 1;
				cfg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				cfg.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				cfg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				cfg.status = WifiConfiguration.Status.ENABLED;

				networkId = manager.wifiManager.addNetwork(cfg);
				LibraryLog.d(WiFiConnectionManager.logTag, "addNetwork returned: " + networkId);

				// A negative id means addNetwork failed; cleanup ends the attempt and reports the
				// status.
				if (networkId < 0)
				{
					manager.cleanup();
					return;
				}
				else
				{
					manager.wifiManager.saveConfiguration();
				}
			}

			manager.connectionStep = 4;

			manager.connectionStep = 5;
			// On success nothing is sent from here; the pending timeout task is still scheduled.
			// On failure cleanup ends the attempt at once.
			boolean stat = manager.wifiManager.enableNetwork(networkId, true);
			LibraryLog.d(WiFiConnectionManager.logTag, "Enable our SSID returned:" + stat);
			if (!stat)
			{
				manager.cleanup();
			}
		}
		else
		{
			// The target is not in the results, so the attempt ends at once rather than waiting
			// for the timeout.
			LibraryLog.d(WiFiConnectionManager.logTag, "Scan DID NOT FIND ESSID:" + manager.targetSsid);
			manager.cleanup();
		}
	}
}
