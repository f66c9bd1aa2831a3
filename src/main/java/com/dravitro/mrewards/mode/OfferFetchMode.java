package com.dravitro.mrewards.mode;

/**
 * Rewards Offers Fetch mode</br>
 * 
 * Called from {@link com.dravitro.mobile.util.SessionSettings}
 * 
 */
public enum OfferFetchMode {
    /**
     * Default mode
     */
    NONE,

    /**
     * Get all offers in one call
     */
    ALL_OFFERS,

    /**
     * Pagination mode
     */
    PAGINATION
}
