/*
 * Keeps one process-wide set of session settings: server addresses, the user credential, retailer
 * codes, trip and offer modes, a shared HTTP context and a device compatibility flag. initialize
 * copies values out of a Properties object, and the server-address methods need it to have
 * succeeded, since activeServerAddress stays null until then. Other code reads values through the
 * getters and changes the trip, offer and media flags through the setters. reset drops the context
 * objects and the singleton, so the next getInstance builds a fresh instance whose constructor
 * recomputes compatibility.
 */
package com.dravitro.mobile.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.dravitro.mcommerce.model.OffersMode;
import com.dravitro.mcommerce.model.TripState;
import com.dravitro.mobile.enums.CredentialType;
import com.dravitro.mobile.enums.LogLevel;
import com.dravitro.mrewards.mode.OfferFetchMode;

import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;

import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class SessionSettings {

	private static final String logTag = SessionSettings.class.getSimpleName();

	/* The singleton instance */
	private static SessionSettings instance = new SessionSettings();

	private Context appContext = null;
	private String credential = "";
	private CredentialType credentialType = CredentialType.OTHER;
	/**
	 * "-1" is both the starting value and what initialize writes back when the settings omit a
	 * preferred store.
	 */
	private String preferredStore = "-1";
	private String primaryServerAddress = null;
	private String secondaryServerAddress = null;
	private String mediaServerAddress = null;
	private String activeServerAddress = null;
	private String clientAppVersion = null;
	private String opco = null;
	/**
	 * Stays -1 until initialize parses a number from the settings.
	 */
	private int checkoutCompleteCode = -1;
	private String instoreEssid = null;
	/**
	 * Built on first use by getHttpContext.
	 */
	private HttpContext httpContext = null;
	/**
	 * Filled on the first getMacAddress call that has a context, then returned as is on later
	 * calls.
	 */
	private String macAddress;

	private TripState state = TripState.NONE;
	private OffersMode offersMode = OffersMode.NONE;
	private OfferFetchMode mrewardsStatus = OfferFetchMode.NONE;

	private String pin;
	private boolean secondaryConfigured = false;
	private boolean initialMediaPending = true;
	private boolean cleanedUp = false;
	private boolean compatible = true;

	/**
	 * The instance already exists from class loading, so the null check only creates one after
	 * reset has cleared it.
	 */
	public static SessionSettings getInstance() {
		if (instance == null) {
			instance = new SessionSettings();
		}

		return instance;
	}

	private SessionSettings() {
		updateCompatibility();
	}

	/**
	 * Returns false for null settings or when any required key is missing: primary and media
	 * server addresses, app context, credential, credential type, opco, checkout complete code and
	 * client app version. A false return can leave fields already set from keys read before the
	 * failing one.
	 */
	public final boolean initialize(Properties settings) {
		if (settings == null) { // No settings at all
			return false;
		}

		String templog;
		// The text must match a LogLevel constant name exactly; any other value is logged as an
		// error, the level is left as it was and initialization goes on.
		if ((templog = settings
				.getProperty("settingLogLevel")) != null) {
			try {
				LibraryLog.setLogLevel(LogLevel.valueOf(templog));
				LibraryLog.d(logTag, "Log Level set to: "
						+ LibraryLog.getLogLevel());

			} catch (Exception e) {
				LibraryLog.e(logTag,
						"Invalid log level passed to initialize: " + templog);
			}
		}

		String tempAddress;

		if ((tempAddress = settings
				.getProperty("settingPrimaryShopperServerAddress")) != null) {
			this.primaryServerAddress = tempAddress;
			// Each successful read of the primary address makes it the active one again, undoing
			// an earlier switchServer.
			this.activeServerAddress = this.primaryServerAddress;
		} else {
			LibraryLog.e(logTag,
					"Primary Shopper server address not provided" + templog);
			return false;
		}

		if ((tempAddress = settings
				.getProperty("settingSecondaryShopperServerAddress")) != null) {
			// The secondary address is optional: when it is missing only an error is logged and
			// initialize carries on.
			this.secondaryConfigured = true;
			this.secondaryServerAddress = tempAddress;
		} else {
			LibraryLog.e(logTag,
					"Secondary Shopper server address not provided" + templog);
		}

		if ((tempAddress = settings
				.getProperty("settingMediaServerAddress")) != null) {
			this.mediaServerAddress = tempAddress;
		} else {
			LibraryLog.e(logTag, "Media server address not provided" + templog);
			return false;
		}

		// Get the application context so we can fetch user device info
		Object temp;
		// Read with get rather than getProperty because Properties.getProperty returns null for
		// values that are not strings, and a Context is not one.
		if ((temp = settings.get("settingAppContext")) != null
				&& temp instanceof Context) {
			this.appContext = (Context) temp;
		} else {
			LibraryLog.e(logTag, "Context setting not provided");
			return false;
		}

		if ((tempAddress = settings
				.getProperty("settingCredential")) != null) {
			this.credential = tempAddress;
		} else {
			LibraryLog.e(logTag, "User credential setting not provided");
			return false;
		}

		// Also stored as an object rather than a string, so it is read with get and cast.
		this.credentialType = (CredentialType) settings
				.get("settingCredentialType");

		if (this.credentialType == null) {
			LibraryLog.e(logTag, "User credential type setting not provided");
			return false;
		}

		if ((tempAddress = settings.getProperty("settingOpco")) != null) {
			opco = tempAddress;
		} else {
			LibraryLog.e(logTag, "Retailer opco not provided");
			return false;
		}

		if ((tempAddress = settings
				.getProperty("settingCheckoutCompleteCode")) != null) {
			try {
				// For example "3" gives 3, while "3a" throws NumberFormatException and initialize
				// returns false.
				this.checkoutCompleteCode = Integer.valueOf(tempAddress);
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
				LibraryLog.e(logTag, "Checkout complete code should be a number only");
				return false;
			}
		} else {
			LibraryLog.e(logTag, "Checkout complete code not provided");
			return false;
		}

		if ((tempAddress = settings
				.getProperty("clientAppVersion")) != null) {
			clientAppVersion = tempAddress;
		} else {
			LibraryLog.e(logTag, "Client app version not provided");
			return false;
		}

		if ((tempAddress = settings
				.getProperty("settingInstoreEssid")) != null) {
			instoreEssid = tempAddress;
		}

		if ((tempAddress = settings
				.getProperty("settingPreferredStore")) != null) {
			preferredStore = tempAddress;
		} else {
			preferredStore = "-1";
		}

		// An empty PIN is treated as absent, and an absent one leaves any PIN from an earlier
		// initialize in place.
		if ((tempAddress = settings
				.getProperty("settingPin")) != null
				&& !"".equals(tempAddress)) {
			pin = tempAddress;
		}

		// Each successful initialize restarts the trip at NONE. offersMode and mrewardsStatus are
		// left as they were.
		state = TripState.NONE;

		return true;
	}

	/**
	 * Clears all references to objects long term, used during forced cleanup
	 */
	public final void reset() {

		// Callers still holding the old instance keep it, with a null context and a fresh HTTP
		// context built on their next getHttpContext call.
		httpContext = null;
		appContext = null;
		instance = null;

	}

	public final String getCredential() {
		return credential;
	}

	public final CredentialType getCredentialType() {
		return credentialType;
	}

	public final String getPreferredStore() {
		return preferredStore;
	}

	public final Context getContext() {
		return appContext;
	}

	public final TripState getState() {
		return state;
	}

	public final void setState(TripState state) {
		this.state = state;
	}

	public final OffersMode getOffersMode() {
		return offersMode;
	}

	public final void setOffersMode(OffersMode offersMode) {
		this.offersMode = offersMode;
	}

	public final OfferFetchMode getMrewardsStatus() {
		return mrewardsStatus;
	}

	public final void setMrewardsStatus(OfferFetchMode mrewards) {
		this.mrewardsStatus = mrewards;
	}

	public final boolean isInitialMediaPending() {
		return this.initialMediaPending;
	}

	public final void setInitialMediaPending(boolean pending) {
		this.initialMediaPending = pending;
	}

	public final String getMacAddress() {
		// Without a context nothing is looked up and null is returned, so a later call with a
		// context tries again.
		if (macAddress == null && appContext != null) {
			WifiManager wifiMan = (WifiManager) appContext
					.getSystemService(Context.WIFI_SERVICE);
			if (wifiMan != null) {
				WifiInfo wifiInf = wifiMan.getConnectionInfo();
				if (wifiInf != null) {
					macAddress = wifiInf.getMacAddress();
					if (macAddress != null) {
						// An English locale keeps the lowercasing independent of the device
						// language before the pattern filters the characters.
						macAddress = macAddress.toLowerCase(Locale.ENGLISH);
						macAddress = macAddress.replaceAll("[^[[abcdef][0-9]]]",
								"");
					} else if ("sdk".equals(Build.PRODUCT)
							|| "google_sdk".equals(Build.PRODUCT)
							|| macAddress == null) {
						// This branch only runs when the reported address is null, so any device
						// without one gets "EMULATOR" followed by the first four characters of the
						// absolute random product, cached like a real address.
						Random randomGenerator = new Random();
						String randNumStr = Integer.toString(Math
								.abs(10000 * randomGenerator.nextInt()));
						randNumStr = randNumStr.substring(0, 4);
						macAddress = "EMULATOR" + randNumStr;
					}
				}
			}
		}

		return macAddress;
	}

	/**
	 * Synchronized so concurrent first calls create a single context; its one cookie store is
	 * shared by every request that uses this context until reset.
	 */
	public final synchronized HttpContext getHttpContext() {
		if (httpContext == null) {
			httpContext = new BasicHttpContext();
			httpContext.setAttribute(ClientContext.COOKIE_STORE,
					new BasicCookieStore());
		}

		return httpContext;
	}

	public final String getInstoreEssid() {
		return instoreEssid;
	}

	public final String getOpco() {
		return opco;
	}

	public final String getMediaServerAddress() {
		return this.mediaServerAddress;
	}

	public final String getActiveServerAddress() {
		return this.activeServerAddress;
	}

	public final String getClientAppVersion() {
		return this.clientAppVersion;
	}

	/**
	 * With primary "a" and secondary "b": while "a" is active this returns "b"; after switchServer
	 * makes "b" active it returns "a". With no secondary it returns null while the primary is
	 * active.
	 */
	public final String getOtherServerAddress() {
		if (this.activeServerAddress.equals(primaryServerAddress))
			return this.secondaryServerAddress;

		return this.primaryServerAddress;
	}

	/**
	 * Moves from primary to secondary only if a secondary exists; from any other active address it
	 * goes back to the primary.
	 */
	public final void switchServer() {
		if (this.activeServerAddress.equals(primaryServerAddress)) {
			if (secondaryServerAddress != null)
				activeServerAddress = secondaryServerAddress;
		} else
			activeServerAddress = primaryServerAddress;
	}

	public final boolean isSecondaryConfigured() {
		return secondaryConfigured;
	}

	public final int getCheckoutCompleteCode() {
		return checkoutCompleteCode;
	}

	public final String getPin() {
		return this.pin;
	}

	public final boolean isCleanedUp() {
		return cleanedUp;
	}

	public final void markCleanedUp(boolean cleanedUp) {
		this.cleanedUp = cleanedUp;
	}

	public final boolean isCompatible() {
		return compatible;
	}

	/**
	 * A model name found in the device list, or the SDK level as a decimal string such as "19"
	 * found in the platform list, marks the device incompatible; otherwise the built-in model list
	 * decides, so these lists can only add exclusions.
	 */
	public final void applyDeviceExclusions(List<String> deviceExclusions,
			List<String> platformExclusions) {
		if (deviceExclusions != null && deviceExclusions.contains(Build.MODEL)) {
			compatible = false;
		} else if (platformExclusions != null
				&& platformExclusions.contains(Integer
						.toString(Build.VERSION.SDK_INT))) {
			compatible = false;
		} else {
			updateCompatibility();
		}

	}

	/**
	 * Identify any Android models that need to be excluded from use of the
	 * library.
	 */
	private void updateCompatibility() {

		// Exact model names, compared at construction and whenever applyDeviceExclusions finds no
		// match in its lists.
		if (Build.MODEL.equals("SCH-I545") || Build.MODEL.equals("SGH-I337")
				|| Build.MODEL.equals("SGH-M919")
				|| Build.MODEL.equals("GT-I9505G")
				|| Build.MODEL.equals("SPH-L720")
				|| Build.MODEL.equals("SCH-R970")
				|| Build.MODEL.equals("SCH-I545")
				|| Build.MODEL.equals("GT-I9500")
				|| Build.MODEL.equals("GT-I9505")
				|| Build.MODEL.equals("GT-I9506")) {
			compatible = false;
		} else {
			compatible = true;
		}

	}

	public static String getAndroidRelease() {
		return Build.VERSION.RELEASE;
	}
}
