/*
 * Five plain constants; getName returns the declared constant name, which is the same text valueOf
 * accepts.
 */
package com.dravitro.mobile.enums;

/**
 * States of the in-store WiFi connection that WiFiConnectionManager reports.
 */
public enum WifiStatus {
	WIFI_OFF,
	WIFI_ON,
	SSID_VISIBLE,
	SSID_NOT_VISIBLE,
	ASSOCIATED;

	public final String getName() {
		return name();
	}
}
