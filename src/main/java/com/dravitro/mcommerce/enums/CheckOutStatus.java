/*
 * Seven checkout states with no fields. ordinal() follows the declared order, so ERROR is 0.
 */
package com.dravitro.mcommerce.enums;

public enum CheckOutStatus {ERROR, INITIATED, AUDIT, TEMPORARY_DELAY, CHECKOUT_TIMED_OUT, ALMOST_DONE, COMPLETE}
