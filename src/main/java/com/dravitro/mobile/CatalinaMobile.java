/*
 * Serves as the process-wide entry point that records whether the library's settings were accepted
 * and tears down the feature singletons. loadLibrary passes the caller's Properties to
 * SessionSettings and keeps the boolean result in loaded, which getLibraryInfo checks before
 * reading settings back out. shutdown stops each component, resets the settings, clears loaded and
 * drops the shared instance, so the next getInstance call builds a fresh object that starts
 * unloaded.
 */
package com.dravitro.mobile;

import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.dravitro.mcommerce.MobileCommerce;
import com.dravitro.mcommerce.MobileCommerceMedia;
import com.dravitro.mobile.util.LibraryLog;
import com.dravitro.mobile.util.SessionSettings;
import com.dravitro.mrewards.MobileRewards;
import com.dravitro.scanner.BarcodeScanner;

import java.util.Properties;

public class CatalinaMobile {
	private static final String LOG_TAG = CatalinaMobile.class.getSimpleName();
	
	private boolean loaded = false;
	/**
	 * Created eagerly when the class loads; shutdown sets it to null and getInstance rebuilds it
	 * lazily.
	 */
	private static CatalinaMobile instance = new CatalinaMobile();
	
	public final static String SETTING_CREDENTIAL = "settingCredential";
    public final static String SETTING_CREDENTIAL_TYPE = "settingCredentialType";
    public final static String SETTING_PIN = "settingPin";
    public final static String SETTING_PREFERRED_STORE = "settingPreferredStore";
    public final static String SETTING_APP_CONTEXT = "settingAppContext";
    public final static String SETTING_OPCO = "settingOpco";
    public final static String SETTING_PRIMARY_SHOPPER_SERVER_ADDRESS = "settingPrimaryShopperServerAddress";
    public final static String SETTING_SECONDARY_SHOPPER_SERVER_ADDRESS = "settingSecondaryShopperServerAddress";
    public final static String SETTING_MEDIA_SERVER_ADDRESS = "settingMediaServerAddress";
    public final static String SETTING_INSTORE_SSID = "settingInstoreEssid";
    public final static String SETTING_CHECKOUT_COMPLETE_CODE = "settingCheckoutCompleteCode";
    public final static String SETTING_SCANNER_LICENSE_KEY = "settingScannerLicenseKey";
    public final static String SETTING_CLIENT_APP_VERSION = "clientAppVersion";

    public final static String LIBRARY_INFO_VERSION = "libraryInfoVersion";
    public final static String LIBRARY_INFO_BUILD_NUMBER = "libraryInfoBuildNumber";
    public final static String LIBRARY_INFO_RETAILER_OPCO = "libraryInfoRetailerOpco";
    public final static String LIBRARY_INFO_COMPATIBLE_OS = "libraryInfocompatibleOS";
    public final static String LIBRARY_INFO_COMPATIBLE_HW = "libraryInfoCompatibleHW";
	
	private CatalinaMobile() { }
	
	public static CatalinaMobile getInstance() {
		// Null only after shutdown has cleared it; the new object starts with loaded false, so
		// loadLibrary must be called again.
		if (instance == null) {
			instance = new CatalinaMobile();
		}
		return instance;
	}
	
	public boolean loadLibrary(final Properties apiSettings) {
		LibraryLog.d(LOG_TAG, "Initializing Catalina Mobile library");
		// Cleared first so that if SessionSettings.initialize throws, isLibraryLoaded reports
		// false rather than an earlier success.
		loaded = false;
		loaded = SessionSettings.getInstance().initialize(apiSettings);
		return loaded;
	}
	
	public boolean isLibraryLoaded() {
		return loaded;
	}
	
	public void shutdown() {
		// Stops commerce, media and scanner, resets the session settings, then stops rewards; the
		// instance is dropped only at the very end.
		MobileCommerce.getInstance().shutdown();
		MobileCommerceMedia.getInstance().shutDown();
		BarcodeScanner.getInstance().shutDown();
		SessionSettings.getInstance().reset();
		MobileRewards.getInstance().shutDown();
		loaded = false;
		instance = null;
	}
	
	public Properties getLibraryInfo() {
		if (! isLibraryLoaded()) {
			Log.e(LOG_TAG, "Library not loaded. Call this method after initializing the library");
			// Callers must handle a null result whenever loadLibrary has not succeeded or shutdown
			// has run since.
			return null;
		}
		Properties props = new Properties();
		props.put(LIBRARY_INFO_VERSION, "1.54.40");
		props.put(LIBRARY_INFO_BUILD_NUMBER, "128");
		props.put(LIBRARY_INFO_RETAILER_OPCO, SessionSettings.getInstance().getOpco());
		// Stored as the string "true" when the running API level is at least FROYO, otherwise
		// "false".
		props.put(LIBRARY_INFO_COMPATIBLE_OS, String.valueOf(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO));
		// Needs the context held by SessionSettings; reports as "true" or "false" whether the
		// device has an autofocus camera.
		props.put(LIBRARY_INFO_COMPATIBLE_HW, String.valueOf(SessionSettings.getInstance().getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)));
		return props;
	}
}
