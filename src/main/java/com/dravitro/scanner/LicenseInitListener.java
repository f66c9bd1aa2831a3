/*
 * Contract for reporting whether license-manager initialization succeeded.
 */
package com.dravitro.scanner;

public interface LicenseInitListener {

	public void onLicenseInit(boolean status);
}
