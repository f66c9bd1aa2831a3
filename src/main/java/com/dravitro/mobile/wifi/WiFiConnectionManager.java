package com.dravitro.mobile.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.dravitro.mobile.enums.WifiStatus;
import com.dravitro.mobile.util.LibraryLog;
import com.dravitro.mobile.util.SessionSettings;

import java.util.List;

/**
 * WiFiConnectionManager is used to move the Android device to the in-store WiFi
 * network. The resulting WifiStatus is sent to the callback handler:
 * <ul>
 * <li>WIFI_OFF - Wifi was off, connect action was tried and failed
 * <li>WIFI_ON - Wifi is on, but no network is connected
 * <li>SSID_VISIBLE - Target SSID is visible, but not connected
 * <li>SSID_NOT_VISIBLE - Target SSID was NOT visible
 * <li>ASSOCIATED - Device is currently connected to the target network
 * </ul>
 */
public class WiFiConnectionManager
{
	static final String logTag = WiFiConnectionManager.class.getSimpleName();
	WifiManager wifiManager;
	/**
	 * Progress marker shared with the receivers: 0 idle, 1 waiting for WiFi to turn on, 2
	 * scanning, 3 configuring, 4 and 5 enabling the target. Each receiver acts only at its own
	 * step.
	 */
	int connectionStep = 0;
	private Context context = null;
	String targetSsid = null;
	private Handler callbackHandler = null;
	Handler timeoutHandler = null;
	private BroadcastReceiver connectivityReceiver = new WifiConnectivityReceiver(this);
	private BroadcastReceiver scanReceiver = new WifiScanResultsReceiver(this);
	private BroadcastReceiver stateReceiver = new WifiTargetConnectReceiver(this);
	final Runnable timeoutTask = new DisconnectRunnable(this);

	/**
	 * Connect to the configured in-store WiFi network
	 * 
	 * @param context Android context
	 * @param handler Asynchronous callback handler to send WiFiStatus
	 */
	public void connectToTargetNetwork(Context context, Handler handler)
	{
		// Default timeout is 15 * 1000 = 15000 ms. The SSID comes from the session settings.
		connectToTargetNetwork(context, SessionSettings.getInstance().getInstoreEssid(), 15 * 1000, handler);
	}

	/**
	 * Connect to a specific WiFi network passed in
	 * 
	 * @param context Android context
	 * @param targetSSID WiFi network name
	 * @param timeout Time in milliseconds before the attempt is cleaned up
	 * @param handler Asynchronous callback handler to send WiFiStatus
	 */
	public void connectToTargetNetwork(Context context, String targetSSID, long timeout, Handler handler)
	{
		targetSsid = targetSSID;
		this.context = context;
		callbackHandler = handler;
		// The timeout of an earlier attempt must not clean up this one.
		if (timeoutHandler != null)
		{
			timeoutHandler.removeCallbacks(timeoutTask);
		}
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one. The timeout task is posted before any other step, including the early
		// ASSOCIATED return.
		timeoutHandler = new Handler();
		timeoutHandler.postDelayed(timeoutTask, timeout);

		// Initialze state variables
		connectionStep = 0;
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		// Already on the target: ASSOCIATED is sent without registering receivers, and the posted
		// timeout task stays pending.
		if (isTargetNetworkConnected())
		{
			notifyStatus(handler, WifiStatus.ASSOCIATED);
			return;
		}

		// Start what gets called in response to success, failure, or progress
		context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		context.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		context.registerReceiver(stateReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));

		boolean wifiEnabled = wifiManager.isWifiEnabled();
		LibraryLog.d(logTag, "wifiEnabled=" + wifiEnabled);

		if (!wifiEnabled)
		{
			LibraryLog.d(logTag, "Enabling WIFI...");
			connectionStep = 1;
			// A refused request sends WIFI_OFF, but the receivers stay registered. When it is
			// accepted, the connectivity receiver continues from step 1.
			wifiEnabled = wifiManager.setWifiEnabled(true);
			if (!wifiEnabled)
			{
				notifyStatus(handler, WifiStatus.WIFI_OFF);
			}

			return;
		}

		// Start scanning
		connectionStep = 2;
		LibraryLog.d(logTag, "Starting wifi scan...");
		wifiManager.startScan();
	}

	/**
	 * Ends an attempt and reports the current status. Unregister errors are swallowed because the
	 * receivers are not registered after the early ASSOCIATED return. The context must be set,
	 * since getStatus uses it.
	 */
	final void cleanup()
	{
		LibraryLog.d(logTag, "cleanupConnectToTargetNetwork");

		if (context != null)
		{
			try { context.unregisterReceiver(connectivityReceiver); } catch (Exception e){}
			try { context.unregisterReceiver(scanReceiver); } catch (Exception e){}
			try { context.unregisterReceiver(stateReceiver); } catch (Exception e){}
		}

		if (timeoutHandler != null)
		{
			try { timeoutHandler.removeCallbacks(timeoutTask); } catch (Exception e){}
			timeoutHandler = null;
		}

		connectionStep = 0;
		WifiStatus status = getStatus(context, targetSsid);
		LibraryLog.d(logTag, "cleanupConnectToTargetNetwork - WiFi status=" + status.getName());
		notifyStatus(callbackHandler, status);
	}

	/**
	 * Called once the target connection is made: the pending timeout is replaced with a 2000 ms
	 * one, as the receivers do when already on the target, so cleanup reports the status.
	 */
	final void mngPortForwarding()
	{
		if (timeoutHandler != null)
		{
			timeoutHandler.removeCallbacks(timeoutTask);
		}

		if (timeoutHandler == null) timeoutHandler = new Handler();
		timeoutHandler.postDelayed(timeoutTask, 2000); // Stay connected a while
	}

	/**
	 * Static method to detect WiFi status
	 * 
	 * @param targetSSID WiFi SSID name
	 * @param context Android context
	 * @return A WiFiStatus enum
	 */
	public static WifiStatus getStatus(Context context, String targetSSID)
	{
		WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (!wifiMan.isWifiEnabled())
		{
			return WifiStatus.WIFI_OFF;
		}

		WifiInfo winfo;
		if ((winfo = wifiMan.getConnectionInfo()) != null
				&& winfo.getSSID() != null)
		{
			// Connection info can put quotes around the SSID, so the target is compared with and
			// without them. Scan results below are compared without quotes.
			if (winfo.getSSID().equals(quoteSsid(targetSSID)) || winfo.getSSID().equals(targetSSID))
			{
				return WifiStatus.ASSOCIATED;
			}

			boolean found = false;
			List<ScanResult> scanres = wifiMan.getScanResults();
			for (ScanResult result : scanres)
			{
				if (targetSSID.equals(result.SSID))
				{
					found = true;
					break;
				}
			}

			return found ? WifiStatus.SSID_VISIBLE : WifiStatus.SSID_NOT_VISIBLE;
		}

		return WifiStatus.WIFI_ON;
	}

	/**
	 * Determines if we are currently connected to the in-store WiFi network. The SSID is taken from the
	 * session settings.
	 * 
	 * @param context The current application context
	 * @return true if currently connected to the in-store WIFI network
	 */
	public static boolean isConnectedToTargetNetwork(Context context)
	{
		return isConnectedToTargetNetwork(context, SessionSettings.getInstance().getInstoreEssid());
	}

	/**
	 * Determines if we are currently connected to the in-store WiFi network.
	 * 
	 * @param context The current application context
	 * @param network WIFI network ID
	 * @return true if currently connected to the in-store WIFI network
	 */
	public static boolean isConnectedToTargetNetwork(Context context, String network)
	{
		WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (!wifiMan.isWifiEnabled())
		{
			return false;
		}

		final WifiInfo wifiInf = wifiMan.getConnectionInfo();

		if (wifiInf != null && wifiInf.getSSID() != null &&
				(wifiInf.getSSID().equals(quoteSsid(network)) || wifiInf.getSSID().equals(network)))
		{
			return true;
		}

		return false;
	}

	/**
	 * Turns off the WiFi radio
	 * 
	 * @param context The current application context
	 * @return true if WiFi was successfully turned off
	 */
	public static boolean turnOffWifi(Context context)
	{
		WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifiMan.setWifiEnabled(false);
	}

	final boolean isTargetNetworkConnected()
	{
		if (!wifiManager.isWifiEnabled())
		{
			return false;
		}

		WifiInfo winfo;
		if ((winfo = wifiManager.getConnectionInfo()) != null
				&& winfo.getSSID() != null)
		{
			if (winfo.getSSID().equals(quoteSsid(targetSsid)) || winfo.getSSID().equals(targetSsid))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the saved network id for the SSID, or -1 when it is not saved or the list cannot be
	 * read.
	 */
	final int isNetworkConfigured(String ssid)
	{
		LibraryLog.d(logTag, "isNetworkConfigured for >" + ssid + "<");
		String essid = quoteSsid(ssid);
		try
		{
			List<WifiConfiguration> cfgs = wifiManager.getConfiguredNetworks();
			for (WifiConfiguration cfg : cfgs)
			{
				LibraryLog.d(logTag, "Config - essid=:" + cfg.SSID + ", id=" + cfg.networkId);
				if (essid.equals(cfg.SSID))
				{
					LibraryLog.d(logTag, "Network IS configured - essid=:" + cfg.SSID + ", id=" + cfg.networkId);
					return cfg.networkId;
				}
			}
		}
		catch (Exception e)
		{
			LibraryLog.d(logTag, "isNetworkConfigured exception - " + e.getMessage());
		}

		return -1;
	}

	/**
	 * Saved configurations hold the SSID in double quotes, e.g. MyNet becomes "MyNet".
	 */
	static String quoteSsid(String ssid)
	{
		return "\"" + ssid + "\"";
	}

	private static void notifyStatus(Handler handler, WifiStatus wifiStatus)
	{
		if (handler != null)
		{
			Message resp = handler.obtainMessage();
			if (resp != null)
			{
				resp.obj = wifiStatus;
				handler.sendMessage(resp);
			}
		}
	}
}
