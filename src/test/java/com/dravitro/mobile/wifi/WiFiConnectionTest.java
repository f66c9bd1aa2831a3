/*
 * Drives WiFiConnectionManager against Robolectric's shadow WifiManager. The helpers stage the
 * host's connection info and scan results, send the system broadcasts the manager listens for, and
 * idle the main looper so the queued receivers run before the test goes on. setUp loads the
 * library with STORE as the in-store SSID, which the short form of connectToTargetNetwork
 * configures as its target. Each test then checks the WifiStatus posted to AppCallbacks' handler
 * against the static status queries.
 */
package com.dravitro.mobile.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.dravitro.AppCallbacks;
import com.dravitro.mobile.CatalinaMobile;
import com.dravitro.mobile.enums.WifiStatus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WiFiConnectionTest {

    /**
     * The in-store network: it comes from settings in the first test and is passed explicitly in
     * the second.
     */
    private static final String STORE = "DRV-Store-2417";

    private Application context;
    private WifiManager wifi;
    private AppCallbacks app;

    private ShadowWifiManager host() {
        return shadowOf(wifi);
    }

    /** The host's connection moves to the given network. */
    private void connectedTo(String ssid) {
        // WifiInfo has no public setter for its SSID, so it is set through the shadow and then
        // installed as the host's current connection.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        host().setConnectionInfo(info);
    }

    private void scanFinds(String... ssids) {
        List<ScanResult> results = new ArrayList<ScanResult>();
        for (String ssid : ssids) {
            // Only the SSID differs between results; the BSSID, capabilities, level and frequency
            // are fixed.
            results.add(ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", "[ESS]", -50, 2437));
        }
        host().setScanResults(results);
        // sendBroadcast only queues delivery on the main looper; idling it runs the receivers now,
        // so assertions after the helper already see the broadcast handled.
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void broadcastConnected(String action) {
        Intent intent = new Intent(action);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // newInstance takes no type name, so mTypeName is written by reflection to make the info
        // name itself WIFI.
        ReflectionHelpers.setField(info, "mTypeName", "WIFI");
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        app = new AppCallbacks();
        Properties settings = AppCallbacks.settings("http://127.0.0.1:1", "http://127.0.0.1:1");
        settings.put(CatalinaMobile.SETTING_INSTORE_SSID, STORE);
        assertTrue(CatalinaMobile.getInstance().loadLibrary(settings));
    }

    @After
    public void tearDown() {
        CatalinaMobile.getInstance().shutdown();
    }

    @Test
    public void joinsInStoreWifi() {
        // Wi-Fi starts disabled so the test can see connectToTargetNetwork switch it on.
        wifi.setWifiEnabled(false);
        new WiFiConnectionManager().connectToTargetNetwork(context, app.handler);
        assertTrue(wifi.isWifiEnabled());

        broadcastConnected(ConnectivityManager.CONNECTIVITY_ACTION);
        scanFinds("Guest", STORE);
        // The pair's first value is the id of the network last enabled. Its configuration must
        // carry the SSID in double quotes, the form Android uses for ASCII SSIDs.
        int networkId = host().getLastEnabledNetwork().first;
        assertEquals("\"" + STORE + "\"", host().getWifiConfiguration(networkId).SSID);

        connectedTo(STORE);
        broadcastConnected(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Advances the main looper's clock by two seconds so messages posted with a delay in that
        // span run before the status is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(WifiStatus.ASSOCIATED, app.await(WifiStatus.class));
        assertTrue(WiFiConnectionManager.isConnectedToTargetNetwork(context));
    }

    @Test
    public void targetNotVisibleOrAlreadyJoined() {
        wifi.setWifiEnabled(true);
        connectedTo("Guest");
        new WiFiConnectionManager().connectToTargetNetwork(context, STORE, 15000, app.handler);
        // The scan lists other networks but not STORE, so both the posted status and getStatus
        // give SSID_NOT_VISIBLE. Neighbour, seen but not joined, gives SSID_VISIBLE.
        scanFinds("Guest", "Neighbour");
        assertEquals(WifiStatus.SSID_NOT_VISIBLE, app.await(WifiStatus.class));
        assertEquals(WifiStatus.SSID_NOT_VISIBLE, WiFiConnectionManager.getStatus(context, STORE));
        assertEquals(WifiStatus.SSID_VISIBLE, WiFiConnectionManager.getStatus(context, "Neighbour"));

        connectedTo(STORE);
        // Already joined to STORE, the call reports ASSOCIATED with no scan or broadcast in
        // between.
        new WiFiConnectionManager().connectToTargetNetwork(context, STORE, 15000, app.handler);
        assertEquals(WifiStatus.ASSOCIATED, app.await(WifiStatus.class));

        assertTrue(WiFiConnectionManager.turnOffWifi(context));
        assertEquals(WifiStatus.WIFI_OFF, WiFiConnectionManager.getStatus(context, STORE));
        assertFalse(WiFiConnectionManager.isConnectedToTargetNetwork(context));
    }
}
