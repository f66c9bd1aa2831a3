package com.dravitro.scanner.config;

/**
 * Helper object used for passing the proxy flag to the task.
 */
public final class ProxyFlag {
    /**
     * Defaults to false, so an unset flag selects the direct config URL.
     */
    private boolean proxyEnabled;

    public final boolean isProxyEnabled() {
        return proxyEnabled;
    }

    public final void setProxyEnabled(boolean proxyEnabled) {
        this.proxyEnabled = proxyEnabled;
    }

}
