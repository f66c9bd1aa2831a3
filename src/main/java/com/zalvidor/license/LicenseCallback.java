package com.zalvidor.license;

/**
 * LicenseTask always calls onResult with 0, whatever the fetch returned.
 */
public interface LicenseCallback {
    /**
     * Called when the license task has finished.
     */
    public void onResult(final int resultCode);
}
